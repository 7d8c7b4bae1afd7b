/*
 * Covers sign-up, password login, SMS-code login and token refresh against the fake server. The
 * regist and mobileLogin helpers fill a form, ask for a code, and wait until the code button is
 * disabled before anything reads the code back from the server with lastSmsCode. type and
 * assertSignedIn have package access, and AccountTest reuses them for its own forms and login
 * checks.
 */
package com.galrovel.emeiwei.login;

import static com.galrovel.emeiwei.TestSupport.SERVER;
import static com.galrovel.emeiwei.TestSupport.open;
import static com.galrovel.emeiwei.TestSupport.util;
import static com.galrovel.emeiwei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.login.activity.LoginActivity;
import com.galrovel.emeiwei.login.activity.MobileLogin;
import com.galrovel.emeiwei.login.activity.Preference;
import com.galrovel.emeiwei.login.activity.RegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The cast to TextView also covers EditText fields, which are TextView subclasses.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Signing in must both store a member login with this name and set login_state; the default of
     * false makes a missing key fail.
     */
    static void assertSignedIn(String name) {
        assertEquals(name, util().getMemberLogin(null).getName());
        assertTrue(util().getBoolean("login_state", false));
    }

    /** Fills the form, asks for the SMS code and waits for the countdown. */
    private RegistActivity regist(String name, String mobile) {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(a, R.id.mobiel_regist_username, name);
        type(a, R.id.mobile_regist_pwd, "pw1");
        type(a, R.id.mobile_confirm_pwd, "pw1");
        type(a, R.id.mobile_regist_number, mobile);
        ((CheckBox) a.findViewById(R.id.regist_checkBox)).setChecked(true);
        a.findViewById(R.id.btn_gegist_valicode).performClick();
        // The code button turning disabled marks the start of the countdown; only after that is
        // the server's last code for the number read.
        waitFor(() -> !a.findViewById(R.id.btn_gegist_valicode).isEnabled());
        type(a, R.id.mobile_regist_yanzheng, SERVER.lastSmsCode(mobile));
        // Returns without waiting for the sign-up answer, so each caller waits for either
        // finishing or a toast.
        a.findViewById(R.id.mobile_btn_registe).performClick();
        return a;
    }

    /** Opens the SMS login, asks for a code for mobile and waits for the countdown. */
    private MobileLogin mobileLogin(String mobile) {
        MobileLogin a = Robolectric.buildActivity(MobileLogin.class).setup().get();
        type(a, R.id.mobile_login_username, mobile);
        a.findViewById(R.id.btn_login_valicode).performClick();
        waitFor(() -> !a.findViewById(R.id.btn_login_valicode).isEnabled());
        return a;
    }

    @Test
    public void registerThenLogInWithNameAndPassword() {
        // A successful sign-up finishes RegistActivity, stores the phone under the new name and
        // starts LoginActivity, which the test builds from that intent.
        RegistActivity reg = regist("t78梅花", "13978000001");
        waitFor(reg::isFinishing);
        assertEquals("13978000001", SERVER.member("t78梅花").getString("phone"));
        Intent next = shadowOf(reg).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.login_username, "t78梅花");
        type(login, R.id.login_pwd, "pw1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // Result code 1 marks a successful login, and an access token must be stored as well.
        assertEquals(1, shadowOf(login).getResultCode());
        assertSignedIn("t78梅花");
        assertTrue(util().getTokenEntity(login).getAccess_token() != null);
    }

    @Test
    public void logInWithAnSmsCode() {
        // The member is added first, so an SMS login with this phone resolves to the existing name
        // t78sms.
        SERVER.addMember("t78sms", "x", "13978000002");
        MobileLogin a = mobileLogin("13978000002");
        type(a, R.id.mobile_login_pwd, SERVER.lastSmsCode("13978000002"));
        a.findViewById(R.id.btn_login_login).performClick();
        waitFor(a::isFinishing);
        assertSignedIn("t78sms");

        // For a number with no member, a wrong code gives the failure toast and creates nothing.
        // The right code then signs in and creates a member named after the number, with that
        // number as phone.
        MobileLogin b = mobileLogin("13978000006");
        type(b, R.id.mobile_login_pwd, "wrong");
        b.findViewById(R.id.btn_login_login).performClick();
        waitFor(() -> "授权失败，请重新填写".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SERVER.member("13978000006"));
        type(b, R.id.mobile_login_pwd, SERVER.lastSmsCode("13978000006"));
        b.findViewById(R.id.btn_login_login).performClick();
        waitFor(b::isFinishing);
        assertSignedIn("13978000006");
        assertEquals("13978000006", SERVER.member("13978000006").getString("phone"));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeASignedInSave() {
        // Keeps the login's name and access token, then expires server tokens and back-dates
        // refresh_time. The next signed-in save must refresh first: the flavor must reach the
        // server and a different access token must be stored.
        String old = TestSupport.login("t78exp", "13978000003").getName();
        String oldToken = util().getTokenEntity(null).getAccess_token();
        SERVER.expireAccessTokens();
        util().setString("refresh_time", "2000-01-01 00:00:00");
        Preference a = open(Preference.class);
        type(a, R.id.pre_love, "麻辣");
        shadowOf(a).clickMenuItem(R.id.action_down);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("麻辣", SERVER.member(old).getJSONObject("preference").getString("flavor"));
        assertNotEquals(oldToken, util().getTokenEntity(null).getAccess_token());
    }

    @Test
    public void registRefusesABadMobileAndATakenName() {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // A seven-digit number is refused locally: the format toast appears, the code button stays
        // enabled after settling, and the server holds no code for it.
        type(a, R.id.mobile_regist_number, "1234567");
        a.findViewById(R.id.btn_gegist_valicode).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertTrue(a.findViewById(R.id.btn_gegist_valicode).isEnabled());
        assertNull(SERVER.lastSmsCode("1234567"));

        // The name is registered first with another phone. Signing up again with that name must
        // toast the taken-name message, leave the form open and keep the original phone on the
        // server.
        SERVER.addMember("t78taken", "x", "13978000004");
        RegistActivity b = regist("t78taken", "13978000005");
        waitFor(() -> "用户名已经被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
        assertEquals("13978000004", SERVER.member("t78taken").getString("phone"));
    }
}
