/*
 * Checks the splash screen's start-up work and its advert parsing. The activity saves the goods
 * types to menu.txt, then after a delay on the main looper starts MainActivity and finishes
 * itself. SplashAction.getUrl is tested on raw replies.
 */
package com.galrovel.emeiwei.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.base.utils.SDcardUtil;
import com.galrovel.emeiwei.main.activity.MainActivity;
import com.galrovel.emeiwei.splash.action.SplashAction;
import com.galrovel.emeiwei.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashSavesTheGoodsTypesAndOpensMainAfterItsDelay() {
        TestSupport.SERVER.getPort();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = controller.get();
        // Polls until menu.txt can be read, then checks that it holds the expected goods type.
        TestSupport.waitFor(() -> SDcardUtil.readFile(RuntimeEnvironment.getApplication(), "menu.txt") != null);
        assertTrue(SDcardUtil.readFile(RuntimeEnvironment.getApplication(), "menu.txt").contains("热菜"));
        // Nothing has started yet, because the delay has not passed on the main looper's clock.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Moves the main looper's clock forward six seconds, which runs the delayed start of
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theAdvertIsTakenOnlyFromASuccessfulAnswer() {
        SplashAction action = new SplashAction();
        // Only resultCode "0" yields resultMessage as the advert URL. Code "1" and a reply that is
        // not JSON both give null.
        assertEquals("http://h/ad.png", action.getUrl("{\"resultCode\":\"0\",\"resultMessage\":\"http://h/ad.png\"}"));
        assertNull(action.getUrl("{\"resultCode\":\"1\",\"resultMessage\":\"http://h/ad.png\"}"));
        assertNull(action.getUrl("<html>"));
    }
}
