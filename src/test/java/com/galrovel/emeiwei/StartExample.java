/*
 * Drives the app's start in Robolectric and prints what the first screen shows. It starts
 * SplashActivity and waits until the menu file is written and the splash delay has passed. It then
 * starts the activity the splash asked for and waits for the first pager page's list to fill.
 * Finally it prints the title, the tab names and one line per dish row. Reading TestSupport.SERVER
 * first starts the loopback server and sets the emeiwei.host property.
 */
package com.galrovel.emeiwei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovel.emeiwei.base.utils.SDcardUtil;
import com.galrovel.emeiwei.main.activity.MainActivity;
import com.galrovel.emeiwei.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): the replacement server on loopback, SplashActivity in Robolectric,
 * then the main screen it opens, printed as it shows. Not a test: the test pattern skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // The default argument reads TestSupport.SERVER before getProperty runs. That triggers
        // TestSupport's static block, which sets the property, so the printed value is the
        // server's address.
        System.out.println("Server: " + System.getProperty("emeiwei.host", "http://127.0.0.1:" + TestSupport.SERVER.getPort()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> SDcardUtil.readFile(RuntimeEnvironment.getApplication(), "menu.txt") != null);
        // Advances the main looper's clock by six seconds so that any delayed hand-off to the next
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Robolectric records the Intent instead of starting the activity, so the main screen is
        // built from that Intent here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The count includes header views, so the wait needs more than two entries before anything
        // is printed.
        TestSupport.waitFor(() -> firstList(main) != null && firstList(main).getAdapter().getCount() > 2);
        System.out.println("Title: " + main.getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        StringBuilder line = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            line.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        System.out.println(line);
        ListView list = firstList(main);
        ListAdapter adapter = list.getAdapter();
        // Starts after the header views so that only dish rows are printed. Passing a null
        // convertView makes getView build a new row each time.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("  " + text(row, R.id.menu_title) + "  " + text(row, R.id.menu_price_now)
                    + " (was " + text(row, R.id.menu_price_erver) + ", " + text(row, R.id.menu_has_number) + ")");
        }
    }

    private static ListView firstList(MainActivity main) {
        // The tag FragmentPagerAdapter gives its page fragments, with page 0 at the end. The
        // method returns null until that fragment exists and has a view.
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        return first == null || first.getView() == null ? null : (ListView) first.getView().findViewById(R.id.list);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
