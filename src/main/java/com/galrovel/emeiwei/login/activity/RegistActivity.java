/*
 * Drives phone sign-up: it requests an SMS code, checks the form, and then creates the account on
 * the server. A tap on the code button validates and encrypts the mobile number and posts it. On
 * success it keeps the server result and starts a 60-second countdown that locks the button. A tap
 * on register checks the fields locally, then chains three requests in order: judgeName,
 * judgeMobile and Regist. Each step starts the next only from its success callback. Regist sends
 * the stored SMS result along with the form data, and on success opens the login screen.
 */
package com.galrovel.emeiwei.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.TextViewUtils;
import com.galrovel.emeiwei.base.utils.Valication;
import com.galrovel.emeiwei.login.action.LoginAction;
import com.galrovel.emeiwei.login.pojo.TokenEntity;

/**
 * 注册页面
 *
 */
public class RegistActivity extends BaseSwipeBackActivity {
    /**
     * Button that requests the code; DownTimer rewrites its text each second and keeps it disabled
     * until the countdown ends.
     */
    @ViewInject(R.id.btn_gegist_valicode)
    private Button valicode;

    @ViewInject(R.id.mobiel_regist_username)
    private EditText registname;

    @ViewInject(R.id.mobile_regist_pwd)
    private EditText registpwd;

    @ViewInject(R.id.mobile_regist_yanzheng)
    private EditText yanzheng;

    @ViewInject(R.id.regist_checkBox)
    private CheckBox checkBox;

    @ViewInject(R.id.mobile_regist_number)
    private EditText registnum;

    @ViewInject(R.id.regist_tv)
    private TextView registTv;

    /**
     * This field and confirm bind the same confirm-password view id; regist reads the value
     * through confirm.
     */
    @ViewInject(R.id.mobile_confirm_pwd)
    private EditText registconfir;

    @ViewInject(R.id.mobile_confirm_pwd)
    private EditText confirm;

    @ViewInject(R.id.mobile_btn_registe)
    private Button regist;

    /**
     * One client is shared by every request here, so the SMS, name, mobile and registration calls
     * all go through it.
     */
    private HttpUtils http = new HttpUtils();

    /**
     * Used here only to encrypt the mobile number before the SMS request.
     */
    private LoginAction action = new LoginAction();

    /**
     * Holds the last SMS response whose result code was 0; its message is forwarded as the data
     * parameter on registration. It stays null until a code request succeeds.
     */
    private BaseResult valicodeResult = null;

    /**
     * At most one countdown is kept; a new code request cancels the previous one before replacing
     * it.
     */
    private DownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);
        setTitle("注册");

        // Fills the @ViewInject fields and binds the @OnClick methods; it needs the layout from
        // setContentView, and the view fields stay null until it runs.
        ViewUtils.inject(this);

        // 协议部分可以被点击的TextView
        registTv.setText(TextViewUtils.getInstance().getClickableSpan("我已阅读并同意《易美味用户协议》", 7, new TextViewUtils.JumpInto() {
            @Override
            public void action() {
                Toast.makeText(RegistActivity.this, "马关条约自行补脑", Toast.LENGTH_LONG).show();
            }
        }));
        registTv.setTextSize(15);
        // 这个必须添加否则点击无效果
        registTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //获取验证码
    @OnClick(R.id.btn_gegist_valicode)
    public void btnGetCode(View view) {
        // The number is checked for format before anything is sent; an invalid one only shows a
        // toast.
        String moblile = registnum.getText().toString();
        if (!Valication.isMobileNO(moblile)) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_LONG).show();
        } else {
            RequestParams params = new RequestParams();
            try {
                // If encryption throws, the same format error is shown and the method returns
                // without sending any request.
                String data = action.encryption(moblile);
                LogControl.showD("EMeiWei-Data:" + data);
                params.addQueryStringParameter("data", data);
            } catch (Exception e) {
                Toast.makeText(this, "手机号格式错误", Toast.LENGTH_LONG).show();
                return;
            }
            LogControl.showD("error------>" + Constant.HOST + "/api/v1/Sms");
            // The encrypted number travels as the query parameter data in a POST to the SMS
            // endpoint.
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
                    // Any nonzero code shows the server's message and leaves both valicodeResult
                    // and the timer unchanged.
                    if (result.getResultCode() != 0) {
                        Toast.makeText(RegistActivity.this, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    valicodeResult = result;

                    // 启动timer
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Sixty thousand milliseconds with one-second ticks, so the button shows about
                    // 59 down to 0 seconds before it is re-enabled.
                    timer = new DownTimer(60 * 1000, 1000);
                    timer.start();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(RegistActivity.this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
                    LogControl.showD("error------>" + error.toString() + "\n" + msg);
                }
            });
        }
    }

    // 注册到网络上
    @OnClick(R.id.mobile_btn_registe)
    public void regist(View view) {
        String name = registname.getText().toString();
        String pwd = registpwd.getText().toString();
        String yanZheng = yanzheng.getText().toString();
        String mobile = registnum.getText().toString();
        String repwd = confirm.getText().toString();

        // The checks run in order: empty name, password or code first, then the agreement box,
        // then the password match. An empty confirmation with a non-empty password fails the
        // match. The mobile number is not re-checked here.
        if (TextUtils.isEmpty(registname.getText()) || TextUtils.isEmpty(registpwd.getText()) || TextUtils.isEmpty(yanzheng.getText())) {
            Toast.makeText(this, "账号密码不能为空", Toast.LENGTH_LONG).show();
        } else if (!checkBox.isChecked()) {
            Toast.makeText(this, "请同意易美味用户协议", Toast.LENGTH_LONG).show();
        } else if (!pwd.equals(repwd)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
        } else {
            judgeName(name, mobile, pwd, yanZheng);
        }
    }

    /**
     * @param name     用户名
     * @param mobile   手机号
     * @param pwd      密码
     * @param yanZheng 验证码
     */
    public void judgeName(final String name, final String mobile, final String pwd, final String yanZheng) {
        // First link of the chain. The name goes into the URL through String.format and is also
        // added as a body parameter on this GET.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userName", name);
        String url = String.format(Constant.JUDGE_NAME, name);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseResult result = JSON.parseObject(responseInfo.result, BaseResult.class);

                // Only code 1 stops the chain as a taken name. Any other code, including other
                // server errors, moves on to judgeMobile.
                if (result.getResultCode() == 1) {
                    Toast.makeText(RegistActivity.this, "用户名已经被使用", Toast.LENGTH_LONG).show();
                } else {
                    judgeMobile(name, mobile, pwd, yanZheng);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(RegistActivity.this, "网络请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Second link, the same pattern as judgeName. It is reached only after the name check, and on
     * any code other than 1 it calls Regist.
     */
    public void judgeMobile(final String name, final String mobile, final String pwd, final String yanZheng) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        String url = String.format(Constant.JUDGE_MOBILE, mobile);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseResult result = JSON.parseObject(responseInfo.result, BaseResult.class);
                // Code 1 means the number is already registered; every other code continues to
                // registration.
                if (result.getResultCode() == 1) {
                    Toast.makeText(RegistActivity.this, "手机号已经注册", Toast.LENGTH_LONG).show();
                } else {
                    Regist(name, pwd, mobile, yanZheng);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(RegistActivity.this, "网络请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    //注册
    public void Regist(String userName, String password, String mobile, String valiCode) {
        // Final link. It posts to the token endpoint with grant_type password and type 2, together
        // with the form values.
        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", Constant.CLIENT_ID);
        params.addBodyParameter("client_secret", Constant.CLIENT_SECRET);
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", password);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("valiCode", valiCode);
        params.addBodyParameter("type", "2");
        // data is added only when a code request has succeeded and returned a message. Without it
        // the request still goes out but has no data field.
        if (valicodeResult != null && valicodeResult.getResultMessage() != null) {
            params.addBodyParameter("data", valicodeResult.getResultMessage());
        }
        http.send(HttpRequest.HttpMethod.POST, Constant.TOKEN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogControl.showD("Result:" + responseInfo.result);
                BaseResult result = JSON.parseObject(responseInfo.result, BaseResult.class);
                // Only code 0 counts as success; any other code shows the server's message, and
                // the form stays filled in.
                if (result.getResultCode() == 0) {
                    Toast.makeText(RegistActivity.this, "注册成功,请登录", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                    intent.putExtra("FLAG", 1);
                    startActivity(intent);
                    // Finishing removes the registration screen, so going back from login does not
                    // return to the filled form.
                    finish();
                } else {
                    Toast.makeText(RegistActivity.this, result.getResultMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // HTTP 400 is shown as an authorization failure. Any other failure is reported as
                // a network error, and both are logged.
                if (error.getExceptionCode() == 400) {
                    Toast.makeText(RegistActivity.this, "授权失败，请重新填写", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegistActivity.this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
                }
                LogControl.showD("error------>" + error.toString() + "\n" + msg);
            }
        });
    }

    /**
     * 授权
     */
    private void getToken(String userName, String password) {
        // Requests a token with type 4. It reads valicodeResult without a null check, so a code
        // request must have succeeded first.
        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", Constant.CLIENT_ID);
        params.addBodyParameter("client_secret", Constant.CLIENT_SECRET);
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", password);
        params.addBodyParameter("type", "4");
        params.addBodyParameter("data", valicodeResult.getResultMessage());
        http.send(HttpRequest.HttpMethod.POST, Constant.TOKEN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogControl.showD("Result: token received");
                TokenEntity result = JSON.parseObject(responseInfo.result, TokenEntity.class);
                ((EMeiWeiApplication) getApplication()).util.setTokenEntity(RegistActivity.this, result);
                Toast.makeText(RegistActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (error.getExceptionCode() == 400) {
                    Toast.makeText(RegistActivity.this, "授权失败，请重新填写", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegistActivity.this, "网络请求错误，请检查网络", Toast.LENGTH_SHORT).show();
                }
                LogControl.showD("error------>" + error.toString() + "\n" + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from reaching the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class, so its callbacks reach the valicode button of the enclosing activity directly.
     */
    private class DownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; for example 59,400 ms left displays 59. The
            // button is disabled again on every tick.
            valicode.setText(millisUntilFinished / 1000 + "秒后重新发送");
            valicode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its label, so a new code can be requested.
            valicode.setEnabled(true);
            valicode.setText("获取验证码");
        }
    }

}
