/*
 * Checks the account screens under Robolectric against the fake server: renaming, changing the
 * password, uploading an avatar, saving profile and preference data, and logging out. Each test
 * starts from a login made through TestSupport. The static helpers open a row's dialog and confirm
 * it, draining the main looper after the click so that work posted by the confirm has run before
 * the test reads state. assertLoggedOut fixes what a logout must leave behind: PersonSet finishing
 * with result code 2, no stored member login and login_state false. Two tests force a token
 * refresh by expiring server access tokens and back-dating refresh_time.
 */
package com.galrovel.emeiwei.login;

import static com.galrovel.emeiwei.TestSupport.SERVER;
import static com.galrovel.emeiwei.TestSupport.util;
import static com.galrovel.emeiwei.TestSupport.waitFor;
import static com.galrovel.emeiwei.TestSupport.open;
import static com.galrovel.emeiwei.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.address.pojo.AddressEntity;
import com.galrovel.emeiwei.base.utils.AddressDbUtil;
import com.galrovel.emeiwei.login.activity.LoginActivity;
import com.galrovel.emeiwei.login.activity.PersonSet;
import com.galrovel.emeiwei.login.activity.PersonalActivity;
import com.galrovel.emeiwei.login.activity.Preference;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Clicks the view with the given id, then returns the latest dialog, assuming the click opened
     * one.
     */
    private static AlertDialog dialog(Activity a, int row) {
        a.findViewById(row).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper after the click lets handlers posted by the confirm run before the
     * caller asserts.
     */
    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Result code 2 is the same value the last test feeds back to MainActivity to get the logout
     * toast. login_state is read with default true, so a missing key fails the check instead of
     * passing it.
     */
    private static void assertLoggedOut(PersonSet set) {
        assertTrue(set.isFinishing());
        assertEquals(2, shadowOf(set).getResultCode());
        assertNull(util().getMemberLogin(null));
        assertFalse(util().getBoolean("login_state", true));
    }

    @Test
    public void changingTheNameReachesTheServerAndAsksForANewLogin() {
        // A rename must move the member record on the server: the old name disappears, the new
        // name keeps the phone, and the app logs out so the user signs in again.
        TestSupport.login("t78name", "13978000011");
        PersonSet set = open(PersonSet.class);
        AlertDialog d = dialog(set, R.id.person_set_name);
        ((TextView) d.findViewById(R.id.newname)).setText("梅花小馆");
        ok(d);
        waitFor(set::isFinishing);
        assertNull(SERVER.member("t78name"));
        assertEquals("13978000011", SERVER.member("梅花小馆").getString("phone"));
        assertLoggedOut(set);
    }

    @Test
    public void changingThePasswordThenLoggingInWithIt() {
        TestSupport.login("t78pwd", "13978000012");
        PersonSet set = open(PersonSet.class);
        AlertDialog d = dialog(set, R.id.person_set_pwd);
        ((TextView) d.findViewById(R.id.oldpwd)).setText("pwd123");
        ((TextView) d.findViewById(R.id.newpwd)).setText("new1");
        ((TextView) d.findViewById(R.id.repwd)).setText("new2");
        // The first attempt uses two different new passwords; the mismatch toast must appear, and
        // after settling the server password must still be pwd123.
        ok(d);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("两次密码输入不一致"));
        TestSupport.settle();
        assertEquals("pwd123", SERVER.member("t78pwd").getString("pwd"));

        // Expiring the server tokens and back-dating refresh_time leaves a stale token whose
        // refresh time is long past, so the second change must succeed across a token refresh.
        SERVER.expireAccessTokens();
        util().setString("refresh_time", "2000-01-01 00:00:00");
        d = dialog(set, R.id.person_set_pwd);
        ((TextView) d.findViewById(R.id.oldpwd)).setText("pwd123");
        ((TextView) d.findViewById(R.id.newpwd)).setText("n&w#1");
        ((TextView) d.findViewById(R.id.repwd)).setText("n&w#1");
        ok(d);
        waitFor(set::isFinishing);
        assertLoggedOut(set);
        // Signing in through the normal login form with the new password proves the server kept it
        // exactly.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, "t78pwd");
        type(login, R.id.login_pwd, "n&w#1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        LoginTest.assertSignedIn("t78pwd");
    }

    @Test
    public void aPickedImageBecomesTheAvatarTheServerServes() throws Exception {
        TestSupport.login("t78head", "13978000013");
        // The same test image bytes serve as both the gallery pick and the crop output.
        byte[] png = AccountTest.class.getResourceAsStream("/images/avatar.png").readAllBytes();
        PersonSet set = open(PersonSet.class);
        dialog(set, R.id.person_header);
        // The gallery item starts an activity for a result; the test writes the picked file itself
        // and returns its file Uri as the result data.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.person_set_gallary).performClick();
        Intent gallery = shadowOf(set).getNextStartedActivityForResult().intent;
        File picked = new File(set.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        shadowOf(set).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The app then starts a crop on the picked Uri. The test writes the image to the path in
        // the crop intent's output extra, creating its directory first, and returns RESULT_OK,
        // after which the upload toast is awaited.
        Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), png);
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "done"));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The headUrl stored locally must equal the server's headImage, and fetching that URL must
        // answer 200 with a non-empty body.
        String url = util().getString("headUrl", null);
        assertEquals(url, SERVER.member("t78head").getString("headImage"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void aSavedProfileComesBackAsHints() {
        TestSupport.login("t78prof", "13978000014");
        PersonalActivity p = open(PersonalActivity.class);
        AlertDialog d = dialog(p, R.id.personal_sex1);
        ((RadioButton) d.findViewById(R.id.radioFemale)).setChecked(true);
        ok(d);
        d = dialog(p, R.id.personal_date0);
        ((DatePicker) d.findViewById(R.id.dialog_datePicker)).updateDate(1990, 4, 3);
        ok(d);
        type(p, R.id.personal_height, "172.5");
        // The action_down menu item sends the profile; the wait is for the success toast.
        shadowOf(p).clickMenuItem(R.id.action_down);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject info = SERVER.member("t78prof").getJSONObject("memberInfo");
        assertEquals("女", info.getString("sex"));
        assertEquals(new Date(90, 4, 3).getTime(), info.getLongValue("birthday"));
        assertEquals(172.5, info.getDoubleValue("height"), 0);

        // Reopening the screen must load the saved profile, with sex and height coming back as
        // hints and the date as text.
        PersonalActivity again = open(PersonalActivity.class);
        TextView sex = (TextView) again.findViewById(R.id.personal_sex2);
        waitFor(() -> "女".equals(String.valueOf(sex.getHint())));
        assertEquals("1990年05月03", ((TextView) again.findViewById(R.id.personal_date)).getText().toString());
        assertEquals("172.5", ((TextView) again.findViewById(R.id.personal_height)).getHint().toString());
    }

    @Test
    public void aRefusedTokenRefreshEndsTheProfileSaveWithAMessage() {
        // Swapping in a refresh token of stale and back-dating refresh_time means the save needs a
        // refresh that the server is expected to refuse.
        TestSupport.login("t78refr", "13978000017");
        TokenEntity token = util().getTokenEntity(null);
        token.setRefresh_token("stale");
        util().setTokenEntity(null, token);
        util().setString("refresh_time", "2000-01-01 00:00:00");
        PersonalActivity p = open(PersonalActivity.class);
        shadowOf(p).clickMenuItem(R.id.action_down);
        // The save must end with the failure toast and with the latest dialog no longer showing.
        // The back key, sent with a null event, must then not finish the screen.
        waitFor(() -> ShadowToast.showedToast("修改失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        p.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(p.isFinishing());
    }

    @Test
    public void savingPreferences() {
        TestSupport.login("t78pref", "13978000015");
        Preference p = open(Preference.class);
        // Sets four radio buttons, then types a flavor; the expected string fixes the value and
        // the order of all five keys in the stored preference.
        for (int id : new int[]{R.id.eat_is, R.id.youni_not, R.id.yingchou_is, R.id.exsize_not}) {
            ((RadioButton) p.findViewById(id)).setChecked(true);
        }
        type(p, R.id.pre_love, "清淡");
        shadowOf(p).clickMenuItem(R.id.action_down);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"isSnacks\":true,\"isGreasy\":false,\"isEnterTainment\":true,\"isExercise\":false,\"flavor\":\"清淡\"}",
                SERVER.member("t78pref").getJSONObject("preference").toJSONString());
    }

    @Test
    public void loggingOutFromTheMainMenuClearsTheAccount() throws Exception {
        TestSupport.login("t78quit", "13978000016");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A local address row is saved for the user so the test can show that logging out empties
        // that database.
        AddressDbUtil.getInstance().getAddressDb(main, "t78quit").save(new AddressEntity());
        // The account menu item starts PersonSet for a result. The test builds PersonSet from that
        // intent and quits through set_quit. It then feeds result code 2 back to MainActivity,
        // which must show the logout toast.
        shadowOf(main).clickMenuItem(R.id.menu_account);
        Intent toSet = shadowOf(main).getNextStartedActivityForResult().intent;
        PersonSet set = Robolectric.buildActivity(PersonSet.class, toSet).setup().get();
        ok(dialog(set, R.id.set_quit));
        assertLoggedOut(set);
        assertTrue(AddressDbUtil.getInstance().getAddressDb(main, "t78quit").findAll(AddressEntity.class).isEmpty());
        shadowOf(main).receiveResult(toSet, 2, null);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
    }
}
