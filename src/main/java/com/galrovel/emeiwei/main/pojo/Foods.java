/*
 * Response of the goods request: BaseResult's result code and message, plus the goodsInfoOutlines
 * that MenuFragment copies into its list.
 */
package com.galrovel.emeiwei.main.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

import java.util.List;

public class Foods extends BaseResult {
	private List<Food> goodsInfoOutlines;

	public List<Food> getGoodsInfoOutlines() {
		return goodsInfoOutlines;
	}

	public void setGoodsInfoOutlines(List<Food> goodsInfoOutlines) {
		this.goodsInfoOutlines = goodsInfoOutlines;
	}

}
