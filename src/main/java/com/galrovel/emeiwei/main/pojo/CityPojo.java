/*
 * Holds one city's id, name and kitchen list as a bean with one getter and setter per field.
 * Nothing is computed or checked, so each value is whatever was last set.
 */
package com.galrovel.emeiwei.main.pojo;

import java.util.List;

/**
 * One city with its kitchens.
 */
public class CityPojo {

    private int id;

    private String cityName;

    /**
     * Null until set. The getter returns this same list object.
     */
    private List<CityKitchenPojo> cityKitchens;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<CityKitchenPojo> getCityKitchens() {
        return cityKitchens;
    }

    public void setCityKitchens(List<CityKitchenPojo> cityKitchens) {
        this.cityKitchens = cityKitchens;
    }
}
