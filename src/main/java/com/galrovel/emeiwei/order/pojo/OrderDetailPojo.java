/*
 * Serializable bean for one order as a detail view needs it: the current state code and text, the
 * amounts, the order number, the times, the address in two parts, the delivery mode, a remark and
 * the order lines. It holds values only, with a plain getter and setter for each field. Because it
 * is Serializable it can be put into an Intent or a Bundle, provided the list of
 * OrderDetailsEntity lines it carries is serializable too.
 */
package com.galrovel.emeiwei.order.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One order in detail. paymentStatusCode is the current state code (see DispatchAction),
 * statusTime, addTime and sentTime are Unix seconds.
 */
public class OrderDetailPojo implements Serializable {

    private int paymentStatusCode;

    /**
     * Text for paymentStatusCode. The two are set separately, and nothing here keeps them in step.
     */
    private String paymentStatus;

    /**
     * Time of the current state. It stays 0 when not set.
     */
    private long statusTime;

    private float total;

    private float actualPayment;

    private String orderNumber;

    private long addTime;

    /**
     * The address comes in two string parts. Code that shows it must join addressFirst and
     * addressLast itself.
     */
    private String addressFirst;

    private String addressLast;

    /**
     * Delivery mode as a bare int code. This class defines no constants for it.
     */
    private int distributionMode;

    private String remark;

    /**
     * Unix seconds like the other times, and 0 when not set.
     */
    private long sentTime;

    /**
     * Uses the same row type as the cart, OrderDetailsEntity, and is null until set.
     */
    private List<OrderDetailsEntity> details;

    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(int paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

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

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getAddressFirst() {
        return addressFirst;
    }

    public void setAddressFirst(String addressFirst) {
        this.addressFirst = addressFirst;
    }

    public String getAddressLast() {
        return addressLast;
    }

    public void setAddressLast(String addressLast) {
        this.addressLast = addressLast;
    }

    public int getDistributionMode() {
        return distributionMode;
    }

    public void setDistributionMode(int distributionMode) {
        this.distributionMode = distributionMode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public List<OrderDetailsEntity> getDetails() {
        return details;
    }

    public void setDetails(List<OrderDetailsEntity> details) {
        this.details = details;
    }
}
