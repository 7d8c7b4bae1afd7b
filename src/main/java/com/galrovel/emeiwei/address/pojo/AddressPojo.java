/*
 * Response model that carries a list of AddressEntity as roomAddressList beside the inherited
 * BaseResult fields; the list has no default value, so it stays null until set.
 */
package com.galrovel.emeiwei.address.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

import java.util.List;

public class AddressPojo extends BaseResult {
    public List<AddressEntity> roomAddressList;

    public List<AddressEntity> getRoomAddressList() {
        return roomAddressList;
    }

    public void setRoomAddressList(List<AddressEntity> roomAddressList) {
        this.roomAddressList = roomAddressList;
    }
}
