/*
 * Shows one dish, fetched by the "id" extra of the launching Intent, and lets the user put it in
 * the local cart or go on to checkout. onCreate binds the views and calls getDetail, whose GET
 * callback fills the screen and stores the parsed DetailEntity in detail. addCart depends on that
 * field: until a good answer arrives it only shows a toast, and afterwards it inserts or
 * increments the dish's row in the OrderDbUtil database. goCart opens CommitOrderActivity when the
 * user is logged in and LoginActivity when not.
 */
package com.galrovel.emeiwei.menudetail.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseSwipeBackActivity;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.login.activity.LoginActivity;
import com.galrovel.emeiwei.menudetail.pojo.DetailEntity;
import com.galrovel.emeiwei.menudetail.pojo.DetailPojo;
import com.galrovel.emeiwei.order.activity.CommitOrderActivity;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.utils.OrderDbUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

/**
 * 菜品详情：显示一个菜品，加入购物车（本地订单表）
 */
public class MenuDetailsActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.detail_image)
    private ImageView image;
    @ViewInject(R.id.detail_name)
    private TextView name;
    @ViewInject(R.id.detail_intro)
    private TextView intro;
    @ViewInject(R.id.detail_price_now)
    private TextView priceNow;
    @ViewInject(R.id.detail_price_former)
    private TextView priceFormer;
    @ViewInject(R.id.detail_stock)
    private TextView stock;

    /**
     * Set only by a successful getDetail answer. It stays null after a failure, so addCart never
     * writes a row without it.
     */
    private DetailEntity detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_details);
        // Must follow setContentView so that the @ViewInject fields and @OnClick handlers bind to
        // the inflated layout. Before this call the view fields are null.
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.detail_title));
        // Draws the former price with a line through it.
        priceFormer.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // A missing "id" extra falls back to 0, which is still sent as the dish id.
        getDetail(getIntent().getIntExtra("id", 0));
    }

    private void getDetail(int id) {
        new HttpUtils().send(HttpRequest.HttpMethod.GET, String.format(Constant.GOODS_DETAIL, id),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DetailPojo pojo = JSON.parseObject(responseInfo.result, DetailPojo.class);
                        // Three kinds of answer end here and leave detail null: a body that parses
                        // to null, a nonzero resultCode, or a missing goodsInfo. Only the first
                        // shows the fixed text; the other two show the server's resultMessage.
                        if (pojo == null || pojo.getResultCode() != 0 || pojo.getGoodsInfo() == null) {
                            Toast.makeText(MenuDetailsActivity.this, pojo == null ? "获取菜品失败" : pojo.getResultMessage(),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        detail = pojo.getGoodsInfo();
                        // One decimal place with DecimalFormat's default half-even rounding. 12
                        // shows as "￥12.0", 12.5 as "￥12.5", and 12.25 as "￥12.2".
                        DecimalFormat df = new DecimalFormat("0.0");
                        name.setText(detail.getGoodsName());
                        intro.setText(detail.getIntroduction());
                        priceNow.setText("￥" + df.format(detail.getRetailPrice()));
                        priceFormer.setText("￥" + df.format(detail.getPrimeCost()));
                        // surPlusNumber is already a String and goes in as it is, so "5" gives "剩余
                        // 5 份".
                        stock.setText("剩余 " + detail.getSurPlusNumber() + " 份");
                        ImageLoader.getInstance().displayImage(
                                Constant.HOST + "/api/v1/Image?imageName=" + detail.getIndexImage(), image);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure only logs and toasts. detail keeps its old value, so
                        // on a first load addCart goes on refusing.
                        LogControl.showD("detail error------>" + msg);
                        Toast.makeText(MenuDetailsActivity.this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /*----------加入购物车，已有则数量加一---------*/
    @OnClick(R.id.add_cart)
    public void addCart(View v) {
        // Covers both the time before the detail answer arrives and a failed request.
        if (detail == null) {
            Toast.makeText(this, "菜品信息加载中", Toast.LENGTH_SHORT).show();
            return;
        }
        DbUtils db = OrderDbUtil.getInstance().getOrderDb(this);
        try {
            // One cart row per dish: rows are found by goodsInfoId, so a second add raises the
            // count instead of adding a row.
            OrderDetailsEntity line = db.findFirst(Selector.from(OrderDetailsEntity.class)
                    .where("goodsInfoId", "=", detail.getId()));
            if (line == null) {
                line = new OrderDetailsEntity();
                line.setGoodsInfoId(detail.getId());
                line.setGoodsName(detail.getGoodsName());
                line.setNumber(1);
                // unitPrice takes the former price and retailPrice the current one. The totals
                // below are built from retailPrice only.
                line.setUnitPrice(detail.getPrimeCost());
                line.setRetailPrice(detail.getRetailPrice());
                line.setPackingMoney(detail.getPackingMoney());
                line.setStartTime(detail.getStartTime());
                line.setEndTime(detail.getEndTime());
                // On the first add the total is one serving: retailPrice 12.0 + packingMoney 1.0 =
                // 13.0.
                line.setTotal(line.getRetailPrice() + line.getPackingMoney());
                db.save(line);
            } else {
                line.setNumber(line.getNumber() + 1);
                // The total is recomputed from the prices stored in the row, not from the freshly
                // loaded detail. After a third add it is 3 × (12.0 + 1.0) = 39.0.
                line.setTotal(line.getNumber() * (line.getRetailPrice() + line.getPackingMoney()));
                db.update(line);
            }
            Toast.makeText(this, "已加入购物车", Toast.LENGTH_SHORT).show();
        } catch (DbException e) {
            // Errors from the lookup, the save and the update all land here. The user sees a
            // failure toast instead of the success toast.
            LogControl.showD("加入购物车失败：" + e.toString());
            Toast.makeText(this, "加入购物车失败", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.go_cart)
    public void goCart(View v) {
        if (((EMeiWeiApplication) getApplication()).util.isLogin(this)) {
            startActivity(new Intent(this, CommitOrderActivity.class));
        } else {
            // When the user is not logged in, LoginActivity opens with the extra FLAG set to 1
            // instead of the order screen.
            startActivity(new Intent(this, LoginActivity.class).putExtra("FLAG", 1));
        }
    }
}
