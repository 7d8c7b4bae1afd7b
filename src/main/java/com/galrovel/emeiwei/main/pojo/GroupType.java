package com.galrovel.emeiwei.main.pojo;

/**
 * One goods type: dataName is the tab title, dataValue the goodsType sent to GoodsInfo.
 */
public class GroupType {

    private int id;

    private String dataName;

    private String dataValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }
}
