/*
 * Response model for the area request in GetAddressActivity; the list starts empty, so
 * getAreaInfoList returns an empty list rather than null when it is never set.
 */
package com.galrovel.emeiwei.address.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class Areas extends BaseResult {
    private List<Area> areaInfoList = new ArrayList<Area>();

    public List<Area> getAreaInfoList() {
        return areaInfoList;
    }

    public void setAreaInfoList(List<Area> areaInfoList) {
        this.areaInfoList = areaInfoList;
    }
}
