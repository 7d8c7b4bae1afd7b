/*
 * Tests MainActivity's menu screen under Robolectric with the fake server and its kitchens. Before
 * each test the location is stored, SplashActivity runs until menu.txt is written, and
 * MainActivity is started. Setup then waits until the first pager fragment's list holds more than
 * two entries, headers included. The list field then drives row and text, which inflate adapter
 * views instead of reading laid-out children. Some tests switch kitchens and pause and resume to
 * reload, or use TestSupport.hold to delay or cut off the server's answers, restoring with direct
 * in a finally block.
 */
package com.galrovel.emeiwei.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.base.utils.SDcardUtil;
import com.galrovel.emeiwei.main.activity.MainActivity;
import com.galrovel.emeiwei.main.fragment.MenuFragment;
import com.galrovel.emeiwei.menudetail.activity.MenuDetailsActivity;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.utils.OrderDbUtil;
import com.galrovel.emeiwei.splash.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void openMainNearKitchen1() {
        // Nulls the OrderDbUtil singleton, so a cart helper left over from an earlier test is not
        // reused.
        OrderDbUtil.instance = null;
        TestSupport.util().setString("longitude", "104.0810");
        TestSupport.util().setString("latitude", "30.6570");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // MainActivity is started only after the splash has written menu.txt.
        TestSupport.waitFor(() -> SDcardUtil.readFile(RuntimeEnvironment.getApplication(), "menu.txt") != null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final FragmentManager fm = controller.get().getSupportFragmentManager();
        // A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 0 is the first tab's fragment. The lambda also assigns list as a side effect,
        // and that field is what every test reads.
        TestSupport.waitFor(() -> fm.findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null
                && (list = (ListView) fm.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView()
                .findViewById(R.id.list)).getAdapter().getCount() > 2);
    }

    private View row(int i) {
        // Adding the header count makes i index dishes only, so row(0) is the first dish.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGoodsTypesAsTabsAndTheFirstTabsDishes() {
        TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The three tab titles are joined to check all of them and their order at once.
        assertEquals("热菜凉菜主食", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View first = row(0);
        // Checks the first dish's title, menu_price_now, menu_price_erver and menu_has_number,
        // joined by spaces.
        assertEquals("宫保鸡丁 22.0 28.0 30", text(first, R.id.menu_title) + " " + text(first, R.id.menu_price_now)
                + " " + text(first, R.id.menu_price_erver) + " " + text(first, R.id.menu_has_number));
        assertEquals("回锅肉 26.0", text(row(1), R.id.menu_title) + " " + text(row(1), R.id.menu_price_now));
    }

    @Test
    public void aDishOpenedFromItsRowAddedTwiceIsOneCartLineOfTwo() throws Exception {
        row(0).findViewById(R.id.menu_item_layout).performClick();
        // Clicking the first row must start MenuDetailsActivity with id extra 1.
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("id", 0));
        MenuDetailsActivity detail = Robolectric.buildActivity(MenuDetailsActivity.class, open).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.detail_name);
        TestSupport.waitFor(() -> "宫保鸡丁".contentEquals(name.getText()));
        // Two add clicks must merge into one cart line: goods id 1, number 2, and a total of 46,
        // which is 2 × 22.0, the dish's current price.
        detail.findViewById(R.id.add_cart).performClick();
        detail.findViewById(R.id.add_cart).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        List<OrderDetailsEntity> lines = OrderDbUtil.getInstance().getOrderDb(detail).findAll(OrderDetailsEntity.class);
        assertEquals(1, lines.size());
        assertEquals(1, lines.get(0).getGoodsInfoId());
        assertEquals(2, lines.get(0).getNumber());
        assertEquals(46f, lines.get(0).getTotal(), 0.01f);
    }

    @Test
    public void anUnknownKitchensGoodsAnswerIsToastedAndTheListStays() {
        // Switching to kitchen 99 and pausing and resuming reloads the goods; the refusal must be
        // toasted and the two dishes already listed must stay.
        TestSupport.chooseKitchen(99);
        controller.pause().resume();
        TestSupport.waitFor(() -> "厨房不存在".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("宫保鸡丁", text(row(0), R.id.menu_title));
    }

    @Test
    public void anAnswerAfterTheMenuIsClosedIsStillToasted() {
        TestSupport.chooseKitchen(98);
        // The latch from hold(true) is counted down only after MainActivity is destroyed, so the
        // answer for kitchen 98 arrives with no menu open and must still be toasted.
        CountDownLatch answer = TestSupport.hold(true);
        try {
            controller.pause().resume();
            controller.pause().stop().destroy();
            answer.countDown();
            TestSupport.waitFor(() -> "厨房不存在".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // direct restores normal answering even when the wait fails, so later tests are not
            // left held.
            TestSupport.direct();
        }
    }

    @Test
    public void withoutNetworkTheEmptyListShowsAndAPullStopsWithAMessage() {
        TestSupport.chooseKitchen(3);
        // hold(false) is released at once; under it the test expects the network-error toast on a
        // refresh.
        TestSupport.hold(false).countDown();
        try {
            FragmentManager fm = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
            String tag = "android:switcher:" + R.id.pager + ":0";
            // Waits until the fragment hides its progress view; the swipe container must then be
            // visible even with an empty list.
            TestSupport.waitFor(() -> fm.findFragmentByTag(tag) != null
                    && fm.findFragmentByTag(tag).getView().findViewById(R.id.layout_progress).getVisibility() == View.GONE);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) fm.findFragmentByTag(tag).getView().findViewById(R.id.menu_swipe_container);
            assertEquals(View.VISIBLE, swipe.getVisibility());
            // Clearing toasts first means the wait below can only match a toast raised by the
            // refresh.
            ShadowToast.reset();
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            TestSupport.waitFor(() -> "网络请求错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(swipe.isRefreshing());
        } finally {
            TestSupport.direct();
        }
    }

    @Test
    public void aMenuFragmentWithoutArgumentsStillTellsItsHostOfScrolls() {
        // Adds a MenuFragment built without arguments and with no container, then calls its scroll
        // callbacks directly; the test passes if neither call throws.
        MenuFragment bare = new MenuFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(bare, "bare").commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        bare.onScrollChanged(10, false, false);
        bare.onDownMotionEvent();
    }
}
