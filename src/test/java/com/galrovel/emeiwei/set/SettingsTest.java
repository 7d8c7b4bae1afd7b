/*
 * Checks what the location and settings code keep in SharePreferenceUtil. The location test gives
 * Robolectric's LocationManager a last known GPS fix, lets SplashActivity store it, and then lets
 * MainActivity pick a city kitchen from it. The settings test toggles SetActivity's check boxes
 * and reopens the screen to see what persisted. It also signs in through a LoginActivity started
 * for a result.
 */
package com.galrovel.emeiwei.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.login.activity.LoginActivity;
import com.galrovel.emeiwei.main.activity.MainActivity;
import com.galrovel.emeiwei.set.activity.SetActivity;
import com.galrovel.emeiwei.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context used for the location service and the stored city.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theLocationFixIsSavedAndPicksTheNearestKitchen() {
        // The first splash runs with no fix set, so it must store locaton_state false and no
        // longitude.
        SharePreferenceUtil util = TestSupport.util();
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.settle();
        assertFalse(util.getBoolean("locaton_state", true));
        assertNull(util.getString("longitude", null));
        // 116.41, 39.915 picks kitchen 3 and is stored as the strings "116.41" and "39.915". The
        // fix 104.081, 30.657 then picks kitchen 1.
        assertEquals(3, kitchenNear(116.41, 39.915));
        assertEquals("116.41", util.getString("longitude", null));
        assertEquals("39.915", util.getString("latitude", null));
        assertTrue(util.getBoolean("locaton_state", false));
        assertEquals(1, kitchenNear(104.081, 30.657));
    }

    private int kitchenNear(double lon, double lat) {
        // Robolectric's shadow LocationManager hands this fix back as the last known GPS location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // String.valueOf gives the text the splash stores, e.g. 116.41 becomes "116.41", so the
        // wait ends once this fix is saved.
        TestSupport.waitFor(() -> String.valueOf(lon).equals(TestSupport.util().getString("longitude", null)));
        // Clears the stored CITY entry so that the city read below comes from this MainActivity
        // and the new fix.
        TestSupport.util().clearMemberLogin(app, SharePreferenceUtil.CITY);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> TestSupport.util().getCityShare(app) != null);
        return TestSupport.util().getCityShare(app).getCurrentCityKitchenId();
    }

    @Test
    public void togglesPersistHeaderLogsInAndSinaStaysUnbound() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        CheckBox wifi = (CheckBox) set.findViewById(R.id.wifi_cb);
        // Each click flips the box and writes WIFI at once; checked means WIFI true.
        wifi.performClick();
        assertTrue(wifi.isChecked() && TestSupport.util().getBoolean("WIFI", false));
        wifi.performClick();
        set.findViewById(R.id.push_cb).performClick();
        // A new SetActivity shows the stored values: WIFI back off, push left on.
        set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertFalse(((CheckBox) set.findViewById(R.id.wifi_cb)).isChecked());
        assertTrue(((CheckBox) set.findViewById(R.id.push_cb)).isChecked());
        assertFalse(TestSupport.util().getBoolean("WIFI", true));

        // The member must exist on the server first. The user row then starts LoginActivity for a
        // result with FLAG 7.
        TestSupport.SERVER.addMember("set_user", "pwd123", "13800000710");
        set.findViewById(R.id.set_user_layout).performClick();
        Intent intent = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(7, intent.getIntExtra("FLAG", 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText("set_user");
        ((TextView) login.findViewById(R.id.login_pwd)).setText("pwd123");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(login::isFinishing);
        // Passes the login's own result code back to the settings screen with no data; the header
        // then shows the user name.
        shadowOf(set).receiveResult(intent, shadowOf(login).getResultCode(), null);
        assertEquals("set_user", ((TextView) set.findViewById(R.id.set_user_name)).getText().toString());

        CheckBox sina = (CheckBox) set.findViewById(R.id.sina_cb);
        // Clicking sina_cb while it is unbound leaves the box unchecked.
        sina.performClick();
        TestSupport.settle();
        assertFalse(sina.isChecked());

        // With SINA stored true, one click on a fresh screen unbinds it, and the next screen shows
        // the box unchecked.
        TestSupport.util().setBoolen("SINA", true);
        set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.sina_cb).performClick();
        TestSupport.settle();
        set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertFalse(((CheckBox) set.findViewById(R.id.sina_cb)).isChecked());
    }
}
