/*
 * Password login screen. A click posts the username and password to the token endpoint, stores the
 * token with the time it was received, then fetches the member with that token and stores it
 * before setting login_state. Only after both requests succeed does the activity finish, using the
 * FLAG integer extra as its result code (0 when absent). Either failure shows a toast that
 * separates HTTP 400 from other errors. The mobile-login and registration screens are started for
 * a result, and on return this screen also closes if they left a logged-in member stored.
 */
package com.galrovel.emeiwei.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseSwipeBackActivity;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.login.pojo.UserLoginResult;

/**
 * 账号密码登录；成功后以启动时给的 FLAG 作为结果返回
 */
public class LoginActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.login_username)
    private EditText name;
    @ViewInject(R.id.login_pwd)
    private EditText pwd;

    private HttpUtils http = new HttpUtils();
    /**
     * Taken from the application in onCreate; the click handlers and callbacks all rely on it
     * being set.
     */
    private SharePreferenceUtil util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.title_login));
        util = ((EMeiWeiApplication) getApplication()).util;
    }

    @OnClick(R.id.login_btn)
    public void login(View v) {
        // Empty fields stop here with a toast, so no request is sent.
        if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(pwd.getText())) {
            Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", Constant.CLIENT_ID);
        params.addBodyParameter("client_secret", Constant.CLIENT_SECRET);
        params.addBodyParameter("username", name.getText().toString());
        params.addBodyParameter("password", pwd.getText().toString());
        params.addBodyParameter("type", "1");
        http.send(HttpRequest.HttpMethod.POST, Constant.TOKEN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // refresh_time is the start point from which VerificationTokenUtils counts
                // expires_in, so it is saved together with the new token.
                util.setString("refresh_time", DateUtils.getCurrentTime());
                util.setTokenEntity(LoginActivity.this, JSON.parseObject(responseInfo.result, TokenEntity.class));
                // The member request reads the token back from preferences, so it has to run after
                // setTokenEntity.
                getUserLoginInfo();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showError(error, msg);
            }
        });
    }

    /*----------获取登录用户的信息---------*/
    private void getUserLoginInfo() {
        TokenEntity token = util.getTokenEntity(this);
        RequestParams params = new RequestParams();
        // The member endpoint is called with the token just received, sent as a Bearer header.
        params.addHeader("Authorization", "Bearer " + token.getAccess_token());
        http.send(HttpRequest.HttpMethod.GET, Constant.GET_USER_LOGIN_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UserLoginResult result = JSON.parseObject(responseInfo.result, UserLoginResult.class);
                MemberLogin member = result.getMemberLogin();
                util.setMemberLogin(LoginActivity.this, member);
                // login_state is set only after the token and the member are stored, so isLogin
                // cannot turn true partway through this flow.
                util.setBoolen("login_state", true);
                util.setString("headUrl", member.getHeadImage());
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // The caller's FLAG extra becomes the result code, 0 when it was not given, so the
                // caller can tell which action asked for login.
                setResult(getIntent().getIntExtra("FLAG", 0));
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showError(error, msg);
            }
        });
    }

    private void showError(HttpException error, String msg) {
        // HTTP 400 is shown as a wrong username or password; any other code, from either request,
        // gets the network message.
        if (error.getExceptionCode() == 400) {
            Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
        }
        LogControl.showD("error------>" + error.toString() + "\n" + msg);
    }

    @OnClick(R.id.to_mobile_login)
    public void toMobileLogin(View v) {
        // Both child screens use request code 1; onActivityResult ignores the code and looks only
        // at stored state.
        startActivityForResult(new Intent(this, MobileLogin.class), 1);
    }

    @OnClick(R.id.to_regist)
    public void toRegist(View v) {
        startActivityForResult(new Intent(this, RegistActivity.class), 1);
    }

    /*----------从手机登录或注册回来时，已登录则一并关闭---------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks stored state rather than resultCode, so a login finished on the other screen
        // closes this one whatever that screen returned; the token is not checked here.
        if (util.getBoolean("login_state", false) && util.getMemberLogin(this) != null) {
            setResult(getIntent().getIntExtra("FLAG", 0));
            finish();
        }
    }
}
