/*
 * Shows the signed-in member's delivery addresses and lets the user add, edit, delete or default
 * one. Every server call goes through send, which attaches a bearer header from the stored token,
 * first refreshing it through RefreshTokenRequest when VerificationTokenUtils rejects it. Change
 * requests end in reloadCallBack, which on resultCode 0 calls load. load refills the shared list,
 * refreshes the adapter and rewrites the user's address database. The add/edit dialog gets its
 * area from GetAddressActivity through onActivityResult, which writes into areaId and the current
 * formView.
 */
package com.galrovel.emeiwei.address.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.address.adapter.AddressAdapter;
import com.galrovel.emeiwei.address.pojo.AddressEntity;
import com.galrovel.emeiwei.address.pojo.AddressPojo;
import com.galrovel.emeiwei.address.pojo.Area;
import com.galrovel.emeiwei.address.pojo.FlagEnum;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseSwipeBackActivity;
import com.galrovel.emeiwei.base.http.OnRefreshTokenListener;
import com.galrovel.emeiwei.base.http.RefreshTokenRequest;
import com.galrovel.emeiwei.base.pojo.BaseResult;
import com.galrovel.emeiwei.base.utils.AddressDbUtil;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.utils.VerificationTokenUtils;
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.TokenEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址：列表（服务器数据，同时存入本地地址库），设为默认、修改、删除、新增
 */
public class AddressActivity extends BaseSwipeBackActivity implements AddressAdapter.OnChooseLintener {

    /**
     * Null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.address_list)
    private ListView listView;

    /**
     * Application-wide preference store; send reads the current token from it on every call.
     */
    private SharePreferenceUtil util;
    /**
     * Its name selects the per-user database file that load rewrites.
     */
    private MemberLogin member;
    /**
     * Handed to the adapter once. load clears and refills this same instance and then notifies the
     * adapter, and onChoose indexes it by list position.
     */
    private List<AddressEntity> list = new ArrayList<AddressEntity>();
    private AddressAdapter adapter;
    /**
     * The "FLAG" extra, 0 when absent; only the value 3 changes behaviour, through the item click
     * handler.
     */
    private int flag;
    /**
     * While true, a successful load finishes the activity. reloadCallBack sets it false on any
     * failed change, so a later reload does not close the screen.
     */
    private boolean finishAfterLoad = false;

    /* 表单 */
    private View formView;
    /**
     * The area the form will send; 0 means none is chosen and blocks saving.
     */
    private int areaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.address_title));
        util = ((EMeiWeiApplication) getApplication()).util;
        member = util.getMemberLogin(this);
        flag = getIntent().getIntExtra("FLAG", 0);
        // Both are needed, because send reads the token and load reads the member's name. Without
        // them the activity closes before the adapter or any request is set up.
        if (member == null || util.getTokenEntity(this) == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        adapter = new AddressAdapter(this, list, this);
        listView.setAdapter(adapter);
        // 从购物车进来(FLAG 3)时，点一条地址即设为默认并返回
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reset on every click, so for any flag but 3 the address still becomes the
                // default and the screen stays open.
                finishAfterLoad = flag == 3;
                onChoose(position, FlagEnum.DEFAULT);
            }
        });
        load();
    }

    /*----------带令牌发送，令牌过期先刷新---------*/
    private void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                      final RequestCallBack<String> callBack) {
        TokenEntity token = util.getTokenEntity(this);
        // The header goes into the caller's params, so each request here is built with its own
        // RequestParams.
        if (VerificationTokenUtils.isValid(token, util)) {
            params.addHeader("Authorization", "Bearer " + token.getAccess_token());
            new HttpUtils().send(method, url, params, callBack);
            return;
        }
        // The token was rejected: trade its refresh token for a new one and send only after that
        // succeeds.
        RefreshTokenRequest.getInstance().requestRefresh(0, this, util, token.getRefresh_token(),
                new OnRefreshTokenListener() {
                    @Override
                    public void onSucess(int requestCode, String result) {
                        // Re-read from util because RefreshTokenRequest saves the new token before
                        // calling onSucess; the local token still holds the old one.
                        params.addHeader("Authorization", "Bearer " + util.getTokenEntity(AddressActivity.this).getAccess_token());
                        new HttpUtils().send(method, url, params, callBack);
                    }

                    @Override
                    public void onFail(int requestCode, String errorMsg) {
                        // On this path callBack gets neither onSuccess nor onFailure, so
                        // finishAfterLoad keeps whatever the click set.
                        Toast.makeText(AddressActivity.this, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /*----------加载地址列表，存入本地地址库---------*/
    private void load() {
        send(HttpRequest.HttpMethod.GET, Constant.ROOM_ADDRESS, new RequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AddressPojo pojo = JSON.parseObject(responseInfo.result, AddressPojo.class);
                // A nonzero code or a missing list leaves the shown list and the database as they
                // were.
                if (pojo.getResultCode() != 0 || pojo.getRoomAddressList() == null) {
                    Toast.makeText(AddressActivity.this, pojo.getResultMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Refilled in place rather than replaced, since the adapter was given this
                // instance.
                list.clear();
                list.addAll(pojo.getRoomAddressList());
                adapter.notifyDataSetChanged();
                try {
                    // The database mirrors the last good server list: every row is deleted, then
                    // the new ones are saved. A database error is only logged, and the screen
                    // already shows the new list.
                    DbUtils db = AddressDbUtil.getInstance().getAddressDb(AddressActivity.this, member.getName());
                    db.deleteAll(AddressEntity.class);
                    db.saveAll(list);
                } catch (Exception e) {
                    LogControl.showD("保存地址失败：" + e.toString());
                }
                // Runs after both the list and the database are updated, so a flag-3 pick returns
                // with the new default already stored locally.
                if (finishAfterLoad) {
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                failed(error, msg);
            }
        });
    }

    /** 修改、删除、默认的结果都是 BaseResult，成功后重新加载 */
    private RequestCallBack<String> reloadCallBack() {
        // A new callback is built per request; it serves default, delete, add and edit alike.
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseResult result = JSON.parseObject(responseInfo.result, BaseResult.class);
                if (result.getResultCode() == 0) {
                    // finishAfterLoad is left as set, so a flag-3 pick closes the screen after
                    // this reload.
                    load();
                } else {
                    finishAfterLoad = false;
                    Toast.makeText(AddressActivity.this, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                finishAfterLoad = false;
                failed(error, msg);
            }
        };
    }

    private void failed(HttpException error, String msg) {
        LogControl.showD("error------>" + error.toString() + "\n" + msg);
        // Example: exception code 401 gives the expired-login toast, and 404 gives the network
        // toast.
        Toast.makeText(this, error.getExceptionCode() == 401 ? "登录已过期，请重新登录" : "网络请求错误，请检查网络",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChoose(int position, FlagEnum flagEnum) {
        // position indexes list directly, so it must match the list's current contents.
        AddressEntity entity = list.get(position);
        switch (flagEnum) {
            case DEFAULT:
                // Example: id 12 fills the template to the Default path ending in "?id=12".
                send(HttpRequest.HttpMethod.PUT, String.format(Constant.ROOM_ADDRESS_DEFAULT, entity.getId()),
                        new RequestParams(), reloadCallBack());
                break;
            case DELETE:
                // The id goes in the query string; the body is empty.
                send(HttpRequest.HttpMethod.DELETE, Constant.ROOM_ADDRESS + "?id=" + entity.getId(),
                        new RequestParams(), reloadCallBack());
                break;
            case UPDATE:
                // No request is sent here; the PUT comes from the dialog's save button.
                showForm(entity);
                break;
        }
    }

    @OnClick(R.id.add_address)
    public void addAddress(View v) {
        // A null entity puts the form in add mode: empty fields, the add title, and a POST on
        // save.
        showForm(null);
    }

    /*----------新增/修改表单---------*/
    private void showForm(final AddressEntity entity) {
        // A new view is made per dialog. formView always points to the latest one, so
        // onActivityResult fills the open form.
        formView = LayoutInflater.from(this).inflate(R.layout.dialog_address_edit, null);
        final EditText name = (EditText) formView.findViewById(R.id.edit_name);
        final EditText phone = (EditText) formView.findViewById(R.id.edit_phone);
        final EditText detail = (EditText) formView.findViewById(R.id.edit_detail);
        final RadioButton female = (RadioButton) formView.findViewById(R.id.edit_female);
        final RadioButton male = (RadioButton) formView.findViewById(R.id.edit_male);
        TextView area = (TextView) formView.findViewById(R.id.edit_area);
        // Reset so add mode starts with no area; edit mode then takes the entity's.
        areaId = 0;
        if (entity != null) {
            name.setText(entity.getName());
            phone.setText(entity.getPhone());
            detail.setText(entity.getAddressLast());
            // Sex is stored as a radio button's label text. Only the female button is set here, so
            // any other value just leaves female unchecked.
            female.setChecked(female.getText().toString().equals(entity.getSex()));
            areaId = entity.getAreaId();
            area.setText(entity.getAddressFirst());
        }
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked on return; onActivityResult matches on result code
                // 1 instead.
                startActivityForResult(new Intent(AddressActivity.this, GetAddressActivity.class), 1);
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(entity == null ? R.string.address_add : R.string.address_edit)
                .setView(formView)
                .setPositiveButton(R.string.address_save, null)
                .setNegativeButton(R.string.address_cancel, null)
                .show();
        // 自己处理保存按钮，填写不全时不关闭对话框
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the area, so a form missing both shows the fill-in message first.
                if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(phone.getText())
                        || TextUtils.isEmpty(detail.getText())) {
                    Toast.makeText(AddressActivity.this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (areaId == 0) {
                    Toast.makeText(AddressActivity.this, "请选择区域", Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("name", name.getText().toString());
                // Sends the chosen button's label text, the same text edit mode compares against.
                params.addBodyParameter("sex", (female.isChecked() ? female : male).getText().toString());
                params.addBodyParameter("phone", phone.getText().toString());
                params.addBodyParameter("areaId", String.valueOf(areaId));
                params.addBodyParameter("addressLast", detail.getText().toString());
                // A null entity means add (POST); otherwise it is a PUT with the address id in the
                // query string.
                if (entity == null) {
                    send(HttpRequest.HttpMethod.POST, Constant.ROOM_ADDRESS, params, reloadCallBack());
                } else {
                    send(HttpRequest.HttpMethod.PUT, Constant.ROOM_ADDRESS + "?id=" + entity.getId(), params,
                            reloadCallBack());
                }
                // The dialog closes at once; the outcome arrives later in reloadCallBack as a
                // toast or a reload.
                dialog.dismiss();
            }
        });
    }

    /*----------选择区域返回(结果码 1，"KEY" = Area)---------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on result code only. formView is null if no form was opened in this activity
        // instance.
        if (resultCode == 1 && data != null && formView != null) {
            Area area = (Area) data.getSerializableExtra("KEY");
            // Replaces areaId even when editing, so the save sends the newly chosen area.
            areaId = area.getId();
            ((TextView) formView.findViewById(R.id.edit_area)).setText(area.getAreaName());
        }
    }
}
