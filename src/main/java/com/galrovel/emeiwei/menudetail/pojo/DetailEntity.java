package com.galrovel.emeiwei.menudetail.pojo;

import com.galrovel.emeiwei.main.pojo.Food;

/**
 * One dish in detail: the menu row's fields, its packing money and its next serving window
 * (startTime/endTime, Unix seconds).
 */
public class DetailEntity extends Food {

    private float packingMoney;

    private long startTime;

    private long endTime;

    public float getPackingMoney() {
        return packingMoney;
    }

    public void setPackingMoney(float packingMoney) {
        this.packingMoney = packingMoney;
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
