/*
 * Shows the status history of one order, whose id arrives as the "KEY" intent extra, in an
 * animated list. On creation the stored token is checked; a valid token triggers the GET at once,
 * and an expired one is refreshed first, with onSucess resuming the request. The response's
 * operate infos are appended to listAll, the same list the adapter was built with, so
 * notifyDataSetChanged is enough to show them.
 */
package com.galrovel.emeiwei.order.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseActivity;
import com.galrovel.emeiwei.base.http.OnRefreshTokenListener;
import com.galrovel.emeiwei.base.http.RefreshTokenRequest;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.utils.VerificationTokenUtils;
import com.galrovel.emeiwei.base.utils.ViewType;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.order.adapter.OrderStateAdapter;
import com.galrovel.emeiwei.order.pojo.OrderStatePojo;
import com.galrovel.emeiwei.order.pojo.OrderStatesPojo;

import java.util.ArrayList;
import java.util.List;

public class OrderStateActivity extends BaseActivity implements
		OnRefreshTokenListener {

	@ViewInject(R.id.list)
	ObservableListView	listView;
	// 进度
	@ViewInject(R.id.layout_progress)
	private LinearLayout	layoutPro;
	// 加载失败
	@ViewInject(R.id.layout_error)
	private LinearLayout	errorLayout;

	SharePreferenceUtil			util;
	/**
	 * The only request code here, passed through the token refresh and back into onSucess.
	 */
	private final int			GETSTATE	= 0;

	/**
	 * Backing list owned by this activity and shared with the adapter; rows are added by appending
	 * to it, never by replacing it.
	 */
	List<OrderStatePojo>		listAll		= new ArrayList<OrderStatePojo>();
	OrderStateAdapter			adapter;
	Context						context;
	@ViewInject(R.id.toolbar_layout)
	private LinearLayout		toolbarLayout;

	private String				orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderstate);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {

		setTitle(ViewType.LISTVIEW, listView, toolbarLayout, getResources()
				.getString(R.string.order_state));
		context = this;
		util = ((EMeiWeiApplication) getApplication()).util;
		orderId = getIntent().getStringExtra("KEY");
		adapter = new OrderStateAdapter(context, listAll);
		listView.setAdapter(adapter);
		
		// The layout animation is set before any data arrives, so rows animate when the list first
		// lays them out.
		listView.setLayoutAnimation(getListAnim());

		// With no stored token nothing is sent, and the progress layout stays as the layout file
		// sets it.
		verication(util.getTokenEntity(context), GETSTATE);

	}

	private void verication(TokenEntity token, int requestCode) {
		if (token != null) {
			// 判断是否过期
			if (VerificationTokenUtils.isValid(token, util)) {
				switch (requestCode) {
				case GETSTATE:
					getRequest();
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

	@Override
	public void onSucess(int requestCode, String result) {
		// 刷新token后操作
		switch (requestCode) {
		case GETSTATE:
			getRequest();
			break;
		default:
			break;
		}

	}

	@Override
	public void onFail(int requestCode, String errorMsg) {
		// Any refresh failure ends the loading state and shows the error layout, since this screen
		// has only one request.
		layoutPro.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 订单状态请求
	 */
	private void getRequest() {
		RequestParams params = new RequestParams();
		TokenEntity tokenEntity = util.getTokenEntity(context);
		if (tokenEntity != null) {
			params.addHeader("Authorization",
					"Bearer " + tokenEntity.getAccess_token());
		}

		params.addQueryStringParameter("orderId", "" + orderId);
		// 10000 ms connection timeout; the GET response may be served from xUtils' cache for 5000
		// ms.
		HttpUtils http = new HttpUtils(10000);
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpRequest.HttpMethod.GET, Constant.HOST + "/api/v1/Order/States?",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogControl.showD("订单状态-------->" + responseInfo.result);

						OrderStatesPojo pojo = JSON.parseObject(
								responseInfo.result, OrderStatesPojo.class);
						// Progress is hidden before the result is inspected, so every parsed
						// response, good or bad, ends the loading state.
						layoutPro.setVisibility(View.GONE);
						if (pojo != null && pojo.getResultCode() == 0) {
							// 填充数据，刷新页面
							List<OrderStatePojo> list = pojo
									.getOrderOperateInfos();
							if (list != null) {
								listAll.addAll(list);
								adapter.notifyDataSetChanged();
							}

						} else if (pojo != null && pojo.getResultCode() > 0) {
							Toast.makeText(context, pojo.getResultMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									getResources().getString(R.string.do_error),
									Toast.LENGTH_SHORT).show();
						}
						// The list is shown in every branch of a received response, even when
						// nothing was added, so it may appear empty.
						listView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogControl.showD(error.getExceptionCode() + ":" + msg);
						layoutPro.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 列表动画加载器
	 */
	private LayoutAnimationController getListAnim() {
		// Passing true makes both child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		// Animation alpha
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		// Animation translate
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// The translate moves each row from one full parent height below its place up to its own
		// position, while the alpha fades it in over 300 ms.
		animation.setDuration(500);
		set.addAnimation(animation);
		
		// A delay of 0.5 staggers rows by half the set's longest child duration: 0.5 × 500 ms
		// gives 250 ms, so rows start at 0, 250 and 500 ms.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;

	}

}
