package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static RegisterActivity fill(String phone, String identity, String name) {
        // setup() builds the screen through resume. The three fields are then typed in, and the
        // code field is left empty.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone_input)).setText(phone);
        ((EditText) screen.findViewById(R.id.identity_input)).setText(identity);
        ((EditText) screen.findViewById(R.id.true_name_input)).setText(name);
        return screen;
    }

    private static void getCode(RegisterActivity screen, String phone) throws Exception {
        screen.findViewById(R.id.get_code_button).performClick();
        // The code button stops being clickable as soon as a request goes out.
        assertFalse(screen.findViewById(R.id.get_code_button).isClickable());
        Stand.waitUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.code_input)).setText(backend.Backend.lastCode(phone));
    }

    @Test
    public void registerSendsCodeThenRegistersAndOpensLogin() throws Exception {
        Stand.startBackend();
        RegisterActivity screen = fill("13900139001", "11010119900307123x", "张三");
        assertEquals(screen.getString(R.string.register), screen.getSupportActionBar().getTitle().toString());
        // The ID number is grouped 6-8-4 and a trailing lowercase x is upper-cased:
        // "11010119900307123x" is shown as "110101 19900307 123X".
        assertEquals("110101 19900307 123X", ((EditText) screen.findViewById(R.id.identity_input)).getText().toString());

        getCode(screen, "13900139001");
        screen.findViewById(R.id.register_button).performClick();
        // Registration answers asynchronously. peek waits without consuming the intent, so get can
        // still read it afterwards.
        Stand.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The latest dialog is dismissed once registration has succeeded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The code was used up by the registration.
        assertNull(backend.Backend.lastCode("13900139001"));
    }

    /** Fields checked in order before anything is sent. */
    @Test
    public void emptyFieldsAreCheckedInOrder() {
        RegisterActivity screen = fill("", "", "");
        // With every field empty, the get-code button checks only the phone.
        screen.findViewById(R.id.get_code_button).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.register_button).performClick();
        // The register button checks the ID number first, then the name, then the phone, then the
        // code. Filling each field in that order moves the toast on to the next one.
        assertEquals("请输入身份证", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.identity_input)).setText("110101199003071234");
        screen.findViewById(R.id.register_button).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.true_name_input)).setText("李四");
        screen.findViewById(R.id.register_button).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.phone_input)).setText("13900139002");
        screen.findViewById(R.id.register_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // None of the refusals started another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
