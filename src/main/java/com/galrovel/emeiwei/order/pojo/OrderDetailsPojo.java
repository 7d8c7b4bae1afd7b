/*
 * Holds one OrderDetailPojo in its order field. The getter and setter store and return the
 * reference directly, and it is null until set.
 */
package com.galrovel.emeiwei.order.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

/**
 * 类名称:   OrderDetailsPojo
 * 类作用:  orderDetail 请求数据接受json 实体类
 */

public class OrderDetailsPojo extends BaseResult{
	
	OrderDetailPojo order;

	public OrderDetailPojo getOrder() {
		return order;
	}

	public void setOrder(OrderDetailPojo order) {
		this.order = order;
	}

}
