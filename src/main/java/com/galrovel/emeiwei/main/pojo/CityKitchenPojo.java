/*
 * Holds one city kitchen record, its id, name and the baiduX and baidyY values, on top of the
 * result fields from BaseResult; the doc comment shows a sample of the matching JSON.
 */
package com.galrovel.emeiwei.main.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

public class CityKitchenPojo extends BaseResult {
	/**
	 * "id": 3, "cityKitchenName": "北京第一个", "baiduX": "123.111111", "baidyY":
	 * "123.111111"
	 */

	private int id;
	private String cityKitchenName;
	/**
	 * Both values are strings, matching the quoted numbers in the sample.
	 */
	private String baiduX;
	private String baidyY;

	public int getId() {
		return id;
	}

	public String getCityKitchenName() {
		return cityKitchenName;
	}

	public String getBaiduX() {
		return baiduX;
	}

	public String getBaidyY() {
		return baidyY;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCityKitchenName(String cityKitchenName) {
		this.cityKitchenName = cityKitchenName;
	}

	public void setBaiduX(String baiduX) {
		this.baiduX = baiduX;
	}

	public void setBaidyY(String baidyY) {
		this.baidyY = baidyY;
	}

}
