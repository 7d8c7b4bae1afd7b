/*
 * Runs a phone-number login screen: the user enters a mobile number, asks for an SMS code, then
 * logs in with the number and that code. The code request posts the encrypted number to the Sms
 * endpoint. On result code 0 it keeps the response in valicodeResult and starts a 60-second
 * countdown that disables the request button. Login asks the TOKEN endpoint for a password-grant
 * token, adding the kept response message as data when there is one, and stores the token and
 * refresh time. It then fetches the user profile with that token, stores the member, marks
 * login_state true, saves the head image URL and closes the screen.
 */
package com.galrovel.emeiwei.login.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.galrovel.emeiwei.base.pojo.BaseResult;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.TextViewUtils;
import com.galrovel.emeiwei.base.utils.Valication;
import com.galrovel.emeiwei.login.action.LoginAction;
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.login.pojo.UserLoginResult;

public class MobileLogin extends BaseSwipeBackActivity {

    @ViewInject(R.id.mobile_login_username)
    private EditText name;
    @ViewInject(R.id.mobile_login_pwd)
    private EditText pwd;
    @ViewInject(R.id.mobile_tv)
    private TextView mobile_tv;
    @ViewInject(R.id.btn_login_valicode)
    private Button button;
    /**
     * Last successful SMS response; it stays null until a code request returns result code 0, so a
     * login before that sends no data parameter.
     */
    private BaseResult valicodeResult;
    /**
     * Active countdown; it is replaced after each successful code request and cancelled in
     * onDestroy.
     */
    private DownTimer timer;

    private LoginAction action = new LoginAction();

    /**
     * One HttpUtils instance is shared by all three requests in this class.
     */
    private HttpUtils http = new HttpUtils();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobie_login);
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.login));

        // Builds the notice text with a clickable span through TextViewUtils; tapping the span
        // only shows a toast.
        mobile_tv.setText(TextViewUtils.getInstance()
                .getClickableSpan("温馨提示:未注册易美味账号的手机号,登录时将自动注册易美味账号,且代表您已同意《易美味用户协议》",
                        39, new TextViewUtils.JumpInto() {
                            @Override
                            public void action() {
                                Toast.makeText(MobileLogin.this, "手机快捷登录公约", Toast.LENGTH_LONG).show();
                            }
                        }));
        mobile_tv.setTextSize(15);
        // Without LinkMovementMethod the clickable span in the TextView would not react to taps.
        mobile_tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @OnClick(R.id.btn_login_login)
    public void btnlogin(View view) {

        String mobile = name.getText().toString();
        String password = pwd.getText().toString();
        // Either blank field stops here, before any network call is made.
        if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(pwd.getText())) {
            Toast.makeText(this, "手机号和验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        // The second field holds the SMS code, which is sent as the password of the token request.
        getToken(mobile, password);

    }

    @OnClick(R.id.btn_login_valicode)
    public void btnLoginValicode(View view) {
        String moblile = name.getText().toString();
        // The number is checked before encryption, so a badly formatted number never reaches the
        // server.
        if (!Valication.isMobileNO(moblile)) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_LONG).show();
            return;
        }

        RequestParams params = new RequestParams();
        try {
            // The encrypted number travels as the query parameter data; an exception from
            // encryption is reported with the same message as a bad number.
            String data = action.encryption(moblile);
            LogControl.showD("EMeiWei-Data:" + data);
            params.addQueryStringParameter("data", data);
        } catch (Exception e) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_LONG).show();
            return;
        }
        LogControl.showD("error------>" + Constant.HOST + "/api/v1/Sms");

        http.send(HttpRequest.HttpMethod.POST, Constant.HOST + "/api/v1/Sms", params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogControl.showD("EMeiWei-Result:" + responseInfo.result);
                        BaseResult result = JSON.parseObject(responseInfo.result, BaseResult.class);
                        // Any nonzero result code counts as failure and its message is shown; no
                        // countdown starts, so the user can ask again at once.
                        if (result.getResultCode() != 0) {
                            Toast.makeText(MobileLogin.this, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The whole response is kept so that getToken can forward its result
                        // message later.
                        valicodeResult = result;
                        // The previous timer is cancelled first, so two countdowns never write to
                        // the button at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // 60000 ms in total with 1000 ms ticks: the button counts down the seconds
                        // and is re-enabled in onFinish.
                        timer = new DownTimer(60 * 1000, 1000);
                        timer.start();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(MobileLogin.this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
                        LogControl.showD("error------>" + error.toString() + "\n" + msg);
                    }
                }

        );
    }


    /**
     * Builds a password-grant request with the client credentials, type 4, the number and the
     * code; on success it chains into getUserLoginInfo.
     */
    private void getToken(String userName, String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", Constant.CLIENT_ID);
        params.addBodyParameter("client_secret", Constant.CLIENT_SECRET);
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", password);
        params.addBodyParameter("type", "4");
        if (valicodeResult != null)
            params.addBodyParameter("data", valicodeResult.getResultMessage());

        http.send(HttpRequest.HttpMethod.POST, Constant.TOKEN, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // 获取系统当前时间，保存在本地
                        final String currentTime = DateUtils.getCurrentTime();
                        ((EMeiWeiApplication) getApplication()).util.setString("refresh_time", currentTime);

                        // The token is stored through the application util before getUserLoginInfo
                        // runs, because that method reads it back from there.
                        final TokenEntity result = JSON.parseObject(responseInfo.result, TokenEntity.class);
                        ((EMeiWeiApplication) getApplication()).util.setTokenEntity(MobileLogin.this, result);

                        Toast.makeText(MobileLogin.this, "授权成功", Toast.LENGTH_SHORT).show();
                        getUserLoginInfo();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A 400 status is shown as rejected input; every other failure is shown as
                        // a network problem.
                        if (error.getExceptionCode() == 400) {
                            Toast.makeText(MobileLogin.this, "授权失败，请重新填写", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MobileLogin.this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();

                        }

                        LogControl.showD("error------>" + error.toString() + "\n" + msg);
                    }

                });
    }

    /*领取验证码倒计时计时器*/
    private class DownTimer extends CountDownTimer {

        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45500 ms remaining shows as 45; the button stays
            // disabled on every tick.
            button.setText((millisUntilFinished / 1000) + "秒后重新发送");
            button.setEnabled(false);
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText("获取验证码");
        }
    }

    /**
     * 获取登陆用户的信息
     */
    private void getUserLoginInfo() {
        // Reads the token saved by getToken, so this method must run only after that request has
        // succeeded.
        TokenEntity token = ((EMeiWeiApplication) getApplication()).util.getTokenEntity(this);
        RequestParams params = new RequestParams();
        // The access token goes in a Bearer Authorization header; this request has no other
        // parameters.
        params.addHeader("Authorization", "Bearer " + token.getAccess_token());

        http.send(HttpRequest.HttpMethod.GET, Constant.GET_USER_LOGIN_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogControl.showD("Result:" + responseInfo.result);
                final UserLoginResult result = JSON.parseObject(responseInfo.result, UserLoginResult.class);
                ((EMeiWeiApplication) getApplication()).util.setMemberLogin(MobileLogin.this, result.getMemberLogin());

                // 登陆后保存登陆状态
                ((EMeiWeiApplication) getApplication()).util.setBoolen("login_state", true);

                // 取出用户头像，保存在本地
                MemberLogin memberLogin = ((EMeiWeiApplication) getApplication()).util.getMemberLogin(MobileLogin.this);
                ((EMeiWeiApplication) getApplication()).util.setString("headUrl", memberLogin.getHeadImage());

                // The screen closes only after the member, login state and head URL are all
                // stored.
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Same split as in getToken: 400 is treated as rejected input, anything else as a
                // network error.
                if (error.getExceptionCode() == 400) {
                    Toast.makeText(MobileLogin.this, "授权失败，请重新填写", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MobileLogin.this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
                }
                LogControl.showD("error------>" + error.toString() + "\n" + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before super.onDestroy, so its callbacks stop updating the
        // button of a finished activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button closes the screen; every other item goes to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
