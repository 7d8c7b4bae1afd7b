/*
 * Bean for one dish row: id, name, introduction, two prices, remaining count and image name, each
 * with a plain getter and setter and no checks. DetailEntity extends it with packing money and a
 * serving window.
 */
package com.galrovel.emeiwei.main.pojo;

/**
 * One dish of the menu list. surPlusNumber stays a String because it goes to TextView.setText.
 */
public class Food {

    private int id;

    private String goodsName;

    private String introduction;

    /**
     * Current price. MenuDetailsActivity shows it as the price now and copies it into a cart
     * line's retailPrice.
     */
    private float retailPrice;

    /**
     * Former price. MenuDetailsActivity shows it struck through and copies it into a cart line's
     * unitPrice.
     */
    private float primeCost;

    private String surPlusNumber;

    /**
     * Holds only an image name. MenuDetailsActivity builds the URL as Constant.HOST +
     * "/api/v1/Image?imageName=" + this value.
     */
    private String indexImage;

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
}
