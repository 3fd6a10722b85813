/*
 * Checks how the app's volley layer routes server answers, using a LoginActivity as the screen.
 * listener wraps CommonResponseListener with a handleSuccess that only records each answer's
 * codeInfo in successes. The assertions therefore see the base class's own work: its routing by
 * codeInfo, closing the dialog, showing toasts and starting screens. The other tests cover
 * LoginActivity's showServerMessage, which picks a toast or one of two dialogs from msg_show, and
 * the error path, both from a real failed request and from an error answer with a JSON body.
 */
package com.dranevex.yixuedai.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.activity.LoginActivity;
import com.dranevex.yixuedai.activity.LoginWithVerifycodeActivity;
import com.dranevex.yixuedai.activity.WebActivity;
import com.dranevex.yixuedai.dialog.AlertDialog;
import com.dranevex.yixuedai.dialog.ConfirmDialog;
import com.dranevex.yixuedai.util.DialogUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest {

    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> successes = new ArrayList<String>();

    private CommonResponseListener listener(LoginActivity screen, Dialog dialog) {
        return new CommonResponseListener(screen, dialog) {
            @Override
            public void handleSuccess(JSONObject response) {
                successes.add(response.optString("codeInfo"));
            }
        };
    }

    @Test
    public void codeInfoRouting() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog progress = DialogUtil.showProgressDialog(screen);
        // Code 0 reaches handleSuccess, dismisses the progress dialog it was given, and shows no
        // toast.
        listener(screen, progress).onResponse(new JSONObject("{\"codeInfo\":\"0\"}"));
        assertFalse(progress.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        // Code 2 both shows msgInfo as a toast and goes on to handleSuccess, so successes becomes
        // [0, 2].
        listener(screen, null).onResponse(new JSONObject("{\"codeInfo\":\"2\",\"msgInfo\":\"学籍信息待补充\"}"));
        assertEquals("学籍信息待补充", ShadowToast.getTextOfLatestToast());
        assertEquals("[0, 2]", successes.toString());

        // Code 1 with no msgInfo adds no toast, starts nothing and skips handleSuccess; the toast
        // count stays at the one from code 2.
        listener(screen, null).onResponse(new JSONObject("{\"codeInfo\":\"1\"}"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Code 3 shows its message and sends the user to the verify-code login screen, again
        // without calling handleSuccess.
        listener(screen, null).onResponse(new JSONObject("{\"codeInfo\":\"3\",\"msgInfo\":\"登录已失效\"}"));
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginWithVerifycodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[0, 2]", successes.toString());
    }

    @Test
    public void msgShowToastOrDialogWithH5Action() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A msg_show of type toast shows msgInfo as a toast.
        screen.showServerMessage(new JSONObject(
                "{\"msgInfo\":\"请稍候\",\"msg_show\":{\"type\":\"toast\"}}"));
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());

        // A dialog that names its labels and an h5 confirm action becomes an AlertDialog; its
        // confirm button closes it and opens WebActivity with confirm_context as the url extra.
        screen.showServerMessage(new JSONObject("{\"msgInfo\":\"请补充材料\",\"msg_show\":{\"type\":\"dialog\","
                + "\"title\":\"提示\",\"confirm_label\":\"去看看\",\"cancel_label\":\"以后\","
                + "\"confirm_action\":\"h5\",\"confirm_context\":\"https://localhost/help\"}}"));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof AlertDialog && choice.isShowing());
        assertEquals("请补充材料", ((TextView) choice.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertEquals("以后", ((TextView) choice.findViewById(R.id.bt_negative)).getText().toString());
        choice.findViewById(R.id.bt_positive).performClick();
        assertFalse(choice.isShowing());
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://localhost/help", web.getStringExtra("url"));

        // A dialog with no labels or action falls back to a ConfirmDialog showing the common OK
        // text, whose button only closes it.
        screen.showServerMessage(new JSONObject("{\"msgInfo\":\"已提交\",\"msg_show\":{\"type\":\"dialog\"}}"));
        Dialog one = ShadowDialog.getLatestDialog();
        assertTrue(one instanceof ConfirmDialog && one.isShowing());
        TextView ok = one.findViewById(R.id.bt_dialog_confirm);
        assertEquals(screen.getString(R.string.common_ok), ok.getText().toString());
        ok.performClick();
        assertFalse(one.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void networkErrorShowsToast() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog progress = DialogUtil.showProgressDialog(screen);
        // Nothing listens at port 1.
        RequestManager.sendRequest(Request.Method.POST, "https://localhost:1/api/login", "{}",
                listener(screen, progress), 2000);
        String error = screen.getString(R.string.toast_internet_error);
        Stand.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The failure path also dismisses the progress dialog and never reaches handleSuccess.
        assertFalse(progress.isShowing());
        assertTrue(successes.isEmpty());

        // an error answer with a message of the server's shows that message alone
        screen.handleError(new VolleyError(new NetworkResponse(500,
                "{\"msgInfo\":\"系统维护中\"}".getBytes("UTF-8"), new HashMap<String, String>(), false)));
        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
    }
}
