/*
 * Token bean parsed from the token endpoint's JSON and stored under TOKEN; the field names match
 * the response keys.
 */
package com.galrovel.emeiwei.login.pojo;

/**
 * OAuth/Token answer. expires_in is in seconds and counts from the saved "refresh_time".
 */
public class TokenEntity {

    private String access_token;

    private String refresh_token;

    private String token_type;

    /**
     * Seconds of validity. With 7200, VerificationTokenUtils treats the token as good while fewer
     * than 7200 seconds have passed since refresh_time. A missing value leaves 0, so the token is
     * never good.
     */
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
