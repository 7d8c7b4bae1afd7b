/*
 * Builds the evaluation form for one order and posts it to the order evaluation endpoint. The form
 * has a delivery rating with a text box and a delivery time, plus one rating row for each order
 * item. initView reads the order and its id from the intent, fills in the delivery time and
 * inflates the item rows. A tap on commit goes through verication: a valid token goes straight to
 * commitRequest, and an expired one is refreshed first, with onSucess or onFail deciding the
 * outcome. commitRequest reads each row back by its index id and gathers everything into one
 * OrderEvaluationPojo. The result of the post is shown on the commit button.
 */
package com.galrovel.emeiwei.order.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseActivity;
import com.galrovel.emeiwei.base.http.OnRefreshTokenListener;
import com.galrovel.emeiwei.base.http.RefreshTokenRequest;
import com.galrovel.emeiwei.base.pojo.BaseResult;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.RequestParamsUtil;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.utils.VerificationTokenUtils;
import com.galrovel.emeiwei.base.utils.ViewType;
import com.galrovel.emeiwei.base.view.circular.CircularProgressButton;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.order.action.EvaluateAction;
import com.galrovel.emeiwei.order.pojo.GoodsEvaluationsPojo;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.pojo.OrderDetailsPojo;
import com.galrovel.emeiwei.order.pojo.OrderEvaluationPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交评价
 */
public class EvaluateActivity extends BaseActivity implements OnRefreshTokenListener {

    /**
     * 标题布局
     */
    @ViewInject(R.id.toolbar_layout)
    private LinearLayout toolbarLayout;

    /**
     * 配送满意度评价
     */
    @ViewInject(R.id.dis_layout)
    LinearLayout dislayout;
    /**
     * 商品评价
     */
    @ViewInject(R.id.goods_layout)
    LinearLayout goodsLayout;
    /**
     * 商品评价详情
     */
    @ViewInject(R.id.goods_parent)
    LinearLayout goodsParent;
    /**
     * 配送满意度详情
     */
    @ViewInject(R.id.tv_dis_detail)
    EditText detailEt;
    /**
     * 配送满意度星级
     */
    @ViewInject(R.id.rb_evalute_dis)
    RatingBar disRb;
    /**
     * 配送满意度描述
     */
    @ViewInject(R.id.tv_evalute_dis)
    TextView describe;
    /**
     * 配送时间
     */
    @ViewInject(R.id.tv_evalute_time)
    TextView sendTimeTv;
    /**
     * 修改配送时间
     */
    @ViewInject(R.id.tv_evalute_modify)
    TextView modifyTv;
    /**
     * 提交评论按钮
     */
    @ViewInject(R.id.commit_btn)
    CircularProgressButton commitBtn;
    /**
     * 自定义ScrollView
     */
    @ViewInject(R.id.content_layout)
    ObservableScrollView scrollView;
    /**
     * Set in initView and used to inflate item rows, build the time picker and read the stored
     * token.
     */
    Context context;
    SharePreferenceUtil util;
    //星级对应的描述文字
    EvaluateAction action = new EvaluateAction();
    //订单id
    String orderId = "";
    //订单详情Pojo
    OrderDetailsPojo pojo;
    //配送满意度评价时间
    private int hourOfDay;
    /**
     * hourOfDay and minute start from the order's sent time and seed the time picker. If parsing
     * fails they keep their earlier values, which are 0 on first creation, so the picker opens at
     * 0:00.
     */
    private int minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Must run after setContentView so the @ViewInject fields and the @OnClick handler are
        // bound before initView uses them.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        setTitle(ViewType.SCROLLVIEW, scrollView, toolbarLayout, getResources().getString(R.string.evaluate_add));
        context = this;
        util = ((EMeiWeiApplication) getApplication()).util;
        //获取订单详情
        pojo = (OrderDetailsPojo) getIntent().getSerializableExtra("KEY");
        // The order id arrives as a String, and commitRequest parses it to an int.
        orderId = getIntent().getStringExtra("ORDERID");
        // Lets the in-between value set on commit (50) show as ongoing progress instead of a real
        // percentage.
        commitBtn.setIndeterminateProgressMode(true);
        //配送满意度
        TextView disEvaTv=(TextView)dislayout.findViewById(R.id.item_title);
        disEvaTv.setText(getResources().getString(R.string.evaluate_dis_eva));
        //商品评价
        TextView goodsEvaTv=(TextView)goodsLayout.findViewById(R.id.item_title);
        goodsEvaTv.setText(getResources().getString(R.string.evaluate_goods_eva));
        /**
         * 配送满意度
         * 配送时间
         */
        String timeStr="";
        // Hour, minute and display text all come from the same sent time. Any exception, such as a
        // null order, shows the error string instead of a time.
        try {
            hourOfDay = Integer.parseInt(DateUtils.t2SH(pojo.getOrder().getSentTime()));
            minute = Integer.parseInt(DateUtils.t2SM(pojo.getOrder().getSentTime()));
            timeStr=DateUtils.t2SHM(pojo.getOrder().getSentTime());
        } catch (Exception e) {
            e.printStackTrace();
            timeStr=getResources().getString(R.string.get_error);
        }
        sendTimeTv.setText(timeStr);
        // The float rating is rounded before action.dispatch looks up its description, so 3.5
        // stars becomes 4 and 2.4 becomes 2.
        disRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                describe.setText(action.dispatch(Math.round(rating)));
            }
        });
        // Unlike the time parsing above, this line is outside the try. The "KEY" extra must
        // therefore carry an order with a non-null getOrder().
        List<OrderDetailsEntity> list = pojo.getOrder().getDetails();
        if (list != null && list.size() > 0) {
            creatEvaluateDetail(list);
        }
    }

    private void creatEvaluateDetail(List<OrderDetailsEntity> list) {
        // The counter starts at 0, so row k gets view id k. commitRequest finds each row with
        // findViewById(k), so rows must be added in list order.
        int id = 0;
        for (final OrderDetailsEntity detailPojo : list) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_evaluate_goods, null);
            view.setId(id++);
            //商品名称
            TextView goodsName = (TextView) view.findViewById(R.id.evaluate_goods_name);
            goodsName.setText(detailPojo.getGoodsName());
            //获取评分
            RatingBar evaluateRb = (RatingBar) view.findViewById(R.id.rb_evalute_goods);
            //获取满意度描述
            final TextView evaluateTv = (TextView) view.findViewById(R.id.tv_evalute_goods);
            evaluateRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    evaluateTv.setText(action.dispatch(Math.round(rating)));
                }
            });
            goodsParent.addView(view);
        }
    }

    /**
     * xUtils binds both view ids to this handler during ViewUtils.inject.
     */
    @OnClick({R.id.tv_evalute_modify, R.id.commit_btn})
    private void onClickEven(View v) {
        switch (v.getId()) {
            case R.id.tv_evalute_modify:
                // The picker opens at the stored hour and minute in 24-hour mode.
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // No zero padding is added, so 9 and 5 display as "9:5". commitRequest
                        // later reads this same text to build the delivery timestamp.
                        sendTimeTv.setText(hourOfDay + ":" + minute);
                        // Qualified with EvaluateActivity.this because the parameters shadow the
                        // fields. Storing the choice makes the next picker open at it.
                        EvaluateActivity.this.hourOfDay = hourOfDay;
                        EvaluateActivity.this.minute = minute;
                    }
                }, hourOfDay, minute, true);
                timePickerDialog.show();
                break;
            case R.id.commit_btn:
                // Puts the button into its progress state before the token check and network work
                // begin.
                commitBtn.setProgress(50);
                verication(util.getTokenEntity(context));
                break;
        }
    }

    /**
     * 鉴定token是否过期
     *
     * @param token
     */
    private void verication(TokenEntity token) {
        // With no stored token, nothing is sent and the button goes straight to the error state.
        if(token!=null) {
            if (VerificationTokenUtils.isValid(token, util)) {
                List<OrderDetailsEntity> list=pojo.getOrder().getDetails();
                if (list != null && list.size() > 0) {
                    commitRequest(list);
                } else {
                    commitBtn.setProgress(CircularProgressButton.ERROR);
                }
            } else {
                // Request code 0 is passed, but onSucess ignores the code: a successful refresh
                // always leads to the same list check and commitRequest.
                RefreshTokenRequest.getInstance().requestRefresh(0, this, util
                        , token.getRefresh_token(), this);
            }
        } else {
            commitBtn.setProgress(CircularProgressButton.ERROR);
        }
    }
    /**
     * 提交评论网络请求
     * @param list
     */
    public void commitRequest(List<OrderDetailsEntity> list) {
        //商品评价集合
        List<GoodsEvaluationsPojo> pojoList = new ArrayList<>();
        // Index i matches the view id given to the i-th row in creatEvaluateDetail, so list item i
        // is paired with row i.
        for(int i = 0 ; i < list.size() ; i++) {
            GoodsEvaluationsPojo gPojo=new GoodsEvaluationsPojo();
            gPojo.setGoodsInfoId(list.get(i).getGoodsInfoId());
            View view=findViewById(i);
            //商品评价星级
            RatingBar goodsRb =(RatingBar) view.findViewById(R.id.rb_evalute_goods);
            gPojo.setGoodsEvaluationIndex(Math.round(goodsRb.getRating()));
            //商品评价详情
            TextView goodsDetailTv=(TextView)view.findViewById(R.id.et_evaluate);
            // Appending "" turns the CharSequence into a String.
            gPojo.setGooodsEvaluation(goodsDetailTv.getText()+"");
            pojoList.add(gPojo);
        }
        //提交配送满意度信息
        String timeStr="";
        OrderEvaluationPojo oPojo = new OrderEvaluationPojo();
        // A null or non-numeric order id makes parseInt throw, and the id is then sent as 0.
        try {
            oPojo.setOrderId(Integer.parseInt(orderId));
        } catch (Exception e) {
            oPojo.setOrderId(0);
        }
        oPojo.setEvaluation(detailEt.getText() + "");
        oPojo.setEvluationIndex(Math.round(disRb.getRating()));
        // The date part comes from the order's sent time, or from today's date if that fails. The
        // shown time and ":00" are appended, so "14:30" becomes "<date> 14:30:00" before
        // conversion to a timestamp.
        try {
            timeStr = DateUtils.t2SYMD(pojo.getOrder().getSentTime());
        } catch (Exception e) {
            e.printStackTrace();
            timeStr=DateUtils.getCurrentDate();
        }
        timeStr = timeStr + " " +sendTimeTv.getText()+":00";
        long timeStamps= DateUtils.string2Timestamps(timeStr);
        oPojo.setDeliveryTime(timeStamps);
        oPojo.setGoodsEvaluations(pojoList);
        // The whole evaluation, including the nested item list, becomes body parameters of the
        // POST.
        RequestParams params = RequestParamsUtil.addBodyParameter(oPojo);
        //获取用户上下文信息
        TokenEntity token = util.getTokenEntity(context);
        // The Authorization header is added only when a token is stored.
        if(token != null) {
            params.addHeader("Authorization","Bearer "+token.getAccess_token());
        }
        // 10-second connection timeout; cached responses expire after 5000 ms.
        HttpUtils http=new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(5000L);
        http.send(HttpRequest.HttpMethod.POST, Constant.HOST + "/api/v1/Order/Evaluation", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogControl.showD("提交评价-------->"+responseInfo.result);
                BaseResult result = JSON.parseObject(responseInfo.result, BaseResult.class);
                // Result code 0 marks the button complete and makes it unclickable, so the same
                // evaluation cannot be sent twice from this screen. A non-zero code shows the
                // server's message on the button. An unparseable body shows a plain error.
                if (result != null && result.getResultCode() == 0) {
                    commitBtn.setProgress(CircularProgressButton.COMPLETE);
                    commitBtn.setClickable(false);
                } else if (result != null && result.getResultCode() != 0) {
                    commitBtn.setErrorText(result.getResultMessage());
                    commitBtn.setProgress(CircularProgressButton.ERROR);
                } else {
                    commitBtn.setProgress(CircularProgressButton.ERROR);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogControl.showD(error.getExceptionCode()+":"+msg);
                commitBtn.setProgress(CircularProgressButton.ERROR);
            }
        });
    }

    /**
     * token成功回调方法
     */
    @Override
    public void onSucess(int requestCode, String result) {
        // Runs after a successful token refresh and repeats the list check from verication's
        // valid-token branch.
        List<OrderDetailsEntity> list = pojo.getOrder().getDetails();
        if (list != null && list.size() > 0) {
            commitRequest(list);
        } else {
            commitBtn.setProgress(CircularProgressButton.ERROR);
        }
    }

    /**
     * token失败回调方法
     */
    @Override
    public void onFail(int requestCode, String errorMsg) {
        // A failed token refresh only sets the button to error; nothing is sent.
        commitBtn.setProgress(CircularProgressButton.ERROR);
    }
}
