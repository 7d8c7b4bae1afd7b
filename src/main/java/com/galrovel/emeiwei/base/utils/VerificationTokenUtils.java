package com.galrovel.emeiwei.base.utils;

import com.galrovel.emeiwei.login.pojo.TokenEntity;

/**
 * isValid answers true while the token is still good (use it as is) and false when it must be
 * refreshed first.
 */
public class VerificationTokenUtils {

    public static boolean isValid(TokenEntity token, SharePreferenceUtil util) {
        if (token == null) {
            return false;
        }
        long got = DateUtils.string2Timestamps(util.getString("refresh_time", ""));
        long now = DateUtils.string2Timestamps(DateUtils.getCurrentTime());
        return now - got < token.getExpires_in();
    }
}
