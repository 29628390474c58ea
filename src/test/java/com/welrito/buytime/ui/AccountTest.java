/*
 * Drives the account screens end to end against the test server held by the base class: three-step
 * registration, login, password reset, password change and logout. Each test types into fields and
 * clicks by view id. It then checks the toast for a rejected input, the next activity started, or
 * the stored login state. A successful registration or login must leave the preferences logged in
 * with the user's id and password, and the chat service's current user set to that id; logout must
 * clear both.
 */
package com.welrito.buytime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.welrito.buytime.AppTestBase;
import com.welrito.buytime.R;
import com.welrito.buytime.server.ApiServer;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.MainActivity;
import com.welrito.buytime.ui.activity.account.ForgetPasswordActivity;
import com.welrito.buytime.ui.activity.account.ModifyPasswordActivity;
import com.welrito.buytime.ui.activity.account.RegisterStep1Activity;
import com.welrito.buytime.ui.activity.account.RegisterStep2Activity;
import com.welrito.buytime.ui.activity.account.RegisterStep3Activity;
import com.welrito.buytime.ui.activity.begin.BeginnerActivity;
import com.welrito.buytime.ui.activity.begin.LoginActivity;
import com.welrito.buytime.ui.activity.setting.SettingActivity;
import com.welrito.buytime.ui.activity.webView.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    /**
     * Eleven digits, which passes the reset screen's length check; the seven-digit number typed in
     * the reset test fails it.
     */
    private static final String PHONE = "13800000001";

    /**
     * Reads the shared preferences singleton, so it sees whatever the screens under test stored
     * last.
     */
    private static void assertLoggedIn(String userid, String password) {
        AppSharedPreferences prefs = AppSharedPreferences.getInstance();
        assertTrue(prefs.isLogin());
        assertEquals(userid, prefs.getUserId());
        assertEquals(password, prefs.getPwd());
    }

    @Test
    public void registerInThreeSteps() {
        RegisterStep1Activity step1 = start(RegisterStep1Activity.class);
        click(step1, R.id.textViewService);
        Intent terms = nextStarted();
        assertScreen(WebViewActivity.class, terms);
        // The service terms open in the in-app web view, with the page address passed as the url
        // extra.
        assertTrue(terms.getStringExtra("url").startsWith("http"));

        type(step1, R.id.editTextAccount, PHONE);
        click(step1, R.id.buttonGetVerifyCode);
        // Until checkBoxShowPassWord is ticked, the code request is refused with a toast and no
        // screen starts.
        waitForToast("请先阅读“买买时间协议”");
        ((android.widget.CheckBox) step1.findViewById(R.id.checkBoxShowPassWord)).setChecked(true);
        click(step1, R.id.buttonGetVerifyCode);
        Intent toStep2 = nextStarted();
        assertScreen(RegisterStep2Activity.class, toStep2);
        // The code the server last issued for this phone; registration reads it with 1 as the
        // second argument, the reset test with 2.
        String code = server.lastCode(PHONE, 1);

        RegisterStep2Activity step2 = start(RegisterStep2Activity.class, toStep2);
        // Builds a code that cannot match the real one: 000000, unless the server issued exactly
        // that, in which case 111111.
        finishRegistering(step2, "000000".equals(code) ? "111111" : "000000");
        waitForToast("验证码错误");

        // The same step-2 screen is used again after the failed round; this time the correct code
        // must lead to MainActivity.
        finishRegistering(step2, code);
        assertScreen(MainActivity.class, nextStarted());

        ApiServer.User user = server.user(PHONE);
        // The nickname and password typed in step 3 are what the server and the login state must
        // hold.
        assertEquals("小明", user.username);
        assertLoggedIn(user.id, "secret1");
        assertEquals(user.id, EMChatManager.getInstance().getCurrentUser());
        assertEquals(user.id, JPushInterface.alias);
    }

    /** Step 2 takes the code, step 3 the nickname and password twice, and submits. */
    private static void finishRegistering(RegisterStep2Activity step2, String code) {
        type(step2, R.id.editTextVerifyCode, code);
        click(step2, R.id.buttonSubmitVerifyCode);
        // Step 3 opens from whatever step 2 started, even for a wrong code, so the code is judged
        // only when step 3 submits. That is why the caller waits for the error toast after this
        // helper returns.
        RegisterStep3Activity step3 = start(RegisterStep3Activity.class, nextStarted());
        type(step3, R.id.editTextName, "小明");
        type(step3, R.id.editTextPassword, "secret1");
        type(step3, R.id.editTextRePassword, "secret1");
        click(step3, R.id.buttonSubmit);
    }

    @Test
    public void logInWithAccountAndPassword() {
        // The account exists on the server before the UI starts, so the login screen is the only
        // screen driven.
        ApiServer.User user = server.register(PHONE, "secret1", "小明");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextAccount, PHONE);
        type(login, R.id.editTextPassword, "wrong12");
        click(login, R.id.buttonLogin);
        waitForToast("账号或密码错误");
        // A wrong password must leave the preferences logged out.
        assertFalse(AppSharedPreferences.getInstance().isLogin());

        type(login, R.id.editTextPassword, "secret1");
        click(login, R.id.buttonLogin);
        assertScreen(MainActivity.class, nextStarted());
        assertLoggedIn(user.id, "secret1");
        assertEquals(user.id, EMChatManager.getInstance().getCurrentUser());
        // The login screen must finish itself once login succeeds.
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetAForgottenPassword() {
        ApiServer.User user = server.register(PHONE, "secret1", "小明");
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // Seven digits are refused by the length check before any code is requested.
        type(forget, R.id.editTextAccount, "1380000");
        click(forget, R.id.buttonGetVerifyCode);
        waitForToast("请输入11位手机号");

        type(forget, R.id.editTextAccount, PHONE);
        click(forget, R.id.buttonGetVerifyCode);
        waitForToast("验证码已发送");
        type(forget, R.id.editTextVerifyCode, server.lastCode(PHONE, 2));
        type(forget, R.id.editTextPassword, "newpass1");
        click(forget, R.id.buttonSubmit);
        assertScreen(MainActivity.class, nextStarted());
        // The reset must change the server's copy and also log the user in with the new password.
        assertEquals("newpass1", server.user(PHONE).password);
        assertLoggedIn(user.id, "newpass1");
    }

    @Test
    public void changeThePasswordFromSettings() {
        logIn(PHONE, "小明");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.linearlayoutModifyPassword);
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, nextStarted());
        type(modify, R.id.editTextOldPassword, "secret1");
        type(modify, R.id.editTextPassword, "newpass1");
        type(modify, R.id.editTextRePassword, "newpass2");
        click(modify, R.id.buttonSubmit);
        // Mismatched new passwords are refused on the screen with a toast.
        waitForToast("您输入的新密码不一致");

        type(modify, R.id.editTextRePassword, "newpass1");
        click(modify, R.id.buttonSubmit);
        // The change completes asynchronously, so the test polls for the server's copy and then
        // for the screen finishing before it reads the stored password.
        waitFor(() -> "newpass1".equals(server.user(PHONE).password));
        waitFor(modify::isFinishing);
        assertEquals("newpass1", AppSharedPreferences.getInstance().getPwd());
    }

    @Test
    public void logOutFromSettings() {
        logIn(PHONE, "小明");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.buttonLogout);
        // Logout must return to the guide screen and finish the settings screen.
        assertScreen(BeginnerActivity.class, nextStarted());
        assertFalse(AppSharedPreferences.getInstance().isLogin());
        assertEquals(null, EMChatManager.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());
    }
}
