/*
 * Shows the areas served by the current city kitchen and returns the one the user taps to the
 * calling screen. onCreate loads the layout, injects the list view, takes the preferences helper
 * from the application object and then calls init, which binds the adapter to the shared areaList
 * and starts the request. getAddress reads the stored city kitchen id and sends a GET request. On
 * success the JSON is parsed into Areas and, when the result code is 0, copied into areaList.
 * onItemClick sends the chosen Area back under "KEY" with result code 1 and closes the screen.
 */
package com.galrovel.emeiwei.address.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.address.adapter.AreaAdapter;
import com.galrovel.emeiwei.address.pojo.Area;
import com.galrovel.emeiwei.address.pojo.Areas;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseSwipeBackActivity;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.main.pojo.CitysPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区
 */
public class GetAddressActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {

    Context context;
    @ViewInject(R.id.area_listview)
    private ListView listView;
    private SharePreferenceUtil util;
    /**
     * The adapter is built over this same list instance, so it must be changed in place and never
     * reassigned, or the list view keeps showing the old list.
     */
    List<Area> areaList = new ArrayList<Area>();
    AreaAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getaddress);
        // Fills the @ViewInject fields such as listView; it has to run after setContentView and
        // before init touches listView.
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.choose_address));

        // The helper is created in EMeiWeiApplication.onCreate, which runs before any activity.
        util = ((EMeiWeiApplication) getApplication()).util;
        context = this;
        init();
    }

    private void init() {
        adapter = new AreaAdapter(context, areaList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getAddress();
    }

    /**
     * 加载数据
     */
    public void getAddress() {
        CitysPojo pojo = util.getCityShare(context);
        int citykitchenId = pojo.getCurrentCityKitchenId();
        String url = Constant.HOST + "/api/v1/CityKitchen?cityKitchenId=" + citykitchenId;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogControl.showD("result-------->" + responseInfo.result);
                Areas areas = JSON.parseObject(responseInfo.result, Areas.class);
                // A result code of 0 means success; any other value shows the server's message and
                // leaves the current rows as they are.
                if (areas.getResultCode() != 0) {
                    Toast.makeText(context, areas.getResultMessage(), Toast.LENGTH_SHORT).show();
                } else {

                    // Clearing and refilling keeps the list reference the adapter holds, so
                    // notifyDataSetChanged redraws the new rows.
                    areaList.clear();
                    areaList.addAll(areas.getAreaInfoList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only shows a toast; areaList keeps whatever it held before.
                Toast.makeText(context, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 给上一页返回选择的地区
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The position indexes areaList directly, which matches the row order because the adapter
        // draws that same list.
        bundle.putSerializable("KEY", areaList.get(position));
        intent.putExtras(bundle);
        // The caller reads the chosen Area from the extras under "KEY" when the result code is 1.
        setResult(1, intent);
        finish();
    }
}
