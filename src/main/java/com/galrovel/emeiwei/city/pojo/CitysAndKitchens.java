package com.galrovel.emeiwei.city.pojo;

import com.galrovel.emeiwei.main.pojo.CityPojo;

import java.util.List;

/**
 * Cities with their kitchens, as EMeiWeiApplication may keep them in memory.
 */
public class CitysAndKitchens {

    private List<CityPojo> cityInfoList;

    public List<CityPojo> getCityInfoList() {
        return cityInfoList;
    }

    public void setCityInfoList(List<CityPojo> cityInfoList) {
        this.cityInfoList = cityInfoList;
    }
}
