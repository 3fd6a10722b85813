package com.dranevex.yixuedai.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.http.LoginHttper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {

    /** The app's http classes reach the stand-in through RequestManager; its answers come back on the main looper. */
    @Test
    public void requestsThroughRequestManagerGetComputedAnswersOnMainLooper() throws Exception {
        Stand.startBackend();
        final String phone = "13800138301";
        final List<JSONObject> answers = new ArrayList<JSONObject>();
        final List<Thread> threads = new ArrayList<Thread>();
        LoginHttper.sendVerifyCode(phone, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                threads.add(Thread.currentThread());
                answers.add(response);
            }

            @Override
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        Stand.waitUntil(() -> answers.size() == 1);
        assertEquals("0", answers.get(0).getString("codeInfo"));
        String code = backend.Backend.lastCode(phone);
        assertTrue(code, code.matches("\\d{6}"));

        LoginHttper.login(phone, code, "0", new CommonResponseListener(null, null) {
            @Override
            public void handleSuccess(JSONObject response) {
                threads.add(Thread.currentThread());
                answers.add(response);
            }
        });
        Stand.waitUntil(() -> answers.size() == 2);
        JSONObject student = answers.get(1);
        assertTrue(student.getString("studentUUId").length() > 0);
        assertEquals(phone, Des3.decrypt(student.getString("phonenuber")));
        assertNull(backend.Backend.lastCode(phone));
        for (Thread thread : threads) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }
}
