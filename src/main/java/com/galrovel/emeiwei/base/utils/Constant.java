/*
 * Collects the endpoint URLs, each built once at class load by appending a path to HOST. Those
 * holding %s are templates for String.format.
 */
package com.galrovel.emeiwei.base.utils;

/**
 * 服务器地址与接口。HOST 取自系统属性 emeiwei.host，未设置时为默认地址。
 */
public class Constant {

    /**
     * Read once when the class loads, so the property must be set before any endpoint is first
     * used.
     */
    public static final String HOST = System.getProperty("emeiwei.host", "http://203.0.113.10:8001");

    /**
     * Both go into the body of each token refresh request.
     */
    public static final String CLIENT_ID = "emeiwei_android";
    public static final String CLIENT_SECRET = "emeiwei_android_secret";
    //短信接口手机号加密的密钥（AES）
    public static final String AES_KEY = "EMvaEhnHmpCgi764";

    /**
     * Target of RefreshTokenRequest's grant.
     */
    public static final String TOKEN = HOST + "/OAuth/Token";
    public static final String GET_USER_LOGIN_INFO = HOST + "/api/v1/MemberLogin";
    public static final String JUDGE_NAME = HOST + "/api/v1/MemberLogin/CheckName?userName=%s";
    public static final String JUDGE_MOBILE = HOST + "/api/v1/MemberLogin/CheckMobile?mobile=%s";
    public static final String SET_PWD = HOST + "/api/v1/MemberLogin/Password";
    public static final String SET_USERNAME = HOST + "/api/v1/MemberLogin/UserName?userName=%s";
    public static final String GET_PERSONAL_INFO = HOST + "/api/v1/MemberInfo";
    public static final String SET_PERSONAL_INFO = HOST + "/api/v1/MemberInfo";
    public static final String SET_PERSONAL_LOVE = HOST + "/api/v1/MemberInfo/Preference";
    public static final String CITY = HOST + "/api/v1/City?longitude=%s&latitude=%s";
    public static final String GOODS_DETAIL = HOST + "/api/v1/GoodsInfo/Detail?id=%s";
    public static final String ROOM_ADDRESS = HOST + "/api/v1/RoomAddress";
    /**
     * Example: String.format with id 12 gives the Default path ending in "?id=12".
     */
    public static final String ROOM_ADDRESS_DEFAULT = HOST + "/api/v1/RoomAddress/Default?id=%s";
}
