/*
 * Declares only string name constants for user and location values; any instance state comes from
 * BaseResult.
 */
package com.galrovel.emeiwei.main.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

public class UserInfo extends BaseResult{

	public static final String USER_NAME = "uname";
	
	public static final String HEADIMAGE = "headUrl";
	
	public static final String LOGIN_STATE = "login_state";
	//true 登陆成功
	//false 未登陆
	
	public static final String LOCATION_STATE = "locaton_state";
	// true定位成功
	//false定位未成功
	
	public static final String LOCATION_ADDR = "addr";
	
	/**
	 * The X constant is "longitude" and the Y constant "latitude".
	 */
	public static final String LOCATION_X = "longitude";
	
	public static final String LOCATION_Y = "latitude";
	
}
