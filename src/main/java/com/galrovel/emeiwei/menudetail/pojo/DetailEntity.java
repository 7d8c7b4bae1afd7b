package com.galrovel.emeiwei.menudetail.pojo;

/**
 * One dish in detail. startTime/endTime are its next serving window, Unix seconds.
 */
public class DetailEntity {

    private int id;

    private String goodsName;

    private String introduction;

    private float retailPrice;

    private float primeCost;

    private float packingMoney;

    private String surPlusNumber;

    private String indexImage;

    private long startTime;

    private long endTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public float getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(float retailPrice) {
        this.retailPrice = retailPrice;
    }

    public float getPrimeCost() {
        return primeCost;
    }

    public void setPrimeCost(float primeCost) {
        this.primeCost = primeCost;
    }

    public float getPackingMoney() {
        return packingMoney;
    }

    public void setPackingMoney(float packingMoney) {
        this.packingMoney = packingMoney;
    }

    public String getSurPlusNumber() {
        return surPlusNumber;
    }

    public void setSurPlusNumber(String surPlusNumber) {
        this.surPlusNumber = surPlusNumber;
    }

    public String getIndexImage() {
        return indexImage;
    }

    public void setIndexImage(String indexImage) {
        this.indexImage = indexImage;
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
