/*
 * Wraps a list of HisOrderPojo entries. The setter stores the given list reference itself and the
 * getter returns that same reference, or null if it was never set.
 */
package com.galrovel.emeiwei.order.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

import java.util.List;

/**
 * 类名称:   HisOrdersPojo
 */

public class HisOrdersPojo extends BaseResult {
	
	List<HisOrderPojo> Orders;

	public List<HisOrderPojo> getOrders() {
		return Orders;
	}

	public void setOrders(List<HisOrderPojo> orders) {
		Orders = orders;
	}
	
}
