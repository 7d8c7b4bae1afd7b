/*
 * Holds a list of OrderStatePojo records as orderOperateInfos. The setter keeps the caller's list
 * itself, and the getter returns it, or null if the setter has never been called.
 */
package com.galrovel.emeiwei.order.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

import java.util.List;

/**
 * 类名称:   OrderStatesPojo
 */

public class OrderStatesPojo extends BaseResult {
	
	List<OrderStatePojo> orderOperateInfos;

	public List<OrderStatePojo> getOrderOperateInfos() {
		return orderOperateInfos;
	}

	public void setOrderOperateInfos(List<OrderStatePojo> orderOperateInfos) {
		this.orderOperateInfos = orderOperateInfos;
	}
	
}
