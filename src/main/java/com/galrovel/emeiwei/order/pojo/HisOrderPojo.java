/*
 * Mutable holder for one past order's display data: image, customer phone, shop name,
 * introduction, creation time, state, id and total price. Every field has a plain getter and
 * setter with no validation, conversion or defaults beyond Java's (null, 0, 0.0f).
 */
package com.galrovel.emeiwei.order.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

/**
 * 类名称:   HisOrderPojo
 */

public class HisOrderPojo extends BaseResult {
	
	private String foodsImage; //产品图片
	private String telphone;  //客户电话
	private String cityKitchenName; //店名
	private String introduction;   //简介 
	private long addTime;   //订单创建时间
	/**
	 * Held as a String rather than an int, so the numeric codes listed here arrive and must be
	 * compared as text.
	 */
	private String orderState;  //订单状态 0 未付款 1 已经下单 ，2 订单正在准备中（线下付款则已付款） ,3 订单开始派送， 4 订单中再制作中，5 订单完成退款中，6 订单已完成定单编号
	
	private int orderId;
	
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	/**
	 * This is an ordinary instance field even though it sits between the accessors. As a float it
	 * holds decimal prices such as 0.1 only approximately.
	 */
	private float totalPrices;

	public String getCityKitchenName() {
		return cityKitchenName;
	}
	public void setCityKitchenName(String cityKitchenName) {
		this.cityKitchenName = cityKitchenName;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
	public long getAddTime() {
		return addTime;
	}
	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	public float getTotalPrices() {
		return totalPrices;
	}
	public void setTotalPrices(float totalPrices) {
		this.totalPrices = totalPrices;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getFoodsImage() {
		return foodsImage;
	}
	public void setFoodsImage(String foodsImage) {
		this.foodsImage = foodsImage;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	
}
