/*
 * Serializable bean for one line of goods: which dish, its name, count, two prices, packing money,
 * line total and a serving window. MenuDetailsActivity fills it when a dish is first added to the
 * cart and keeps number and total in step on later adds. The class itself computes nothing.
 */
package com.galrovel.emeiwei.order.pojo;

import java.io.Serializable;

/**
 * One cart line (a row of the OrderDbUtil database, keyed by id) and one order line from the
 * server. unitPrice is the former price, retailPrice the current one; times are Unix seconds.
 */
public class OrderDetailsEntity implements Serializable {

    /**
     * Row key in the cart database. It is separate from goodsInfoId, which identifies the dish.
     */
    private int id;

    /**
     * Dish id. addCart looks up the existing row by this value, so its own inserts leave one row
     * per dish.
     */
    private int goodsInfoId;

    private String goodsName;

    private int number;

    private float unitPrice;

    private float retailPrice;

    private float packingMoney;

    /**
     * No setter recomputes this field. Callers must update it together with number, as addCart
     * does with number × (retailPrice + packingMoney).
     */
    private float total;

    private long startTime;

    private long endTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoodsInfoId() {
        return goodsInfoId;
    }

    public void setGoodsInfoId(int goodsInfoId) {
        this.goodsInfoId = goodsInfoId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public float getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(float retailPrice) {
        this.retailPrice = retailPrice;
    }

    public float getPackingMoney() {
        return packingMoney;
    }

    public void setPackingMoney(float packingMoney) {
        this.packingMoney = packingMoney;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
