/*
 * Holds the current city and city kitchen ids with the list of CityPojo entries; MenuFragment
 * reads currentCityKitchenId on resume to decide whether to reload its menu.
 */
package com.galrovel.emeiwei.main.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class CitysPojo extends BaseResult {
	private int currentCityId;

	private int currentCityKitchenId;

	/**
	 * Starts as an empty list, so the getter is non-null until a setter passes null.
	 */
	private List<CityPojo> cityInfoList = new ArrayList<CityPojo>();

	public int getCurrentCityId() {
		return currentCityId;
	}

	public void setCurrentCityId(int currentCityId) {
		this.currentCityId = currentCityId;
	}

	public int getCurrentCityKitchenId() {
		return currentCityKitchenId;
	}

	public void setCurrentCityKitchenId(int currentCityKitchenId) {
		this.currentCityKitchenId = currentCityKitchenId;
	}

	public List<CityPojo> getCityInfoList() {
		return cityInfoList;
	}

	public void setCityInfoList(List<CityPojo> cityInfoList) {
		this.cityInfoList = cityInfoList;
	}

}
