/*
 * Shows the menu of one goods type for the selected city kitchen as a swipe-to-refresh list and
 * forwards its scroll events to the host activity. onAttach takes the goods type from the
 * arguments and the listener from the activity; onCreateView injects views and wires the adapter;
 * onResume compares the kitchen id saved in the application's preferences with the last one loaded
 * and fetches again only when it changed. getDatas refills the list shared with MenuAdapter in
 * place, and a pull to refresh repeats the same request.
 */
package com.galrovel.emeiwei.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.main.action.ObservableScrollViewListener;
import com.galrovel.emeiwei.main.activity.MainActivity;
import com.galrovel.emeiwei.main.adapter.MenuAdapter;
import com.galrovel.emeiwei.main.pojo.CitysPojo;
import com.galrovel.emeiwei.main.pojo.Food;
import com.galrovel.emeiwei.main.pojo.Foods;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements
		ObservableScrollViewCallbacks {

	public static final String TAG = MenuFragment.class.getSimpleName();

	/**
	 * These fields are set by ViewUtils.inject in onCreateView and are null before it runs.
	 */
	@ViewInject(R.id.list)
	private ObservableListView listView;
	@ViewInject(R.id.menu_swipe_container)
	private SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.layout_progress)
	private RelativeLayout progressLayout;
	
	private Context context;
	private MenuAdapter adapter;
	// 具体的数据要依据前个fragment
	private List<Food> mDatas = new ArrayList<Food>();
	/**
	 * Kitchen id of the last request; since it starts at 0, the first onResume fetches only when
	 * the saved kitchen id is non-zero.
	 */
	private int kitchenId=0;
	private SharePreferenceUtil util;
	// 依据上个fragment传递的value来对应
	String value;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		// The goods type is read only when arguments were supplied; the host listener always.
		if (null != bundle) {
			value = bundle.getString("dataValue");
		}
		try {
			// Instantiate the ObservableScrollViewListener so we can send
			// events to the host
			observableScrollViewListener = (ObservableScrollViewListener) activity;
		} catch (Exception e) {
			// The activity doesn't implement the interface, throw
			// exception
			LogControl.showD(activity.toString()
					+ "must implement ObservableScrollViewListener");
			throw new ClassCastException(activity.toString()
					+ "must implement ObservableScrollViewListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.fragment_menu, container, false);
		// Injection must come before init, which uses listView and swipeRefreshLayout at once.
		ViewUtils.inject(this, rootView);
		init();
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Requires the host to be MainActivity; a null result means no city choice is saved, and
		// then nothing is fetched.
		CitysPojo citysPojo = ((EMeiWeiApplication)((MainActivity)getActivity()).getApplication()).util.getCityShare(getActivity());
		if( null!=citysPojo)
		{//当更换厨房时，获取数据
			if(kitchenId !=((EMeiWeiApplication)((MainActivity)getActivity()).getApplication()).util.getCityShare(getActivity()).getCurrentCityKitchenId()){
				// The new id is stored before fetching, so later resumes with the same kitchen do
				// not request again, whatever that request's outcome.
				kitchenId=((EMeiWeiApplication)((MainActivity)getActivity()).getApplication()).util.getCityShare(getActivity()).getCurrentCityKitchenId();
				getDatas();
			}
		}
	}

	private void init() {
		context = getActivity();
		util = ((EMeiWeiApplication)((MainActivity)getActivity()).getApplication()).util;
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_green_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Both headers are added before setAdapter, which older platform versions require; they
		// sit above the first food row and do not shift the positions the adapter receives.
		View paddingTopView = inflater.inflate(R.layout.padding_toolbar,
				listView, false);
		listView.addHeaderView(paddingTopView);

		View paddingTabView = inflater.inflate(R.layout.padding_tab, listView,
				false);
		listView.addHeaderView(paddingTabView);

		// mDatas is passed by reference, so getDatas updates the adapter by changing this list
		// rather than replacing it.
		adapter = new MenuAdapter(context, mDatas);

		listView.setAdapter(adapter);
		listView.setScrollViewCallbacks(this);

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getDatas();

					}
				});

	}

	private void getDatas() {

		// Example: kitchen 3 and value "2" give /api/v1/GoodsInfo?cityKitchenID=3&goodsType=2 on
		// Constant.HOST.
		String geturl = Constant.HOST + "/api/v1/GoodsInfo?cityKitchenID=" + kitchenId + "&goodsType=" + value;
		// 10000 is the connection timeout in milliseconds; the cache expiry lets xUtils answer an
		// identical GET from its cache within 5000 ms.
		HttpUtils http = new HttpUtils(10000);
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpRequest.HttpMethod.GET, geturl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// fastjson maps the body onto Foods; a null result leaves the list, progress view
				// and refresh indicator as they were.
				Foods foods = JSON.parseObject(responseInfo.result,
						Foods.class);
				if(foods!=null){
					// A non-zero resultCode is toasted and stops the refresh indicator. The list and
					// the progress view stay as they were.
					if (foods.getResultCode() != 0) {
						Toast.makeText(context, foods.getResultMessage(),
								Toast.LENGTH_SHORT).show();
						swipeRefreshLayout.setRefreshing(false);
					} else {
						if (mDatas == null) {
							mDatas = new ArrayList<Food>();
						}
						// Clearing and refilling the same list keeps the adapter's reference
						// valid, and the new rows fully replace the old ones.
						mDatas.clear();
						mDatas.addAll(foods.getGoodsInfoOutlines());
						adapter.notifyDataSetChanged();
						// 获取数据成功，隐藏进度条
						progressLayout.setVisibility(View.GONE);
						swipeRefreshLayout.setVisibility(View.VISIBLE);
						// 完成刷新
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures are logged and toasted, and the list keeps its previous contents; it is
				// shown, without the progress view, so that a pull can load it again.
				LogControl.showD(msg + error.toString());
				Toast.makeText(context, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
				progressLayout.setVisibility(View.GONE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Set in onAttach; each scroll callback below goes to it, so it must be set before the list
	 * scrolls.
	 */
	ObservableScrollViewListener observableScrollViewListener;

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		observableScrollViewListener.onScrollChanged(scrollY, firstScroll,
				dragging);
	}

	@Override
	public void onDownMotionEvent() {
		observableScrollViewListener.onDownMotionEvent();
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Only the up or cancel event also passes the list view along with the scroll state.
		observableScrollViewListener
				.onUpOrCancelMotionEvent(scrollState, listView);
	}
}
