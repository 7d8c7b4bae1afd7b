/*
 * Bean for one step of an order's state history: the state text, its time and its code, each a
 * plain field with a getter and setter.
 */
package com.galrovel.emeiwei.order.pojo;

/**
 * One row of an order's state history; addTime is Unix seconds, statusCode 0-8.
 */
public class OrderStatePojo {

    private String status;

    private long addTime;

    /**
     * The setter accepts any int.
     */
    private int statusCode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
