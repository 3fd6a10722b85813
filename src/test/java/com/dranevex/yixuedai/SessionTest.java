/*
 * Robolectric tests of how the login session is stored. restart clears YiXueDaiApplication's
 * cached statics by reflection and reads the device id again, imitating a new process that still
 * has the same preferences. The tests check three things: the user is stored under user_se
 * encrypted with the device id; applyId and the loan list come back after a restart; and corrupted
 * stored values are cleared on read.
 */
package com.dranevex.yixuedai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranevex.yixuedai.model.LoanItem;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.util.AesUtil;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.util.UniqueDeviceIDFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** What a new process keeps: the stored preferences only, and the device id read again. */
    private static void restart() throws Exception {
        // setAccessible lets the test null these fields whatever their access, so the getters must
        // read the stored preferences again.
        for (String name : new String[] {"user", "applyId", "loanList"}) {
            Field field = YiXueDaiApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        YiXueDaiApplication.uniqueDeviceId = UniqueDeviceIDFactory.getDeviceId(YiXueDaiApplication.instance);
    }

    @Test
    public void sessionSurvivesRestartEncryptedWithDeviceId() throws Exception {
        restart();
        User user = Stand.login("13700137001");
        LoanItem loan = new LoanItem();
        loan.applyId = "A-1";
        loan.applyStatus = "0";
        YiXueDaiApplication.saveApplyId("A-1");
        YiXueDaiApplication.saveLoanList(Collections.singletonList(loan));

        String stored = SharedData.getString("user_se");
        // The stored text must not hold the studentUUId in clear, yet decrypting it with the
        // device id must show it.
        assertFalse(stored.contains(user.studentUUId));
        assertTrue(AesUtil.decrypt(stored, YiXueDaiApplication.uniqueDeviceId).contains(user.studentUUId));
        String deviceId = YiXueDaiApplication.uniqueDeviceId;

        restart();
        // The device id is read back from preferences rather than made anew, so the stored session
        // can still be decrypted.
        assertEquals(deviceId, YiXueDaiApplication.uniqueDeviceId);
        assertTrue(YiXueDaiApplication.isLoggedIn());
        assertEquals(user.studentUUId, YiXueDaiApplication.getCurrentUser().studentUUId);
        assertEquals(user.phonenuber, YiXueDaiApplication.getCurrentUser().phonenuber);
        assertEquals("A-1", YiXueDaiApplication.getApplyId());
        assertEquals("A-1", YiXueDaiApplication.getLoanList().get(0).applyId);

        // Logging out removes the stored user.
        YiXueDaiApplication.saveUser(null);
        YiXueDaiApplication.saveApplyId("");
        restart();
        assertFalse(YiXueDaiApplication.isLoggedIn());
        // Saving "" as applyId reads back as null after a restart, not as the empty string.
        assertNull(YiXueDaiApplication.getApplyId());
    }

    @Test
    public void badStoredDataIsRemoved() throws Exception {
        restart();
        for (String key : new String[] {"user_se", "applyId", "loanList"}) {
            // Text that cannot be read as stored data: each getter must answer null and remove its
            // key, after which SharedData.getString returns "".
            SharedData.putString(key, "not the stored text");
        }
        assertNull(YiXueDaiApplication.getCurrentUser());
        assertNull(YiXueDaiApplication.getApplyId());
        assertNull(YiXueDaiApplication.getLoanList());
        for (String key : new String[] {"user_se", "applyId", "loanList"}) {
            assertEquals("", SharedData.getString(key));
        }
    }
}
