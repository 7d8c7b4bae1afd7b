/*
 * Hands out one shared OrderDbUtil through getInstance. On its first getOrderDb call it creates a
 * DbUtils database at orderdb.db under the external cache directory, and later calls reuse that
 * database.
 */
package com.galrovel.emeiwei.order.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * xutils DbUtil 优化  OrderDbUtil
 */
public class OrderDbUtil {

	public static OrderDbUtil instance = null;

	private DbUtils orderDb = null;

	public OrderDbUtil(){

	}

	/**
	 * 单例 优化
	 * @return
     */
	public static OrderDbUtil getInstance(){
		synchronized (OrderDbUtil.class){
			if (instance == null){
				instance = new OrderDbUtil();
			}
		}return instance;
	}

	/**
	 * 获取订单数据的 orderDb
	 * @param context
     * @return
     */
	public DbUtils getOrderDb(Context context){
		if (orderDb == null) {
			// Only the context passed on the first call decides the file location; contexts passed
			// afterwards are ignored.
			orderDb = DbUtils.create(context, context.getExternalCacheDir() + "/orderdb.db");
		}
		return orderDb;
	}
}
