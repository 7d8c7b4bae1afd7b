/*
 * Shows the user's order history as a paged list with pull-to-refresh and load-more, and offers
 * reorder, evaluate and detail actions on each order. Every load or reorder goes through
 * verication with one of four request codes. A valid token runs the matching request at once; an
 * expired one is refreshed first, and onSucess replays the same code. getRequest fetches a page
 * relative to an order id and merges it into listAll, which the adapter shares and every branch
 * reads. requestAgain fetches a past order's items, replaces the local order table with them and
 * opens CommitOrderActivity.
 */
package com.galrovel.emeiwei.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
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
import com.galrovel.emeiwei.base.view.RefreshLayout;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.order.adapter.HistoryListAdapter;
import com.galrovel.emeiwei.order.pojo.HisOrderPojo;
import com.galrovel.emeiwei.order.pojo.HisOrdersPojo;
import com.galrovel.emeiwei.order.pojo.OrderAgainPojo;
import com.galrovel.emeiwei.order.pojo.OrderDetailsEntity;
import com.galrovel.emeiwei.order.utils.OrderDbUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 历史订单界面
 */
public class HistoryOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HistoryListAdapter.OnHistoryClickListener, AdapterView.OnItemClickListener, OnRefreshTokenListener {

    /**
     * These request codes travel through verication, the token refresh and the getRequest
     * callback. They decide how each response is merged. AGAIN never reaches getRequest.
     */
    private final int FIRST = 0;
    private final int REFRESH = 1;
    private final int LOADMOR = 2;
    private final int AGAIN=3;
    /**
     * listView
     */
    @ViewInject(R.id.list)
    private ObservableListView listView;
    /**
     * 标题布局
     */
    @ViewInject(R.id.toolbar_layout)
    private LinearLayout toolbarLayout;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 动画布局
     */
    @ViewInject(R.id.layout_progress)
    private LinearLayout layoutPro;
    /**
     * 错误布局
     */
    @ViewInject(R.id.layout_error)
    private LinearLayout errorLayout;
    /**
     * 自定义刷新控件
     */
    @ViewInject(R.id.refresh_layout)
    private RefreshLayout refreshlayout;
    /**
     * 系统ActionBar
     */
    ActionBar actionBar;
    /**
     * Android系统偏好设置
     */
    SharePreferenceUtil util;
    /**
     * ListView的适配器
     */
    HistoryListAdapter adapter;
    /**
     * 订单的总的集合
     */
    LinkedList<HisOrderPojo> listAll=new LinkedList<>();
    /**
     * 请求条数
     */
    private int pageSize=10;
    /**
     * 点击位置
     */
    private int clickPositon=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar=getSupportActionBar();
        setContentView(R.layout.activity_historyorder);
        ViewUtils.inject(this);
        setTitle(ViewType.LISTVIEW, listView, toolbarLayout, getResources().getString(R.string.history_order));
        init();
    }

    /**
     * 成员变量以及控件的初始化
     */
    private void init() {
        context=this;
        util=((EMeiWeiApplication)getApplication()).util;
        refreshlayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        refreshlayout.setOnRefreshListener(this);
        refreshlayout.setOnLoadListener(this);
        listView.setScrollViewCallbacks(this);
        listView.setOnItemClickListener(this);
        // The adapter is given listAll itself. Changes to the list appear once
        // notifyDataSetChanged is called.
        adapter=new HistoryListAdapter(context,listAll,this);
        listView.setAdapter(adapter);
    }

    /**
     * 重新回到Activity的时候的回调方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs a FIRST load on every return to the screen, so the list is fetched again from
        // currentId 0 and its contents are replaced.
        verication(util.getTokenEntity(context),FIRST);
    }

    @Override
    public void onLoad() {//加载更多
        // Load-more needs the last order's id, so it is ignored while the list is empty.
        if(listAll.size()>0) {
            verication(util.getTokenEntity(context),LOADMOR);
        }
    }

    @Override
    public void onRefresh() {//下拉刷新
        // Refresh needs the first order's id. With an empty list the spinner is just stopped.
        if(listAll.size()>0){
            verication(util.getTokenEntity(context),REFRESH);
        } else {
            refreshlayout.setRefreshing(false);
        }
    }

    /**
     * 鉴定token是否过期
     *
     * @param token
     */
    private void verication(TokenEntity token,int requestCode) {
        // With no stored token none of the branches run and no request is made.
        if(token!=null) {
            if (VerificationTokenUtils.isValid(token, util)) {
                switch (requestCode) {
                    case FIRST:
                        getRequest(FIRST, 0, false,pageSize);
                        break;
                    case REFRESH:
                        // REFRESH asks for orders on the "up" side of the first item's id, while
                        // LOADMOR asks from the last item's id with isUp false.
                        getRequest(REFRESH,listAll.get(0).getOrderId(),true,pageSize);
                        break;
                    case LOADMOR:
                        getRequest(LOADMOR,listAll.get(listAll.size() - 1).getOrderId(),false,pageSize);
                        break;
                    case AGAIN:
                        // Uses the position stored by onClick just before this call.
                        requestAgain(listAll.get(clickPositon).getOrderId());
                        break;
                }
            } else {
                // The request code goes to the refresh so onSucess or onFail can resume or fail
                // that same action.
                RefreshTokenRequest.getInstance().requestRefresh(requestCode, this, util
                        , token.getRefresh_token(), this);
            }
        }
    }


    /**
     * token成功回调方法
     */
    @Override
    public void onSucess(int requestCode, String result) {
        // Same branches as the valid-token case in verication. It reads listAll as it stands when
        // the refresh completes.
        switch (requestCode) {
            case FIRST:
                getRequest(FIRST, 0, false,pageSize);
                break;
            case REFRESH:
                getRequest(REFRESH,listAll.get(0).getOrderId(),true,pageSize);
                break;
            case LOADMOR:
                getRequest(LOADMOR,listAll.get(listAll.size() - 1).getOrderId(),false,pageSize);
                break;
            case AGAIN:
                requestAgain(listAll.get(clickPositon).getOrderId());
                break;
        }
    }

    /**
     * token失败回调方法
     */
    @Override
    public void onFail(int requestCode, String errorMsg) {
        // For AGAIN the code is not FIRST, so loadFailed only resets the spinners and progress.
        Toast.makeText(context,getResources().getString(R.string.refresh_token_error),Toast.LENGTH_SHORT).show();
        loadFailed(requestCode);
    }

    /** A failed load ends the progress and both spinners; a failed first load shows the error layout. */
    private void loadFailed(int requestCode) {
        // Both refresh states are reset whichever one was active, and the error layout is shown
        // only when the initial load failed.
        layoutPro.setVisibility(View.GONE);
        refreshlayout.setRefreshing(false);
        refreshlayout.setLoading(false);
        if (requestCode == FIRST) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取历史订单数据
     * @param requestCode
     * @param currentId
     * @param isUp
     * @param pageSize
     */
    private void getRequest(final int requestCode,int currentId,boolean isUp,int pageSize) {
        RequestParams params = new RequestParams();
        //获取用户上下文信息
        TokenEntity token = util.getTokenEntity(context);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token.getAccess_token());
        }
        //当前订单的ID
        params.addQueryStringParameter("currentId", "" + currentId);
        //是否向上加载查询
        params.addQueryStringParameter("isUp", "" + isUp);
        //每页条数
        params.addQueryStringParameter("pageSize", "" + pageSize);
        HttpUtils http = new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(5000L);
        //发送网络请求
        http.send(HttpRequest.HttpMethod.GET, Constant.HOST + "/api/v1/Order/OrderList?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                HisOrdersPojo pojo = JSON.parseObject(responseInfo.result, HisOrdersPojo.class);
                // Hidden on every parsed response, before the result code is checked.
                layoutPro.setVisibility(View.GONE);
                if (pojo != null &&pojo.getResultCode() == 0) {
                    List<HisOrderPojo> list = pojo.getOrders();
                    if (list != null && list.size() > 0) {
                        switch (requestCode) {
                            case FIRST:
                                listView.setVisibility(View.VISIBLE);
                                // FIRST clears before adding, so each reload on resume replaces
                                // the list and does not duplicate it.
                                listAll.clear();
                                listAll.addAll(list);
                                break;
                            case REFRESH:
                                // The returned page is inserted at the front in its own order:
                                // with [A, B] loaded and [X, Y] returned, the list becomes [X, Y,
                                // A, B].
                                listAll.addAll(0, list);
                                refreshlayout.setRefreshing(false);
                                break;
                            case LOADMOR:
                                listAll.addAll(list);
                                refreshlayout.setLoading(false);
                                break;
                        }
                        adapter.notifyDataSetChanged();
                    } else if (list != null && list.size() == 0) {
                        if (requestCode == REFRESH) {
                            refreshlayout.setRefreshing(false);
                        }
                        if (requestCode == LOADMOR) {
                            refreshlayout.setLoading(false);
                        }
                        if (requestCode == FIRST) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (requestCode == REFRESH) {
                            refreshlayout.setRefreshing(false);
                        }
                        if (requestCode == LOADMOR) {
                            refreshlayout.setLoading(false);
                        }
                        if (requestCode == FIRST) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (pojo != null&&pojo.getResultCode() != 0) {
                    // A non-zero result code shows the server's message, and only a FIRST request
                    // changes the layout.
                    Toast.makeText(context, pojo.getResultMessage(), Toast.LENGTH_SHORT).show();
                    if (requestCode == FIRST) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A body that does not parse into HisOrdersPojo gives a generic error toast.
                    Toast.makeText(context, getResources().getString(R.string.do_error), Toast.LENGTH_SHORT).show();
                    if (requestCode == FIRST) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogControl.showD(error.getExceptionCode() + ":" + msg);
                loadFailed(requestCode);
            }
        });
    }

    /**
     * 历史订单界面ListView自定义控件回调方法
     * @param position 位置
     * @param flag 标记
     */
    @Override
    public void onClick(int position, int flag) {
        // The flag comes from the adapter. AGAIN remembers the row and goes through the token
        // check, while ENVALUTE opens the order state screen directly.
        switch (flag) {
            case HistoryListAdapter.AGAIN:
                clickPositon=position;
                verication(util.getTokenEntity(context),AGAIN);
                break;
            case HistoryListAdapter.ENVALUTE:
                Intent intent=new Intent(context, OrderStateActivity.class);
                // The order id is passed as a String under "KEY".
                intent.putExtra("KEY",""+listAll.get(position).getOrderId());
                startActivity(intent);
                break;
        }
    }

    /**
     * 再来一单网络请求
     * @param orderId
     */
    public void requestAgain(int orderId) {
        RequestParams params = new RequestParams();
        //获取用户上下文信息
        TokenEntity token = util.getTokenEntity(context);
        if (token != null) {
            params.addHeader("Authorization", "Bearer " + token.getAccess_token());
        }
        params.addQueryStringParameter("orderId", "" + orderId);
        HttpUtils http = new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(5000L);
        http.send(HttpRequest.HttpMethod.GET, Constant.HOST + "/api/v1/Order/OrderAgain?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                OrderAgainPojo pojo = JSON.parseObject(responseInfo.result, OrderAgainPojo.class);
                // Navigation happens only when the result code is 0 and the order has items. Any
                // other outcome shows a message and stays on this screen.
                if (pojo != null) {
                    if (pojo.getResultCode() == 0) {
                        List<OrderDetailsEntity> list = pojo.getOrderAgain().getDetails();
                        if (list != null && list.size() > 0) {
                            try {
                                // Dropping the table before saveAll replaces any locally stored
                                // order items with this order's items. CommitOrderActivity is then
                                // opened with FLAG 6 and the order's distribution mode.
                                OrderDbUtil.getInstance().getOrderDb(context).dropTable(OrderDetailsEntity.class);
                                OrderDbUtil.getInstance().getOrderDb(context).saveAll(list);
                                startActivity(new Intent().setClass(context, CommitOrderActivity.class).
                                        putExtra("FLAG", 6).putExtra("MODE",pojo.getOrderAgain().getDistributionMode()));
                            } catch (DbException e) {
                                // If the database step throws, the stack trace is printed and no
                                // screen is opened.
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, pojo.getResultMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, pojo.getResultMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.do_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure here is only logged; the user sees no message.
                LogControl.showD(error.getExceptionCode() + ":" + msg);
            }
        });
    }

    /**
     * 点击条目事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(context,OrderDetailActivity.class);
        // The list position is one ahead of the listAll index, so position 1 opens the first order
        // in listAll.
        intent.putExtra("KEY",""+listAll.get(position - 1).getOrderId());
        startActivity(intent);
    }
}
