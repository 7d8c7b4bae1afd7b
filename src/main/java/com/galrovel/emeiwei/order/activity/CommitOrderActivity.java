/*
 * Checkout screen that lists the cart rows stored in the local order database and lets the user
 * change quantities, pick a delivery time and a payment mode, and submit the order. addOrderItem
 * loads the rows once, inflates one view per row and keeps two running sums, total (retail plus
 * packing) and totalPrime (unit plus packing); each row's plus/minus buttons update the entity in
 * the database and adjust both sums. onResume fills the address card from the member's default
 * address. The commit button runs verificationCommit, then posts the order directly if the token
 * is valid or after a token refresh (onSucess re-enters commitRequest). A successful post triggers
 * pay(), which summarizes the cart for PayRequest, and then the cart table is dropped.
 */
package com.galrovel.emeiwei.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.address.activity.AddressActivity;
import com.galrovel.emeiwei.address.pojo.AddressEntity;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseActivity;
import com.galrovel.emeiwei.base.http.OnRefreshTokenListener;
import com.galrovel.emeiwei.base.http.RefreshTokenRequest;
import com.galrovel.emeiwei.base.pojo.BaseResult;
import com.galrovel.emeiwei.base.utils.AddressDbUtil;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.RequestParamsUtil;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.utils.VerificationTokenUtils;
import com.galrovel.emeiwei.base.utils.ViewType;
import com.galrovel.emeiwei.base.view.MaterialRadioButton;
import com.galrovel.emeiwei.base.view.circular.CircularProgressButton;
import com.galrovel.emeiwei.main.pojo.CitysPojo;
import com.galrovel.emeiwei.order.http.OnPayListener;
import com.galrovel.emeiwei.order.http.PayRequest;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.pojo.OrderEntity;
import com.galrovel.emeiwei.order.utils.OrderDbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommitOrderActivity extends BaseActivity implements OnRefreshTokenListener,
        OnPayListener {
    @ViewInject(R.id.content_layout)
    ObservableScrollView scrollView;
    @ViewInject(R.id.toolbar_layout)
    private LinearLayout toolbarLayout;
    @ViewInject(R.id.layout_add_order_item)
    private LinearLayout mLayoutAddOrder;
    @ViewInject(R.id.tv_total)
    private TextView tvTotal;

    DbUtils dbUtils;
    /**
     * Running sum over all rows of number * (retailPrice + packingMoney); sent as the actual
     * payment and as the amount passed to PayRequest.
     */
    private float total = 0.00f;
    @ViewInject(R.id.commit)
    private CircularProgressButton commitBtn;
    Context context;
    @ViewInject(R.id.cartview_address_click)
    private CardView cdAddAddress;
    @ViewInject(R.id.ll_address)
    private LinearLayout llAddress;
    @ViewInject(R.id.empty_layout)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.ll_layout)
    private LinearLayout llLayout;
    @ViewInject(R.id.ll_dispatching)
    private LinearLayout llDispatching;
    @ViewInject(R.id.et_remarks)
    private EditText etRemarks;
    @ViewInject(R.id.textView_userName)
    private TextView tvUserName;
    @ViewInject(R.id.textView_phone)
    private TextView tvUserTel;
    @ViewInject(R.id.textView_address)
    private TextView tvUserAddress;
    @ViewInject(R.id.textView_specific)
    private TextView tvUserSpe;
    @ViewInject(R.id.tv_dispatching)
    private TextView tvDispatching;
    @ViewInject(R.id.pay_meal)
    private MaterialRadioButton rbPayMeal;
    @ViewInject(R.id.pay_net)
    private MaterialRadioButton rbPayNet;
    @ViewInject(R.id.tv_prime_cost)
    private TextView tvPrimeCost;

    /**
     * Latest start time among the cart rows, set in addOrderItem and passed with endTime to the
     * time chooser.
     */
    private long startTime;
    private long endTime;
    /**
     * Same running sum as total but built from unitPrice instead of retailPrice; sent as the order
     * total and shown in tvPrimeCost.
     */
    private float totalPrime = 0.0f;
    /**
     * Id of the default address found in onResume; stays 0 while no default address has been
     * loaded, and is sent as roomAddressId.
     */
    int addressId;
    private boolean radioFlag = true;
    SharePreferenceUtil util;
    /**
     * FLAG extra from the launching intent, 5 when absent; only the value 6 changes behaviour,
     * letting the MODE extra preset the payment mode.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_order);
        // Injection must happen before setTitle and initView, because both read the annotated view
        // fields.
        ViewUtils.inject(this);
        setTitle(ViewType.SCROLLVIEW, scrollView, toolbarLayout, getResources().
                getString(R.string.shop_cart_title));
        initView();
    }


    private void initView() {
        context = this;
        util = ((EMeiWeiApplication) getApplication()).util;
        commitBtn.setIndeterminateProgressMode(true);
        // Net payment is the default selection unless the FLAG 6 branch below overrides it.
        rbPayNet.setChecked(true);
        // The two buttons behave as a pair: a click on either flips both, so exactly one stays
        // checked and commitRequest can derive the mode from rbPayMeal alone.
        rbPayNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbPayNet.isChecked()) {
                    rbPayNet.setChecked(false);
                    rbPayMeal.setChecked(true);
                } else {
                    rbPayNet.setChecked(true);
                    rbPayMeal.setChecked(false);
                }
            }
        });

        rbPayMeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbPayMeal.isChecked()) {
                    rbPayMeal.setChecked(false);
                    rbPayNet.setChecked(true);
                } else {
                    rbPayMeal.setChecked(true);
                    rbPayNet.setChecked(false);
                }
            }
        });

        // With FLAG 6, MODE 0 checks the meal option and any other value checks net, matching the
        // 0/1 mapping used for distributionMode in commitRequest.
        flag = getIntent().getIntExtra("FLAG", 5);
        if (flag == 6) {
            int mode = getIntent().getIntExtra("MODE", 0);
            if (mode == 0) {
                rbPayMeal.setChecked(true);
                rbPayNet.setChecked(false);
            } else {
                rbPayMeal.setChecked(false);
                rbPayNet.setChecked(true);
            }
        }
        // Must run here because it assigns dbUtils, which verificationCommit, commitRequest and
        // pay all use later.
        addOrderItem();
    }

    /**
     * Returns true when any address in the member's address database is marked default; an empty
     * table or a DbException gives false.
     */
    private boolean JudgeDefalutAddress(){
        boolean result=false;
        DbUtils addressDb=AddressDbUtil.getInstance().getAddressDb(context,util.getMemberLogin(context).getName());
        List<AddressEntity> addressList;
        try {
            addressList = addressDb.findAll(Selector.from(AddressEntity.class));
        } catch (DbException e) {
            e.printStackTrace();
            return result;
        }
        if (addressList!=null&&addressList.size()>0){
            for (AddressEntity pojo:addressList){
                if (pojo.isDefaultAddress()){
                    result=true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every return to the screen, including from AddressActivity, so a newly chosen
        // default address is shown without restarting the activity.
        if (JudgeDefalutAddress()) {
            cdAddAddress.setVisibility(View.GONE);
            llAddress.setVisibility(View.VISIBLE);
            try {
                DbUtils addressDb = AddressDbUtil.getInstance().getAddressDb(context,
                        util.getMemberLogin(context).getName());
                List<AddressEntity> AddressList = addressDb.findAll(Selector.from(AddressEntity.class));
                if (AddressList != null && AddressList.size() > 0) {
                    // The loop does not break, so if several rows are marked default the last one
                    // in the result fills the card and sets addressId.
                    for (AddressEntity pojo : AddressList) {
                        if (pojo.isDefaultAddress()) {
                            tvUserName.setText(pojo.getName());
                            tvUserTel.setText(pojo.getPhone());
                            tvUserAddress.setText(pojo.getAddressFirst());
                            tvUserSpe.setText(pojo.getAddressLast());
                            addressId = pojo.getId();
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            cdAddAddress.setVisibility(View.VISIBLE);
            llAddress.setVisibility(View.GONE);
        }
    }


    @OnClick({R.id.cartview_address_click, R.id.ll_address})
    public void chooseAddress(View v) {
        // FLAG 3 is the value AddressActivity receives when it is opened from this screen.
        Intent intent = new Intent().setClass(this, AddressActivity.class);
        intent.putExtra("FLAG", 3);
        startActivity(intent);
    }

    private void addOrderItem() {
        dbUtils = OrderDbUtil.getInstance().getOrderDb(this);
        List<OrderDetailsEntity> list;
        try {
            list = dbUtils.findAll(OrderDetailsEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
            // A read failure is treated like an empty cart, which falls through to the empty
            // layout below.
            list = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            List<Long> startList = new ArrayList<>();
            for (final OrderDetailsEntity pojo : list) {
                String isHavePackingMoney;
                if (pojo.getPackingMoney() > 0) {
                    isHavePackingMoney = "";
                } else {
                    isHavePackingMoney = "";
                }
                // Collected so the delivery window can start at the latest start time of any cart
                // row.
                startList.add(pojo.getStartTime());
                final View orderView = LayoutInflater.from(this).inflate(
                        R.layout.layout_item_order, null);
                final TextView itemTv = (TextView) orderView.findViewById(R.id.goods_name);
                final TextView oldItemTv = (TextView) orderView.findViewById(R.id.tv_top_buy_price_old);
                // The original-price view is drawn struck through, so the unit-price figure
                // appears crossed out beside the retail price.
                oldItemTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                final TextView itemPriceTv = (TextView) orderView.findViewById(R.id.tv_top_buy_price);
                final ImageButton subBtn = (ImageButton) orderView.findViewById(R.id.ibtn_top_sub);
                final TextView numTv = (TextView) orderView.findViewById(R.id.buy_top_num);
                final ImageButton addBtn = (ImageButton) orderView.findViewById(R.id.ibtn_top_add);
                itemTv.setText(pojo.getGoodsName());
                // Line prices include packing per unit; for example number 2, unitPrice 10,
                // retailPrice 8 and packingMoney 1 show 22.0 struck through and 18.0 as the price,
                // since float math is concatenated straight into the text.
                oldItemTv.setText((pojo.getNumber() * (pojo.getUnitPrice() + pojo.getPackingMoney())) +
                        isHavePackingMoney);
                itemPriceTv.setText((pojo.getNumber() * (pojo.getRetailPrice() + pojo.getPackingMoney())) +
                        isHavePackingMoney);
                numTv.setText(pojo.getNumber() + "");
                // Copied to a final local so the anonymous click listeners below can capture it.
                final String finalIsHavePackingMoney = isHavePackingMoney;
                subBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Above one the quantity is decremented and saved; at one the row is
                        // deleted from the database and its view removed instead, so a quantity
                        // never reaches zero in storage.
                        if (pojo.getNumber() > 1) {
                            pojo.setNumber(pojo.getNumber() - 1);
                            // Each listener captures its own pojo, so the entity mutated here is
                            // the same instance that update writes back and that later clicks
                            // read.
                            pojo.setTotal((pojo.getNumber() * (pojo.getRetailPrice() + pojo.getPackingMoney())));
                            try {
                                dbUtils.update(pojo);
                                numTv.setText(pojo.getNumber() + "");
                                oldItemTv.setText((pojo.getNumber() * (pojo.getUnitPrice() + pojo.getPackingMoney())) +
                                        finalIsHavePackingMoney);
                                itemPriceTv.setText((pojo.getNumber() * (pojo.getRetailPrice() + pojo.getPackingMoney())) +
                                        finalIsHavePackingMoney);
                                // A single click changes the sums by one unit only; with
                                // retailPrice 8 and packingMoney 1, total drops by 9 and
                                // totalPrime by unitPrice + 1. The text is refreshed only after
                                // the database update succeeds.
                                total = total - (pojo.getRetailPrice() + pojo.getPackingMoney());
                                tvTotal.setText(total + "");
                                totalPrime = totalPrime - (pojo.getUnitPrice() + pojo.getPackingMoney());
                                tvPrimeCost.setText(totalPrime + "");
                            } catch (DbException e) {
                                e.printStackTrace();
                                LogControl.showD("减菜品操作失败：" + e.toString());
                            }
                        } else {
                            try {
                                dbUtils.delete(pojo);
                                mLayoutAddOrder.removeView(orderView);
                                total = total - (pojo.getRetailPrice() + pojo.getPackingMoney());
                                tvTotal.setText(total + "");
                                totalPrime = totalPrime - (pojo.getUnitPrice() + pojo.getPackingMoney());
                                tvPrimeCost.setText(totalPrime + "");
                                // Removing the last row swaps the list for the empty layout.
                                if (mLayoutAddOrder.getChildCount() == 0) {
                                    llLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                                e.printStackTrace();
                                LogControl.showD("删除菜品操作失败：" + e.toString());
                            }
                        }
                    }
                });

                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pojo.setNumber(pojo.getNumber() + 1);
                        pojo.setTotal((pojo.getNumber() * (pojo.getRetailPrice() + pojo.getPackingMoney())));
                        try {
                            // The database write comes first; if it throws, neither the texts nor
                            // the running sums change.
                            dbUtils.update(pojo);
                            numTv.setText(pojo.getNumber() + "");
                            oldItemTv.setText((pojo.getNumber() * (pojo.getUnitPrice() + pojo.getPackingMoney())) +
                                    finalIsHavePackingMoney);
                            itemPriceTv.setText((pojo.getNumber() * (pojo.getRetailPrice() + pojo.getPackingMoney())) +
                                    finalIsHavePackingMoney);
                            total = total + (pojo.getRetailPrice() + pojo.getPackingMoney());
                            tvTotal.setText(total + "");
                            totalPrime = totalPrime + (pojo.getUnitPrice() + pojo.getPackingMoney());
                            tvPrimeCost.setText(totalPrime + "");
                        } catch (DbException e) {
                            e.printStackTrace();
                            LogControl.showD("加菜品操作失败：" + e.toString());
                        }
                    }
                });
                // Initial sums add each row's full line amount, e.g. 2 * (8 + 1) = 18 to total;
                // later clicks then adjust these values one unit at a time.
                total = total + (pojo.getNumber() * (pojo.getRetailPrice() + pojo.getPackingMoney()));
                totalPrime = totalPrime + (pojo.getNumber() * (pojo.getUnitPrice() + pojo.getPackingMoney()));
                mLayoutAddOrder.addView(orderView);
            }
            tvTotal.setText(total + "");
            tvPrimeCost.setText(totalPrime + "");
            startTime = Collections.max(startList);
            // The end of the delivery window is taken from the first row only, unlike startTime,
            // which is the maximum over all rows.
            endTime = list.get(0).getEndTime();
        } else {
            llLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }


    @OnClick(R.id.ll_dispatching)
    public void dispatchingChoose(View v) {
        Intent intent = new Intent();
        intent.setClass(this, TimeChooseActivity.class);
        intent.putExtra("START", startTime);
        intent.putExtra("END", endTime);
        // Request code 0; onActivityResult below does not check the request code, only the result
        // code.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is treated as a chosen time; hour and minute are zero-padded, so 9
        // and 5 become "09:05".
        if (resultCode == 1) {
            int hour = data.getIntExtra("HOUR", 0);
            int minute = data.getIntExtra("MINUTE", 0);
            String hourStr;
            String minuteStr;
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = hour + "";
            }
            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = minute + "";
            }
            tvDispatching.setText(hourStr + ":" + minuteStr);
        }
    }

    /**
     * Checks in order the address text, the delivery time, then that the cart table still has
     * rows; the first failing check shows its toast and the method returns false.
     */
    private boolean verificationCommit() {
        boolean flag = false;
        // Relies on the address text staying empty until onResume has loaded a default address.
        if (tvUserAddress.getText().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.shop_cart_address_toast), Toast.LENGTH_SHORT)
                    .show();
        } else if (tvDispatching.getText().equals(getResources().
                getString(R.string.shop_cart_nochoose))) {
            Toast.makeText(this, getResources().getString(R.string.shop_cart_time_toast),
                    Toast.LENGTH_SHORT).show();
        } else {
            List<OrderDetailsEntity> list;
            try {
                list = dbUtils.findAll(OrderDetailsEntity.class);
            } catch (DbException e) {
                e.printStackTrace();
                list = new ArrayList<>();
            }
            if (list != null && list.size() > 0) {
                flag = true;
            } else {
                Toast.makeText(this, getResources().getString(R.string.shop_cart_content_toast),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return flag;
    }

    @OnClick(R.id.commit)
    public void commitEven(View v) {
        if (verificationCommit()) {
            // With indeterminate mode set in initView, 50 shows the spinning progress state while
            // the request runs.
            commitBtn.setProgress(50);
            // A valid token posts at once; otherwise a refresh is requested with code 0 and this
            // activity as listener, and onSucess or onFail continues the flow.
            if (VerificationTokenUtils.isValid(util.getTokenEntity(this), util)) {
                commitRequest();
            } else {
                RefreshTokenRequest.getInstance().requestRefresh(0, this,
                        util, util.getTokenEntity(this).getRefresh_token(), this);
            }
        }
    }


    private void commitRequest() {
        List<OrderDetailsEntity> list;
        try {
            // Rows are re-read from the database so quantities changed by the plus/minus buttons
            // are the ones sent.
            list = dbUtils.findAll(OrderDetailsEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        OrderEntity pojo = new OrderEntity();
        pojo.setTotal(totalPrime);
        pojo.setActualPayment(total);
        // Meal checked maps to 0, net to 1, the same mapping initView reads back from the MODE
        // extra.
        pojo.setDistributionMode(rbPayMeal.isChecked() ? 0 : 1);
        util = ((EMeiWeiApplication) getApplication()).util;
        CitysPojo citysPojo = util.getCityShare(this);
        pojo.setCityKitchenId(citysPojo.getCurrentCityKitchenId());
        pojo.setRoomAddressId(addressId);
        pojo.setRemark(etRemarks.getText()+"");
        pojo.setDetails(list);
        // The chosen "HH:mm" text is combined with today's date and seconds ":00", e.g. a 09:05
        // pick becomes today's date followed by 09:05:00, then converted to a timestamp by
        // DateUtils.
        String disTime = DateUtils.getCurrentDate() + " " + tvDispatching.getText() + ":00";
        long disStamps = DateUtils.string2Timestamps(disTime);
        pojo.setDeliveryTime(disStamps);

        // The entity is turned into body parameters and the access token is sent as a Bearer
        // Authorization header.
        RequestParams params = RequestParamsUtil.addBodyParameter(pojo);
        params.addHeader("Authorization", "Bearer " + util.getTokenEntity(this).getAccess_token());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                Constant.HOST + "/api/v1/Order",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogControl.showD(responseInfo.result);
                        BaseResult pojo = JSON.parseObject(responseInfo.result, BaseResult.class);
                        // Result code 0 means the order was accepted; any other code shows the
                        // server's message and marks the button as failed.
                        if (pojo.getResultCode() == 0) {
                            commitBtn.setProgress(CircularProgressButton.COMPLETE);
                            try {
                                // pay() reads the cart rows to build its description, so it has to
                                // run before the table is dropped on the next line.
                                pay();
                                dbUtils.dropTable(OrderDetailsEntity.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            commitBtn.setProgress(CircularProgressButton.ERROR);
                            Toast.makeText(context, pojo.getResultMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network failures only mark the button and log the code and message; no
                        // toast is shown.
                        commitBtn.setProgress(CircularProgressButton.ERROR);
                        LogControl.showD(error.getExceptionCode() + ":" + msg);

                    }
                });

    }

    private void pay() {
        List<OrderDetailsEntity> list;
        try {
            list = dbUtils.findAll(OrderDetailsEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        String body = "";
        String detail = "";
        // One row gives the goods name for both strings; several rows give a body naming the first
        // item and the count, and a detail listing each name with an X and quantity when above
        // one, e.g. A x1 and B x3 give "A，BX3".
        if (list != null && list.size() == 1) {
            body = list.get(0).getGoodsName();
            detail = list.get(0).getGoodsName();
        } else if (list != null && list.size() > 1) {
            body = list.get(0).getGoodsName() + "等" + list.size() + "件商品";
            for (OrderDetailsEntity pojo : list) {
                if (pojo.getNumber() == 1) {
                    detail = detail + pojo.getGoodsName() + "，";
                } else {
                    detail = detail + pojo.getGoodsName() +"X" +pojo.getNumber() + "，";
                }
            }
            // Removes the separator appended after the last item.
            detail = detail.substring(0, detail.length() - 1);
        } else {
            // With no rows a toast is shown, and PayRequest is still called below with empty body
            // and detail.
            Toast.makeText(context, getResources().getString(R.string.do_error), Toast.LENGTH_SHORT).show();
        }
        // Pays the retail-based total, not totalPrime, under request code 0 with this activity
        // receiving the payment callbacks.
        PayRequest.getInstance().pay(0, this, body, detail, total, this);
    }




    /**
     * Called after a successful token refresh; it resumes the submission that commitEven could not
     * send with the old token.
     */
    @Override
    public void onSucess(int requestCode, String result) {
        commitRequest();
    }

    /**
     * Refresh failure ends the attempt in the error state and asks the user to log in again.
     */
    @Override
    public void onFail(int requestCode, String errorMsg) {
        commitBtn.setProgress(CircularProgressButton.ERROR);
        Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * The payment callbacks from here down only show a toast; none of them changes the button
     * state or leaves the screen.
     */
    @Override
    public void onCheckedFail(int requestCode) {
        Toast.makeText(context, "你的手机未绑定过支付宝", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPaySuccess(int requestCode) {
        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPayFail(int requestCode) {
        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPayWaiting(int requestCode) {
        Toast.makeText(context, "等待支付结果确认", Toast.LENGTH_SHORT).show();
    }

}
