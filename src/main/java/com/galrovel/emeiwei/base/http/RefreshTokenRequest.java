/*
 * A single shared instance posts a refresh_token grant with the app's client id and secret to
 * Constant.TOKEN. A readable answer with an access token is saved, together with the refresh time,
 * before onSucess; every other outcome ends in onFail. requestCode is passed back unchanged, so
 * one listener can tell calls apart.
 */
package com.galrovel.emeiwei.base.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.utils.LogControl;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Trades the refresh token for a new token, saves it with the time it was got ("refresh_time"),
 * then tells the listener.
 */
public class RefreshTokenRequest {

    private static RefreshTokenRequest instance;

    /**
     * Created lazily; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized RefreshTokenRequest getInstance() {
        if (instance == null) {
            instance = new RefreshTokenRequest();
        }
        return instance;
    }

    public void requestRefresh(final int requestCode, final Context context, final SharePreferenceUtil util,
                               String refreshToken, final OnRefreshTokenListener listener) {
        // With no refresh token there is no network call, and onFail runs at once on the caller's
        // thread.
        if (refreshToken == null) {
            listener.onFail(requestCode, "no refresh token");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "refresh_token");
        params.addBodyParameter("refresh_token", refreshToken);
        params.addBodyParameter("client_id", Constant.CLIENT_ID);
        params.addBodyParameter("client_secret", Constant.CLIENT_SECRET);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.TOKEN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A body fastjson cannot parse is logged and treated like an answer without a
                // token.
                TokenEntity token = null;
                try {
                    token = JSON.parseObject(responseInfo.result, TokenEntity.class);
                } catch (Exception e) {
                    LogControl.showD("refresh token answer: " + e);
                }
                if (token == null || token.getAccess_token() == null) {
                    // The raw body goes to onFail, so the listener sees what the server said.
                    listener.onFail(requestCode, responseInfo.result);
                    return;
                }
                // Saved before notifying, so a listener reading the token from util gets the new
                // one.
                util.setTokenEntity(context, token);
                // Stored in DateUtils.FORMAT, for example "2024-01-02 03:04:05".
                util.setString("refresh_time", DateUtils.getCurrentTime());
                listener.onSucess(requestCode, responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogControl.showD("refresh token failed: " + error.getExceptionCode() + ":" + msg);
                // Transport errors pass only the message on; the code is logged.
                listener.onFail(requestCode, msg);
            }
        });
    }
}
