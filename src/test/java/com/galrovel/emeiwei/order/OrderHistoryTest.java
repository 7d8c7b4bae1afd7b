/*
 * Checks order history, order detail, cancelling, the state timeline and evaluation against the
 * test server. orders() sets each test up: it logs a new member in, posts an address and places
 * orders over HTTP with form bodies, then returns the ids the server gave. The screens are then
 * opened with an id as the KEY extra, or reached from MainActivity's history menu. Progress is
 * polled with waitFor, because the screens load their data asynchronously. One test expires and
 * then spoils the member's tokens to check that each screen ends its progress and shows its error
 * layout.
 */
package com.galrovel.emeiwei.order;

import static com.galrovel.emeiwei.TestSupport.SERVER;
import static com.galrovel.emeiwei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.base.view.circular.CircularProgressButton;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.main.activity.MainActivity;
import com.galrovel.emeiwei.order.action.DispatchAction;
import com.galrovel.emeiwei.order.activity.CommitOrderActivity;
import com.galrovel.emeiwei.order.activity.EvaluateActivity;
import com.galrovel.emeiwei.order.activity.HistoryOrderActivity;
import com.galrovel.emeiwei.order.activity.OrderDetailActivity;
import com.galrovel.emeiwei.order.activity.OrderStateActivity;
import com.galrovel.emeiwei.order.pojo.HisOrderPojo;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.utils.OrderDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    /**
     * Shared counter giving each test a new member name and phone. Test names read seq before
     * orders() increments it, so name suffix and phone share one value, e.g. seq 0 gives a name
     * ending in 0 and the phone "13699000000".
     */
    private static int seq;

    /** Logs a fresh member in with an address and places n orders through the server; returns their ids. */
    private static int[] orders(String name, int n, int mode) throws Exception {
        TestSupport.login(name, "1369" + (9000000 + seq++));
        String token = TestSupport.util().getTokenEntity(RuntimeEnvironment.getApplication()).getAccess_token();
        // The address id comes back as resultMessage and is passed on as roomAddressId.
        String addr = post(token, "RoomAddress", "name=Li&sex=1&phone=13800000000&areaId=1&addressLast=" + enc("红星路1号"));
        // A single line: goods 1 at 22 each, number 2, 44 in all. It is URL-encoded so the JSON
        // survives the form body.
        String details = enc("[{\"goodsInfoId\":1,\"goodsName\":\"宫保鸡丁\",\"number\":2,\"retailPrice\":22,\"packingMoney\":1,\"total\":44}]");
        int[] ids = new int[n];
        // With n of 0 the member is only logged in with an address, and the returned array is
        // empty.
        for (int i = 0; i < n; i++) {
            // Each order claims total 46 and actualPayment 40, with deliveryTime an hour ahead in
            // epoch seconds. The new order's id is the resultMessage.
            ids[i] = Integer.parseInt(post(token, "Order", "total=46&actualPayment=40&distributionMode=" + mode
                    + "&cityKitchenId=1&roomAddressId=" + addr + "&remark=" + enc("少辣") + "&deliveryTime="
                    + (System.currentTimeMillis() / 1000 + 3600) + "&details=" + details));
        }
        return ids;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send a POST. The \\A delimiter matches only at the
     * start of input, so next() returns the whole reply. Any resultCode other than 0 fails the
     * test.
     */
    private static String post(String token, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SERVER.getPort() + "/api/v1/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        JSONObject r = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(0, r.getIntValue("resultCode"));
        return r.getString("resultMessage");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the next activity the screen started and fails unless it is of the given class.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens history as a member would, from the main menu, and waits until the list holds more
     * than its first row. Position 0 holds no order in these tests, which count orders from 1.
     */
    private static HistoryOrderActivity history() {
        MainActivity main = open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menu_history);
        final HistoryOrderActivity history = open(HistoryOrderActivity.class, next(main, HistoryOrderActivity.class));
        waitFor(() -> ((ListView) history.findViewById(R.id.list)).getCount() > 1);
        return history;
    }

    @Test
    public void historyListsNewestFirstLoadsMoreAndOrdersAgain() throws Exception {
        // Eleven orders, but the first page holds ten. Count 11 covers position 0 plus ids[10]
        // down to ids[1], newest first.
        int[] ids = orders("hist_a" + seq, 11, 1);
        HistoryOrderActivity history = history();
        final ListView list = (ListView) history.findViewById(R.id.list);
        assertEquals(11, list.getCount());
        assertEquals(ids[10], ((HisOrderPojo) list.getItemAtPosition(1)).getOrderId());
        assertEquals(ids[1], ((HisOrderPojo) list.getItemAtPosition(10)).getOrderId());
        // Loading more brings in the eleventh order, ids[0], at position 11.
        history.onLoad();
        waitFor(() -> list.getCount() == 12);
        assertEquals(ids[0], ((HisOrderPojo) list.getItemAtPosition(11)).getOrderId());

        // Builds the row for the newest order; its detail text joins the goods name and number
        // with ×.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("宫保鸡丁×2", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("订单已提交", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        row.findViewById(R.id.tv_again).performClick();
        // The commit screen does not start at once on the click, so the test polls for it.
        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent again = next(history, CommitOrderActivity.class);
        // MODE matches the distributionMode 1 the orders were placed with. The cart database now
        // holds the order's single line again.
        assertEquals(6, again.getIntExtra("FLAG", 0));
        assertEquals(1, again.getIntExtra("MODE", 0));
        List<OrderDetailsEntity> cart = OrderDbUtil.getInstance().getOrderDb(history).findAll(OrderDetailsEntity.class);
        assertEquals(1, cart.size());
        assertEquals(1, cart.get(0).getGoodsInfoId());
        assertEquals(2, cart.get(0).getNumber());
    }

    @Test
    public void detailShowsTheOrderCancelsItAndTheTimelineListsTheStates() throws Exception {
        String name = "hist_b" + seq;
        int id = orders(name, 1, 0)[0];
        HistoryOrderActivity history = history();
        ((ListView) history.findViewById(R.id.list)).performItemClick(null, 1, 0);
        final OrderDetailActivity detail = open(OrderDetailActivity.class, next(history, OrderDetailActivity.class));
        waitFor(() -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals("宫保鸡丁", text(detail, R.id.food_name));
        assertEquals("2", text(detail, R.id.food_num));
        assertEquals("22.0", text(detail, R.id.retail_price));
        // favorable is total minus actual payment, 46 − 40 = 6.0; retail_total shows the 40.0
        // paid.
        assertEquals("6.0", text(detail, R.id.favorable));
        assertEquals("40.0", text(detail, R.id.retail_total));
        // The shown address carries more text ahead of the addressLast value the order was placed
        // with.
        assertEquals("春熙路红星路1号", text(detail, R.id.address));
        assertEquals("自取", text(detail, R.id.dis_style));

        final CircularProgressButton cancel = (CircularProgressButton) detail.findViewById(R.id.cancle);
        cancel.performClick();
        // The button reaches COMPLETE once the cancel has gone through, and the server then holds
        // orderState 6 for the order.
        waitFor(() -> cancel.getProgress() == CircularProgressButton.COMPLETE);
        assertEquals(6, TestSupport.lastOrder(name).getIntValue("orderState"));

        // The timeline is opened directly, with the order id as a string KEY extra.
        final OrderStateActivity states = open(OrderStateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderStateActivity.class).putExtra("KEY", "" + id));
        final ListView list = (ListView) states.findViewById(R.id.list);
        // Three entries are expected after placing and cancelling. The last shows the cancelled
        // state and an HH:MM time.
        waitFor(() -> list.getCount() == 3);
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("订单已取消", ((TextView) last.findViewById(R.id.state_tv)).getText().toString());
        assertTrue(((TextView) last.findViewById(R.id.time_tv)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void evaluationWithRatingsReachesTheServer() throws Exception {
        String name = "hist_c" + seq;
        int id = orders(name, 1, 0)[0];
        // The test sets the server-side state to 5 first, then waits for the evaluate button to
        // show on the detail screen.
        SERVER.setOrderState(id, 5);
        final OrderDetailActivity detail = open(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("KEY", "" + id));
        waitFor(() -> detail.findViewById(R.id.evaluate).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.evaluate).performClick();
        EvaluateActivity evaluate = open(EvaluateActivity.class, next(detail, EvaluateActivity.class));
        ((RatingBar) evaluate.findViewById(R.id.rb_evalute_dis)).setRating(4);
        ((RatingBar) evaluate.findViewById(R.id.rb_evalute_goods)).setRating(5);
        ((TextView) evaluate.findViewById(R.id.tv_dis_detail)).setText("准时");
        // Ratings are 4 for delivery and 5 for the goods, plus a text.
        final CircularProgressButton submit = (CircularProgressButton) evaluate.findViewById(R.id.commit_btn);
        submit.performClick();
        waitFor(() -> submit.getProgress() == CircularProgressButton.COMPLETE);
        // The server keeps the delivery rating as evluationIndex and one goodsEvaluations entry
        // per goods; here goods 1 is rated 5.
        JSONObject e = TestSupport.lastOrder(name).getJSONObject("evaluation");
        assertEquals(4, e.getIntValue("evluationIndex"));
        assertEquals("准时", e.getString("evaluation"));
        JSONObject goods = e.getJSONArray("goodsEvaluations").getJSONObject(0);
        assertEquals(1, goods.getIntValue("goodsInfoId"));
        assertEquals(5, goods.getIntValue("goodsEvaluationIndex"));
    }

    /**
     * True once a screen has given up: its error layout shows and its progress layout is gone.
     */
    private static boolean failedToLoad(Activity a) {
        return a.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.layout_progress).getVisibility() == View.GONE;
    }

    @Test
    public void failedRequestsEndTheProgressAndShowTheError() throws Exception {
        int[] ids = orders("hist_f" + seq, 2, 0);
        // Order 0 is moved to state 5 so it can be evaluated. Order 1 is kept for the detail and
        // cancel checks.
        SERVER.setOrderState(ids[0], 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        final OrderDetailActivity done = open(OrderDetailActivity.class, intent.putExtra("KEY", "" + ids[0]));
        waitFor(() -> done.findViewById(R.id.evaluate).getVisibility() == View.VISIBLE);
        done.findViewById(R.id.evaluate).performClick();
        EvaluateActivity evaluate = open(EvaluateActivity.class, next(done, EvaluateActivity.class));
        final CircularProgressButton submit = (CircularProgressButton) evaluate.findViewById(R.id.commit_btn);
        // Tokens are expired only after the evaluate screen was reached, so the submit and every
        // screen opened after it run with the expired token.
        SERVER.expireAccessTokens();
        submit.performClick();
        waitFor(() -> submit.getProgress() == CircularProgressButton.ERROR);

        // The same intent is reused: KEY now names ids[1], and setClass below keeps that extra
        // while switching the target screen.
        final OrderDetailActivity detail = open(OrderDetailActivity.class, intent.putExtra("KEY", "" + ids[1]));
        waitFor(() -> failedToLoad(detail));
        final CircularProgressButton cancel = (CircularProgressButton) detail.findViewById(R.id.cancle);
        cancel.performClick();
        waitFor(() -> cancel.getProgress() == CircularProgressButton.ERROR);
        final OrderStateActivity states = open(OrderStateActivity.class, intent.setClass(detail, OrderStateActivity.class));
        waitFor(() -> failedToLoad(states));
        // History is opened without an intent, directly rather than through the menu.
        final HistoryOrderActivity history = open(HistoryOrderActivity.class, null);
        waitFor(() -> failedToLoad(history));

        // Second round: the stored refresh token is replaced by one the server does not know, and
        // refresh_time is set far in the past.
        TokenEntity token = TestSupport.util().getTokenEntity(evaluate);
        token.setRefresh_token("spent");
        TestSupport.util().setTokenEntity(evaluate, token);
        TestSupport.util().setString("refresh_time", "2000-01-01 00:00:00");
        submit.performClick();
        waitFor(() -> submit.getProgress() == CircularProgressButton.ERROR);
        // intent still targets OrderStateActivity from the setClass above. The next line switches
        // it back to the detail screen, each time with KEY ids[1].
        final OrderStateActivity staleStates = open(OrderStateActivity.class, intent);
        final OrderDetailActivity staleDetail = open(OrderDetailActivity.class, intent.setClass(detail, OrderDetailActivity.class));
        final HistoryOrderActivity staleHistory = open(HistoryOrderActivity.class, null);
        waitFor(() -> failedToLoad(staleStates) && failedToLoad(staleDetail) && failedToLoad(staleHistory));
    }

    @Test
    public void detailOfAnotherMembersOrderShowsTheErrorLayout() throws Exception {
        // One member places an order. A second member is then logged in with no orders and opens
        // that order by id.
        int other = orders("hist_d" + seq, 1, 0)[0];
        orders("hist_e" + seq, 0, 0);
        final OrderDetailActivity detail = open(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("KEY", "" + other));
        // The detail screen shows its error layout and keeps its content hidden for the other
        // member's order.
        waitFor(() -> detail.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void theLatestStateGetsThePlainIconTheOthersThePaleOne() {
        // dispatchId maps a state and a flag to an icon. State 0 with true gives the plain commit
        // icon, 6 with false the pale refund icon, 8 with true the waiting icon, and 9 with true
        // the pale commit icon.
        DispatchAction action = new DispatchAction();
        assertEquals(R.mipmap.order_status_commit, action.dispatchId(0, true));
        assertEquals(R.mipmap.order_status_refund_b, action.dispatchId(6, false));
        assertEquals(R.mipmap.order_status_waiting, action.dispatchId(8, true));
        assertEquals(R.mipmap.order_status_commit_b, action.dispatchId(9, true));
    }
}
