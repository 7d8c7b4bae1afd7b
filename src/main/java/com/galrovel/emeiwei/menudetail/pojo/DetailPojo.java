/*
 * Response model that adds one goods detail entity and an integer id to what BaseResult carries.
 */
package com.galrovel.emeiwei.menudetail.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

public class DetailPojo extends BaseResult {

    /**
     * Package-private, unlike id, so same-package code can reach it without the accessors.
     */
    DetailEntity GoodsInfo;
    private int id;

    public DetailEntity getGoodsInfo() {
        return GoodsInfo;
    }

    public void setGoodsInfo(DetailEntity goodsInfo) {
        GoodsInfo = goodsInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
