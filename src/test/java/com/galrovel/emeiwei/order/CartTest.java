/*
 * Drives the cart and delivery-time screens under Robolectric against the test server that
 * TestSupport reaches. openCart sets up the common start: it logs a member in and posts an
 * address. It then copies the server's copy of that address into the local address database, adds
 * dishes 1 and 2 from their detail screens, and only then opens CommitOrderActivity. The tests
 * check the result through the screen's views, the local order database and the orders the server
 * stored. The time-slot tests build TimeChooseActivity directly from START and END extras in epoch
 * seconds and read back its hour and minute lists.
 */
package com.galrovel.emeiwei.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.address.pojo.AddressEntity;
import com.galrovel.emeiwei.base.utils.AddressDbUtil;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.menudetail.activity.MenuDetailsActivity;
import com.galrovel.emeiwei.order.activity.CommitOrderActivity;
import com.galrovel.emeiwei.order.activity.TimeChooseActivity;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.utils.OrderDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Set by openCart; every test that uses cart or lines() must call openCart first.
     */
    private CommitOrderActivity cart;
    /**
     * Id of the address the server stored, compared later with the roomAddressId of the committed
     * order.
     */
    private int addressId;

    /** A member with a default address (as AddressActivity leaves it) and dishes 1 and 2 in the cart. */
    private void openCart(String name, String phone) throws Exception {
        // Drops the statically held OrderDbUtil so this test's cart database is not reached
        // through an instance kept from an earlier test in the same run.
        OrderDbUtil.instance = null;
        TestSupport.login(name, phone);
        TestSupport.chooseKitchen(1);
        // The host comes from the emeiwei.host system property. The address goes as query
        // parameters on a POST carrying the member's bearer token, and any answer but HTTP 200
        // fails the test here.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("emeiwei.host")
                + "/api/v1/RoomAddress?name=Li&sex=1&phone=" + phone + "&areaId=1&addressLast=No8").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer "
                + TestSupport.util().getTokenEntity(RuntimeEnvironment.getApplication()).getAccess_token());
        assertEquals(200, c.getResponseCode());
        // Takes the first address the server holds for this member and saves it into the member's
        // local address database, where the cart screen looks for a default address.
        AddressEntity address = JSON.parseObject(TestSupport.SERVER.addresses(name).get(0).toJSONString(), AddressEntity.class);
        addressId = address.getId();
        AddressDbUtil.getInstance().getAddressDb(RuntimeEnvironment.getApplication(), name).save(address);
        for (int id = 1; id <= 2; id++) {
            MenuDetailsActivity d = Robolectric.buildActivity(MenuDetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
            final TextView dish = (TextView) d.findViewById(R.id.detail_name);
            // Waits until the detail screen has filled in the dish name, so the add-to-cart click
            // comes after the dish has loaded.
            TestSupport.waitFor(() -> dish.length() > 0);
            d.findViewById(R.id.add_cart).performClick();
        }
        // Built last, after both lines are in the order database, so the screen opens on a
        // two-line cart.
        cart = Robolectric.buildActivity(CommitOrderActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<OrderDetailsEntity> lines() throws Exception {
        return OrderDbUtil.getInstance().getOrderDb(cart).findAll(OrderDetailsEntity.class);
    }

    /**
     * Copies the adapter's items into a list so they can be compared with Arrays.asList; an empty
     * adapter gives an empty list.
     */
    private static List<Object> items(ListView list) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getItem(i));
        }
        return out;
    }

    @Test
    public void raisingAndLoweringAmountsChangesTheTotalsAndTheDatabase() throws Exception {
        openCart("cart_amounts", "13900000051");
        assertTrue(new File(cart.getExternalCacheDir(), "orderdb.db").isFile());
        // At open, with one of each dish, the screen shows 50.0 and 60.0 in tv_prime_cost.
        assertEquals("50.0 60.0", text(cart, R.id.tv_total) + " " + text(cart, R.id.tv_prime_cost));
        LinearLayout rows = (LinearLayout) cart.findViewById(R.id.layout_add_order_item);
        // Raising row 1 by one adds its unit prices: 50 + 27 = 77 and 60 + 31 = 91. Its line total
        // becomes 2 × 27 = 54.
        rows.getChildAt(1).findViewById(R.id.ibtn_top_add).performClick();
        assertEquals("77.0 91.0", text(cart, R.id.tv_total) + " " + text(cart, R.id.tv_prime_cost));
        assertEquals("2", ((TextView) rows.getChildAt(1).findViewById(R.id.buy_top_num)).getText().toString());
        assertEquals(2, lines().get(1).getNumber());
        assertEquals(54f, lines().get(1).getTotal(), 0.01f);
        rows.getChildAt(1).findViewById(R.id.ibtn_top_sub).performClick();
        assertEquals("50.0", text(cart, R.id.tv_total));
        assertEquals(1, lines().get(1).getNumber());
        // Lowering row 0 below one removes it. The totals fall to what row 1 alone costs, 27.0 and
        // 31.0, so row 0 had counted for 23 and 29. One row and one line remain.
        rows.getChildAt(0).findViewById(R.id.ibtn_top_sub).performClick();
        assertEquals("27.0 31.0", text(cart, R.id.tv_total) + " " + text(cart, R.id.tv_prime_cost));
        assertEquals(1, rows.getChildCount());
        assertEquals("回锅肉", lines().get(0).getGoodsName());
        assertEquals(1, lines().size());
    }

    @Test
    public void aChosenTimeIsCommittedWithTheLinesAndTheUnpaidAnswerIsToasted() throws Exception {
        openCart("cart_commit", "13900000052");
        cart.findViewById(R.id.ll_dispatching).performClick();
        // The delivery-time row starts TimeChooseActivity for a result; the test builds that
        // activity itself from the same intent.
        Intent pick = shadowOf(cart).getNextStartedActivityForResult().intent;
        TimeChooseActivity time = Robolectric.buildActivity(TimeChooseActivity.class, pick).setup().get();
        final ListView minutes = (ListView) time.findViewById(R.id.child_listview);
        TestSupport.waitFor(() -> minutes.getAdapter().getCount() > 0);
        // Picking the first minute must finish the picker with result code 1, with the hour and
        // minute as the HOUR and MINUTE extras.
        minutes.performItemClick(null, 0, 0);
        ShadowActivity picked = shadowOf(time);
        assertEquals(1, picked.getResultCode());
        Intent data = picked.getResultIntent();
        // Hands the picker's result back to the cart as onActivityResult would get it, together
        // with the original request intent.
        shadowOf(cart).receiveResult(pick, 1, data);
        // The expected label is zero-padded HH:MM; for example, HOUR 9 and MINUTE 5 give "09:05".
        String chosen = String.format("%02d:%02d", data.getIntExtra("HOUR", -1), data.getIntExtra("MINUTE", -1));
        assertEquals(chosen, text(cart, R.id.tv_dispatching));
        ((EditText) cart.findViewById(R.id.et_remarks)).setText("少辣");
        cart.findViewById(R.id.commit).performClick();
        // The order is read from the server only after this toast has appeared.
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = TestSupport.lastOrder("cart_commit");
        assertEquals("少辣", order.getString("remark"));
        // deliveryTime is sent as a number that DateUtils.t2SHM turns back into the HH:MM label
        // picked above.
        assertEquals(chosen, DateUtils.t2SHM(order.getLongValue("deliveryTime")));
        assertEquals(addressId, order.getIntValue("roomAddressId"));
        // actualPayment equals the 50.0 total the cart showed.
        assertEquals(50f, order.getFloatValue("actualPayment"), 0.01f);
        List<OrderDetailsEntity> sent = JSON.parseArray(order.getJSONArray("details").toJSONString(), OrderDetailsEntity.class);
        assertEquals("宫保鸡丁回锅肉", sent.get(0).getGoodsName() + sent.get(1).getGoodsName());
        assertEquals(1, sent.get(1).getNumber());
        // The local cart is emptied after the commit even though no payment went through.
        assertTrue(lines().isEmpty());
    }

    @Test
    public void committingWithoutATimeToastsAndSendsNothing() throws Exception {
        openCart("cart_notime", "13900000053");
        // No time has been chosen, so the commit is refused with a toast.
        cart.findViewById(R.id.commit).performClick();
        assertEquals("还没有选择送达时间", ShadowToast.getTextOfLatestToast());
        // Lets pending work finish before checking that the server got no order and that both
        // lines are still in the cart.
        TestSupport.settle();
        assertTrue(TestSupport.SERVER.orders("cart_notime").isEmpty());
        assertEquals(2, lines().size());
    }

    /** The time picker for tomorrow's window h1:m1 to h2:m2. */
    private static TimeChooseActivity slots(int h1, int m1, int h2, int m2) {
        // Moving the window to tomorrow keeps both ends in the future whatever the clock reads
        // when the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, h1);
        day.set(Calendar.MINUTE, m1);
        // START and END are epoch seconds. Only hour and minute are set, so the current seconds
        // carry over to both ends.
        long start = day.getTimeInMillis() / 1000;
        day.set(Calendar.HOUR_OF_DAY, h2);
        day.set(Calendar.MINUTE, m2);
        // END reuses the same Calendar, so both ends fall on the same day.
        Intent slots = new Intent().putExtra("START", start).putExtra("END", day.getTimeInMillis() / 1000);
        return Robolectric.buildActivity(TimeChooseActivity.class, slots).setup().get();
    }

    @Test
    public void shortWindowsOfferOnlyTheQuartersInside() {
        // For 10:20 to 11:10 only hour 10 is offered, with the quarters 30 and 45 after 10:20.
        TimeChooseActivity time = slots(10, 20, 11, 10);
        final ListView minutes = time.findViewById(R.id.child_listview);
        assertEquals(Arrays.<Object>asList(10), items((ListView) time.findViewById(R.id.group_listview)));
        TestSupport.waitFor(() -> minutes.getAdapter().getCount() > 0);
        assertEquals(Arrays.<Object>asList(30, 45), items(minutes));
        // For 10:20 to 10:30 no hour is offered at all, so the hour list is empty.
        assertEquals(0, ((ListView) slots(10, 20, 10, 30).findViewById(R.id.group_listview)).getCount());
    }

    @Test
    public void timeSlotsTrimTheFirstHourToTheNextQuarterAndTheLastToTheEndMinute() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 20);
        long start = day.getTimeInMillis() / 1000;
        day.set(Calendar.HOUR_OF_DAY, 13);
        day.set(Calendar.MINUTE, 40);
        Intent slots = new Intent().putExtra("START", start).putExtra("END", day.getTimeInMillis() / 1000);
        TimeChooseActivity time = Robolectric.buildActivity(TimeChooseActivity.class, slots).setup().get();
        ListView hours = time.findViewById(R.id.group_listview);
        final ListView minutes = time.findViewById(R.id.child_listview);
        // For 10:20 to 13:40 the hours are 10 to 13. The first hour starts at the next quarter
        // after :20, giving 30 and 45.
        assertEquals(Arrays.<Object>asList(10, 11, 12, 13), items(hours));
        TestSupport.waitFor(() -> minutes.getAdapter().getCount() > 0);
        assertEquals(Arrays.<Object>asList(30, 45), items(minutes));
        // Position 3 is hour 13, cut off before its end minute 40, which leaves 0, 15 and 30.
        hours.performItemClick(null, 3, 3);
        TestSupport.settle();
        assertEquals(Arrays.<Object>asList(0, 15, 30), items(minutes));
        // Position 1 is hour 11, a full hour with all four quarters.
        hours.performItemClick(null, 1, 1);
        TestSupport.settle();
        assertEquals(Arrays.<Object>asList(0, 15, 30, 45), items(minutes));
        // Minute position 1 in hour 11 is 15, so the result carries HOUR 11 and MINUTE 15.
        minutes.performItemClick(null, 1, 1);
        Intent data = shadowOf(time).getResultIntent();
        assertEquals("11:15", data.getIntExtra("HOUR", 0) + ":" + data.getIntExtra("MINUTE", 0));
    }
}
