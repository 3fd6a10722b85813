/*
 * Shared test plumbing: startBackend launches the in-process backend on the port taken from
 * R.string.host, and login runs the real verify-code login against it. waitUntil polls a condition
 * while draining the main looper, and screen dumps the visible texts. Requests complete on
 * Volley's threads but deliver on the main looper, so every wait must idle that looper or no
 * listener runs.
 */
package com.dranevex.yixuedai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;
import com.dranevex.yixuedai.http.LoginHttper;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.ResponseListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: starts the backend stand-in (stubs/server) at the port R.string.host names, and
 * runs the main looper while the app's requests are answered on Volley's threads.
 */
public final class Stand {

    private Stand() {
    }

    public static void startBackend() throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.host);
        try {
            // The port is the text after the first colon, so "h:8080" gives 8080.
            backend.Backend.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        } catch (BindException e) {
            // A stand-in started by hand (README) already answers at that port.
        }
    }

    /**
     * Logs the student in as LoginWithVerifycodeActivity does: a code sent to the phone, the code
     * from the stand-in's log, LoginHttper.login, and the answer saved as the session's User.
     */
    public static User login(String phone) throws Exception {
        startBackend();
        // The session's statics outlive the app that Robolectric makes anew for each test.
        YiXueDaiApplication.saveUser(null);
        final List<Object> answers = new ArrayList<Object>();
        LoginHttper.sendVerifyCode(phone, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answers.add(response);
            }

            @Override
            public void onError(VolleyError error) {
                answers.add(error);
            }
        });
        // The send answer may be a response or an error; either counts, and only the code the
        // backend recorded is used next.
        waitUntil(() -> answers.size() == 1);
        // handleSuccess parses the whole JSON answer into a User with Gson and saves it, which is
        // what makes isLoggedIn true for the wait below.
        LoginHttper.login(phone, backend.Backend.lastCode(phone), "0", new CommonResponseListener(null, null) {
            @Override
            public void handleSuccess(JSONObject response) {
                YiXueDaiApplication.saveUser(new Gson().fromJson(response.toString(), User.class));
            }
        });
        waitUntil(() -> YiXueDaiApplication.isLoggedIn());
        return YiXueDaiApplication.getCurrentUser();
    }

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // Waits 15000 ms at most; each round checks the condition, idles the main looper so posted
        // callbacks run, then sleeps 10 ms to give background threads time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The texts that a screen shows, one line each, indented by depth. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        print(view, "", out);
        return out.toString();
    }

    private static void print(View view, String indent, StringBuilder out) {
        // A view that is not visible is left out together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, two spaces deeper per level, so a TextView inside the
        // root group prints as "  text".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
