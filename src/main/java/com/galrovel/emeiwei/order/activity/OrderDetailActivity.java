/*
 * Shows the details of one order, whose id arrives as the "KEY" intent extra, and lets the user
 * cancel or evaluate it. Each request first passes through verication: with a valid stored token
 * it runs at once, otherwise RefreshTokenRequest refreshes the token and calls onSucess back with
 * the same request code to resume. The loaded pojo is kept in a field, rendered by setContent and
 * later handed to EvaluateActivity. Cancelling sends a PUT for the same order id and shows the
 * outcome through the cancel button's progress states.
 */
package com.galrovel.emeiwei.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.utils.VerificationTokenUtils;
import com.galrovel.emeiwei.base.utils.ViewType;
import com.galrovel.emeiwei.base.view.circular.CircularProgressButton;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.order.action.DispatchAction;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.pojo.OrderDetailsPojo;

import java.util.List;

public class OrderDetailActivity extends BaseActivity implements
		OnRefreshTokenListener {
	@ViewInject(R.id.detail_parent)
	LinearLayout			detailParent;
	@ViewInject(R.id.content_layout)
	ObservableScrollView	scrollView;
	// 进度
	@ViewInject(R.id.layout_progress)
	LinearLayout	rlProgress;
	// 加载失败
	@ViewInject(R.id.layout_error)
	LinearLayout	errLayout;
	// 状态信息
	@ViewInject(R.id.state_layout)
	RelativeLayout	stateParent;
	// 配送信息
	@ViewInject(R.id.dis_layout)
	LinearLayout	llDis;
	// 商品详细
	@ViewInject(R.id.detail_layout)
	LinearLayout	llDetail;
	// 其他信息
	@ViewInject(R.id.other_layout)
	LinearLayout	llOther;

	// 地址
	@ViewInject(R.id.address)
	TextView		addressTv;
	// 配送时间
	@ViewInject(R.id.dis_time)
	TextView		disTimeTv;
	// 配送方式
	@ViewInject(R.id.dis_style)
	TextView		disStyleTv;
	// 订单号
	@ViewInject(R.id.order_num)
	TextView		orderNumTv;
	// 总额
	@ViewInject(R.id.retail_price)
	TextView		unitTotalTv;
	// 折扣
	@ViewInject(R.id.favorable)
	TextView		favorableTv;
	// 实付金额
	@ViewInject(R.id.retail_total)
	TextView		retailTotalTv;
	// 订单备注
	@ViewInject(R.id.remark)
	TextView		remarkTv;

	// 取消
	@ViewInject(R.id.cancle)
	CircularProgressButton			cacleBtn;
	// 退货
	@ViewInject(R.id.refund)
	CircularProgressButton			refundBtn;
	// 评价
	@ViewInject(R.id.evaluate)
	Button			evaluateBtn;

	Context			context;
	SharePreferenceUtil		util;
	OrderDetailsPojo		pojo;
	DispatchAction			dispatchAction;
	/**
	 * Request codes passed through the token refresh and back into onSucess or onFail, so the
	 * callback knows whether to reload the order or cancel it.
	 */
	private final int		GET		= 0;
	private final int		CHARGEBACK	= 1;
	private String			orderId	= "";
	@ViewInject(R.id.toolbar_layout)
	private LinearLayout			toolbarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		setTitle(ViewType.SCROLLVIEW, scrollView, toolbarLayout,
				getResources().getString(R.string.order_detail));
		// Shared preference helper taken from the application; it supplies the stored token for
		// every request here.
		util = ((EMeiWeiApplication) getApplication()).util;
		context = this;
		// 获取orderID
		orderId = getIntent().getStringExtra("KEY");
		dispatchAction = new DispatchAction();

		// When no token is stored, verication sends nothing, so the progress layout stays as the
		// layout file sets it.
		verication(util.getTokenEntity(context), GET);

		// Indeterminate mode makes the setProgress(50) call in cancleOrder show a spinning
		// indicator rather than a half-filled arc.
		cacleBtn.setIndeterminateProgressMode(true);
		refundBtn.setIndeterminateProgressMode(true);
	}
	
	@OnClick({ R.id.cancle, R.id.evaluate })
	public void onClickEven(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			verication(util.getTokenEntity(context), CHARGEBACK);
			break;
		case R.id.evaluate:
			Intent intent = new Intent(context, EvaluateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("KEY", pojo);
			intent.putExtras(bundle);
			intent.putExtra("ORDERID", orderId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Dispatches to the request named by requestCode when the token is still valid. An expired
	 * token is refreshed first, with this activity as both context and listener, so the request
	 * resumes in onSucess.
	 */
	private void verication(TokenEntity token, int requestCode) {
		if (token != null) {
			// 判断是否过期
			if (VerificationTokenUtils.isValid(token, util)) {
				switch (requestCode) {
				case GET:
					getRequest();
					break;
					
				case CHARGEBACK:
					cancleOrder();
					break;
				default:
					break;
				}
			} else {
				// 刷新token
				RefreshTokenRequest
						.getInstance()
						.requestRefresh(requestCode, this, util,
								token.getRefresh_token(), this);
			}
		}
	}

	/**
	 * Called after a successful token refresh; reruns whichever request was waiting, picked by the
	 * code given to requestRefresh.
	 */
	@Override
	public void onSucess(int requestCode, String result) {
		// 刷新token后操作
		switch (requestCode) {
		case GET:
			getRequest();
			break;
			
		case CHARGEBACK:
			cancleOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * Only a failed refresh for the initial load swaps the progress view for the error layout; a
	 * failed refresh before cancelling leaves the screen unchanged.
	 */
	@Override
	public void onFail(int requestCode, String errorMsg) {
		if (requestCode == GET) {
			rlProgress.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取订单信息
	 */
	private void getRequest() {
		RequestParams params = new RequestParams();
		// The token is read again here because a refresh may have replaced the one checked in
		// verication.
		TokenEntity tokenEntity = util.getTokenEntity(context);
		if (tokenEntity != null) {
			params.addHeader("Authorization",
					"Bearer " + tokenEntity.getAccess_token());
		}
		params.addQueryStringParameter("orderId", "" + orderId);
		// 10000 ms connection timeout; responses to this GET may be served from xUtils' cache for
		// 5000 ms.
		HttpUtils http = new HttpUtils(10000);
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpRequest.HttpMethod.GET, Constant.HOST + "/api/v1/Order?", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						rlProgress.setVisibility(View.GONE);
						pojo = JSON.parseObject(responseInfo.result,
								OrderDetailsPojo.class);
						// A result code of 0 means success. A nonzero code shows the server's
						// message, and an unparsable or empty body shows the generic error string.
						if (pojo != null && pojo.getResultCode() == 0) {
							scrollView.setVisibility(View.VISIBLE);
							setContent(pojo);
						} else if (pojo != null && pojo.getResultCode() != 0) {
							errLayout.setVisibility(View.VISIBLE);
							Toast.makeText(context, pojo.getResultMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							errLayout.setVisibility(View.VISIBLE);
							Toast.makeText(
									context,
									getResources().getString(R.string.do_error),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogControl.showD(error.getExceptionCode() + ":" + msg);
						rlProgress.setVisibility(View.GONE);
						errLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	// 数据填充
	@SuppressWarnings("deprecation")
	private void setContent(OrderDetailsPojo pojo) {
		// 订单状态
		switch (pojo.getOrder().getPaymentStatusCode()) {
		// The payment status code picks the action button: 0 shows cancel, 3 and 8 show refund,
		// and 5 shows evaluate. Other codes show none. Buttons are only made visible here, never
		// hidden.
		case 0:
			cacleBtn.setVisibility(View.VISIBLE);
			break;
		case 3:
			refundBtn.setVisibility(View.VISIBLE);
			break;
		case 5:
			evaluateBtn.setVisibility(View.VISIBLE);
			break;
		case 8:
			refundBtn.setVisibility(View.VISIBLE);
			break;
		}
		// 状态
		ImageView imageView = (ImageView) stateParent
				.findViewById(R.id.state_icon);
		// The icon is chosen by DispatchAction from the same status code that picked the buttons.
		imageView.setBackgroundResource(dispatchAction.dispatchId(
				pojo.getOrder().getPaymentStatusCode(), true));

		TextView tv = (TextView) stateParent.findViewById(R.id.state_tv);
		tv.setText(pojo.getOrder().getPaymentStatus());

		// 时间显示
		String time;
		// If the status time cannot be formatted, the get_error string is shown in its place
		// instead of failing the whole page.
		try {
			time = DateUtils.t2SHM(pojo.getOrder().getStatusTime());
		} catch (Exception e) {
			e.printStackTrace();
			time = getResources().getString(R.string.get_error);
		}
		TextView timeTv = (TextView) stateParent.findViewById(R.id.time_tv);
		timeTv.setText(time);

		// 配送信息
		TextView title1 = (TextView) llDis.findViewById(R.id.item_title);
		title1.setText(getResources().getString(R.string.order_detail_dis_info));

		// 产品明细
		TextView title2 = (TextView) llDetail.findViewById(R.id.item_title);
		title2.setText(getResources().getString(
				R.string.order_detail_order_info));

		// 总额
		unitTotalTv.setText(pojo.getOrder().getTotal() + "");
		// 折扣
		float fa = pojo.getOrder().getTotal() - pojo.getOrder().getActualPayment();
		// The discount is derived rather than read: a total of 50.0 and an actual payment of 42.5
		// display 7.5.
		favorableTv.setText(fa + "");
		// 实付金额
		retailTotalTv.setText(pojo.getOrder().getActualPayment() + "");

		// 其他信息
		TextView title3 = (TextView) llOther.findViewById(R.id.item_title);
		title3.setText(getResources().getString(
				R.string.order_detail_other_info));

		orderNumTv.setText(pojo.getOrder().getOrderNumber());
		// 订单生成时间
		String disTimeStr;
		try {
			// This view shows the order's creation time formatted with date and time. A formatting
			// failure falls back to get_error, as for the status time.
			disTimeStr = DateUtils.t2sYMDHM(pojo.getOrder().getAddTime());
		} catch (Exception e) {
			e.printStackTrace();
			disTimeStr = getResources().getString(R.string.get_error);
		}
		disTimeTv.setText(disTimeStr);
		// 地址
		addressTv.setText(pojo.getOrder().getAddressFirst()
				+ pojo.getOrder().getAddressLast());
		// 配送方式
		disStyleTv.setText((pojo.getOrder().getDistributionMode() == 0) ? "自取"
				: "配送");
		// 订单备注
		remarkTv.setText(pojo.getOrder().getRemark());

		// 商品详情列表
		List<OrderDetailsEntity> list = pojo.getOrder().getDetails();
		// Item rows are built only when the order has at least one detail entry; a null or empty
		// list leaves the product section with just its title.
		if (list != null && list.size() > 0) {
			creatOrderDetail(list);
		}

	}

	// 订单列表
	private void creatOrderDetail(List<OrderDetailsEntity> list) {
		// Inflates one row per ordered item and appends it to detailParent, after whatever that
		// layout already holds.
		for (OrderDetailsEntity pojo : list) {
			View parent = LayoutInflater.from(context).inflate(
					R.layout.item_orderdetail_food, null);
			// 商品名称
			TextView nameTv = (TextView) parent.findViewById(R.id.food_name);
			nameTv.setText(pojo.getGoodsName());
			// 数量
			TextView numTv = (TextView) parent.findViewById(R.id.food_num);
			numTv.setText(pojo.getNumber() + "");
			// 零售价
			TextView retailTv = (TextView) parent
					.findViewById(R.id.retail_price);
			retailTv.setText(pojo.getRetailPrice() + "");
			// 包装款
			TextView packPriceTv = (TextView) parent
					.findViewById(R.id.packing_price);
			packPriceTv.setText(pojo.getPackingMoney() + "");
			// 包装费总额
			TextView packTotalTv = (TextView) parent
					.findViewById(R.id.packing_total);
			// The packing total is the per-item packing money times the quantity, for example 1.5
			// × 3 = 4.5.
			packTotalTv.setText(pojo.getPackingMoney() * pojo.getNumber() + "");

			RelativeLayout packLayout = (RelativeLayout) parent
					.findViewById(R.id.packing_layout);
			// 判断包装费
			if (pojo.getPackingMoney() == 0) {
				// Items with zero packing money hide the whole packing row rather than showing
				// zeros.
				packLayout.setVisibility(View.GONE);
			}

			detailParent.addView(parent);
		}
	}

	// 取消请求
	public void cancleOrder() {
		// Starts the button's spinner before the request is sent. The outcome later replaces it
		// with COMPLETE or ERROR.
		cacleBtn.setProgress(50);
		RequestParams params = new RequestParams();
		TokenEntity tokenEntity = util.getTokenEntity(context);
		if (tokenEntity != null) {
			params.addHeader("Authorization",
					"Bearer " + tokenEntity.getAccess_token());
		}
		params.addQueryStringParameter("orderId", "" + orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.PUT, Constant.HOST + "/api/v1/Order?", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseResult baseResult = JSON.parseObject(
								responseInfo.result, BaseResult.class);
						// On success the button stays in its completed state and stops taking
						// clicks, so the same cancellation is not sent twice.
						if (baseResult != null && baseResult.getResultCode() == 0) {
							cacleBtn.setProgress(CircularProgressButton.COMPLETE);
							cacleBtn.setClickable(false);
						} else if (baseResult != null
								&& baseResult.getResultCode() != 0) {
							// A server-side refusal puts the server's message on the button as its
							// error text.
							cacleBtn.setErrorText(baseResult.getResultMessage());
							cacleBtn.setProgress(CircularProgressButton.ERROR);
						} else {
							cacleBtn.setProgress(CircularProgressButton.ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogControl.showD(error.getExceptionCode() + ":" + msg);
						cacleBtn.setProgress(CircularProgressButton.ERROR);
					}
				});
	}

}
