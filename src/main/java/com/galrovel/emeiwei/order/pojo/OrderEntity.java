/*
 * Bean for an order's header and lines: two amounts, delivery mode, the chosen kitchen and room
 * address ids, a remark, the delivery time and the list of OrderDetailsEntity lines. It only holds
 * values, with a plain getter and setter for each field and no checks.
 */
package com.galrovel.emeiwei.order.pojo;

import java.util.List;

/**
 * A new order (sent field by field through RequestParamsUtil) and the order a re-order returns.
 * total is the sum at former prices, actualPayment the sum at current prices; deliveryTime is
 * Unix seconds.
 */
public class OrderEntity {

    private float total;

    private float actualPayment;

    private int distributionMode;

    /**
     * Kitchen and address are carried as ids only, with 0 as the default when not set.
     */
    private int cityKitchenId;

    private int roomAddressId;

    private String remark;

    /**
     * Seconds, not milliseconds. A Java time in milliseconds must be divided by 1000 before it is
     * set here.
     */
    private long deliveryTime;

    /**
     * Lines use the cart's own row type, OrderDetailsEntity.
     */
    private List<OrderDetailsEntity> details;

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(float actualPayment) {
        this.actualPayment = actualPayment;
    }

    public int getDistributionMode() {
        return distributionMode;
    }

    public void setDistributionMode(int distributionMode) {
        this.distributionMode = distributionMode;
    }

    public int getCityKitchenId() {
        return cityKitchenId;
    }

    public void setCityKitchenId(int cityKitchenId) {
        this.cityKitchenId = cityKitchenId;
    }

    public int getRoomAddressId() {
        return roomAddressId;
    }

    public void setRoomAddressId(int roomAddressId) {
        this.roomAddressId = roomAddressId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public List<OrderDetailsEntity> getDetails() {
        return details;
    }

    public void setDetails(List<OrderDetailsEntity> details) {
        this.details = details;
    }
}
