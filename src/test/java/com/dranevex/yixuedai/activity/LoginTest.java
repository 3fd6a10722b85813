package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LoginWithVerifycodeActivity codeScreen() {
        // setup() runs create, start and resume, so the buttons' enabled states already reflect
        // the empty fields.
        return Robolectric.buildActivity(LoginWithVerifycodeActivity.class).setup().get();
    }

    /** Types the phone, asks for the code and waits until the stand-in has "sent" it. */
    private static void getCode(Activity screen, String phone) throws Exception {
        ((EditText) screen.findViewById(R.id.phoneEdit)).setText(phone);
        Button getCode = screen.findViewById(R.id.getCodeButton);
        // The button is enabled only when the phone field holds a full 11-digit number. After the
        // click it stays disabled while the code is out.
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
        Stand.waitUntil(() -> backend.Backend.lastCode(phone) != null);
    }

    @Test
    public void loginWithCodeSavesUserPostsLoginAndFinishes() throws Exception {
        Stand.startBackend();
        // The session user is static, so it is cleared here. isLoggedIn afterwards then proves
        // that this login set it.
        YiXueDaiApplication.saveUser(null);
        LoginWithVerifycodeActivity screen = codeScreen();
        getCode(screen, "13800138001");
        ((EditText) screen.findViewById(R.id.codeEdit)).setText(backend.Backend.lastCode("13800138001"));
        // The agreement box starts checked, and login is refused without it (see
        // phoneRulesGroupingAndButtons).
        assertTrue(((CheckBox) screen.findViewById(R.id.agreeCheckBox)).isChecked());
        // The listener registers before the click so that a LOGIN event posted during the request
        // is not missed. saw() unregisters it.
        Sections.Events events = Sections.Events.listen();
        Button login = screen.findViewById(R.id.loginButton);
        assertTrue(login.isEnabled());
        login.performClick();
        // The login request answers asynchronously, and the screen finishes only after that.
        Stand.waitUntil(screen::isFinishing);
        assertTrue(events.saw(MyEvent.EventType.LOGIN));
        User user = YiXueDaiApplication.getCurrentUser();
        assertTrue(YiXueDaiApplication.isLoggedIn());
        // The saved user holds the phone encrypted. Des3.decrypt returns the plain 11 digits that
        // were typed.
        assertEquals("13800138001", Des3.decrypt(user.phonenuber));
    }

    @Test
    public void agreementLinkOpensAttorneyLetterOnBundledPage() throws Exception {
        LoginWithVerifycodeActivity screen = codeScreen();
        screen.findViewById(R.id.attorneyLetterLink).performClick();
        // The link starts a separate screen, whose intent is captured here and then used to build
        // it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AttorneyLetterActivity.class.getName(), next.getComponent().getClassName());

        // Building with the captured intent hands the letter screen any extras the login screen
        // set.
        AttorneyLetterActivity letter = Robolectric.buildActivity(AttorneyLetterActivity.class, next).setup().get();
        WebView web = letter.findViewById(R.id.web_view);
        // The page is a bundled asset, so no network is involved. The next lines check that the
        // asset is non-empty.
        assertEquals("file:///android_asset/attorney.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = letter.getAssets().open("attorney.html")) {
            assertTrue(page.available() > 0);
        }
        // Stand.screen collects the visible text, which must include the attorney_letter string.
        assertTrue(Stand.screen(letter.getWindow().getDecorView()).contains(letter.getString(R.string.attorney_letter)));
    }

    @Test
    public void loginScreenOpensMain() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The plain login screen's button starts MainActivity directly, without any server call.
        screen.findViewById(R.id.button_login).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Grouping, the phone rule, and when "get code" and "login" may be pressed. */
    @Test
    public void phoneRulesGroupingAndButtons() throws Exception {
        Stand.startBackend();
        LoginWithVerifycodeActivity screen = codeScreen();
        EditText phone = screen.findViewById(R.id.phoneEdit);
        EditText code = screen.findViewById(R.id.codeEdit);
        Button getCode = screen.findViewById(R.id.getCodeButton);
        Button login = screen.findViewById(R.id.loginButton);

        // Non-digits are dropped and the rest is grouped 3-4-4. "1380a01-3" keeps 1380013, shown
        // as "138 0013".
        phone.setText("1380a01-3");
        assertEquals("138 0013", phone.getText().toString());
        code.setText("123456");
        // Seven digits are too few, so both buttons stay off even with a code typed.
        assertFalse(getCode.isEnabled());
        assertFalse(login.isEnabled());
        // Input is cut at 11 digits. The 13 digits "1380013800399" become "138 0013 8003", and
        // get-code turns on.
        phone.setText("1380013800399");
        assertEquals("138 0013 8003", phone.getText().toString());
        assertTrue(getCode.isEnabled());
        code.setText("");
        // Login also needs a non-empty code. Clearing the code disables it, and typing it back
        // re-enables it.
        assertFalse(login.isEnabled());
        code.setText("123456");
        assertTrue(login.isEnabled());

        // 11 digits but no mobile number: refused before anything is sent.
        phone.setText("12800138003");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The refused number leaves get-code enabled, because nothing was sent. The login button
        // checks the same number with its own wording.
        assertTrue(getCode.isEnabled());
        login.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.agreeCheckBox)).setChecked(false);
        phone.setText("13800138003");
        login.performClick();
        // With a valid number and a code typed, the unchecked agreement alone blocks login, and
        // the screen stays open.
        assertEquals("请同意示例机构授权书", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // A code sent to one number: typing another number frees the button again.
        getCode(screen, "13800138003");
        phone.setText("13800138004");
        assertTrue(getCode.isEnabled());
        // Changing the number re-enables get-code and restores its send_code_text label.
        assertEquals(screen.getString(R.string.send_code_text), getCode.getText().toString());
    }
}
