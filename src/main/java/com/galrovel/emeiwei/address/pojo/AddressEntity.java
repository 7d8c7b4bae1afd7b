/*
 * A plain serializable bean with getters and setters. In AddressActivity.load it is filled by
 * fastjson through AddressPojo's room address list and stored with xUtils DbUtils.
 */
package com.galrovel.emeiwei.address.pojo;

import java.io.Serializable;

/**
 * One delivery address, as the server sends it and as AddressDbUtil's database keeps it.
 * id is the server's id (roomAddressId of an order); addressFirst is the area name.
 */
public class AddressEntity implements Serializable {

    /**
     * xUtils DbUtils takes a field named id as the primary key. AddressActivity also puts it into
     * the default, delete and edit request URLs.
     */
    private int id;

    private String name;

    /**
     * Holds a radio button's label text; the edit form checks female when this equals that
     * button's text.
     */
    private String sex;

    private String phone;

    /**
     * Sent as "areaId" on save; 0 counts as no area in the form.
     */
    private int areaId;

    /**
     * Shown in the form's area field.
     */
    private String addressFirst;

    /**
     * Shown in and saved from the form's detail field.
     */
    private String addressLast;

    /**
     * Set by the server; the app changes it only by calling the Default endpoint and reloading.
     */
    private boolean defaultAddress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAddressFirst() {
        return addressFirst;
    }

    public void setAddressFirst(String addressFirst) {
        this.addressFirst = addressFirst;
    }

    public String getAddressLast() {
        return addressLast;
    }

    public void setAddressLast(String addressLast) {
        this.addressLast = addressLast;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
