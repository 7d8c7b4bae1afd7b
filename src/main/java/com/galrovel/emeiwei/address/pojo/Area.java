package com.galrovel.emeiwei.address.pojo;

import java.io.Serializable;

/**
 * One delivery area of a kitchen. Serializable: GetAddressActivity returns it in a Bundle.
 */
public class Area implements Serializable {

    private int id;

    private String areaName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
