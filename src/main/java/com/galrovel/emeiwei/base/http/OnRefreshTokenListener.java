package com.galrovel.emeiwei.base.http;

/**
 * Result of RefreshTokenRequest. onSucess comes after the new token is saved.
 */
public interface OnRefreshTokenListener {

    void onSucess(int requestCode, String result);

    void onFail(int requestCode, String errorMsg);
}
