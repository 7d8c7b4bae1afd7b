/*
 * Wraps the app's single private preferences file with plain string and boolean accessors, and
 * with typed beans kept as fastjson text. Every bean accessor goes through the setBean/getBean
 * pair, so a bean written under a key reads back as the same class, and a null bean removes the
 * key instead of storing text. Each write calls commit, so the value is on disk before the setter
 * returns. isLogin combines three separate entries, so a login flow has to write all three before
 * the app counts as logged in.
 */
package com.galrovel.emeiwei.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.main.pojo.CitysPojo;

/**
 * All local settings live in one preferences file, "emeiwei". Beans are stored as JSON text under
 * "TOKEN", "USER" and "CITY"; their getters return null when nothing is stored.
 */
public class SharePreferenceUtil {

    public static final String FILE_NAME = "emeiwei";
    public static final String TOKEN = "TOKEN";
    public static final String USER = "USER";
    public static final String CITY = "CITY";

    private SharedPreferences sp;

    public SharePreferenceUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit is synchronous on the calling thread, so a getString right after this returns the new
     * value.
     */
    public void setString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setBoolen(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * The context argument is not used by this or the other bean accessors; only the key decides
     * what is read.
     */
    public TokenEntity getTokenEntity(Context context) {
        return getBean(TOKEN, TokenEntity.class);
    }

    public void setTokenEntity(Context context, TokenEntity token) {
        setBean(TOKEN, token);
    }

    public MemberLogin getMemberLogin(Context context) {
        return getBean(USER, MemberLogin.class);
    }

    public void setMemberLogin(Context context, MemberLogin memberLogin) {
        setBean(USER, memberLogin);
    }

    /**
     * Removes the entry stored under key (the callers pass "USER").
     */
    public void clearMemberLogin(Context context, String key) {
        sp.edit().remove(key).commit();
    }

    /**
     * Logged in: login_state set and a member and a token stored (the cart and history need both).
     */
    public boolean isLogin(Context context) {
        // Example: during LoginActivity's flow the token is stored first and login_state only
        // after the member arrives, so in between this returns false.
        return getBoolean("login_state", false) && getMemberLogin(context) != null && getTokenEntity(context) != null;
    }

    public CitysPojo getCityShare(Context context) {
        return getBean(CITY, CitysPojo.class);
    }

    public void setCityShare(Context context, CitysPojo citysPojo) {
        setBean(CITY, citysPojo);
    }

    /**
     * A null bean removes the key, so a later getBean finds no text and returns null rather than
     * parsing something.
     */
    private void setBean(String key, Object bean) {
        if (bean == null) {
            sp.edit().remove(key).commit();
        } else {
            sp.edit().putString(key, JSON.toJSONString(bean)).commit();
        }
    }

    /**
     * A missing key, empty text and unparsable JSON all end as null, so callers only test for
     * null; a parse failure is logged, not thrown.
     */
    private <T> T getBean(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogControl.showD("bad stored " + key + ": " + e);
            return null;
        }
    }
}
