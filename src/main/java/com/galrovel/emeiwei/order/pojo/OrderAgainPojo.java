/*
 * Holds a single OrderEntity in the field OrderAgain. The getter and setter pass the reference
 * through unchanged, and it is null until set.
 */
package com.galrovel.emeiwei.order.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

/**
 * 类名称:   OrderAgainPojo
 * 类作用: OrderAgain json 实体类，主要是QueryOrderAgain 数据接受类
 */

public class OrderAgainPojo extends BaseResult {

	OrderEntity OrderAgain;

	public OrderEntity getOrderAgain() {
		return OrderAgain;
	}

	public void setOrderAgain(OrderEntity orderAgain) {
		OrderAgain = orderAgain;
	}
	

}
