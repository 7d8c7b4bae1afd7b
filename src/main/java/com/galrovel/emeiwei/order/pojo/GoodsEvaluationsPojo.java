/*
 * Plain holder of a product id, evaluation text and evaluation index. Each field has one getter
 * and one setter that store or return the value with no checks.
 */
package com.galrovel.emeiwei.order.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

/**
* 类名称: GoodsEvaluationsPojo
*/

public class GoodsEvaluationsPojo extends BaseResult {

	private int goodsInfoId;   //产品ID

	private String gooodsEvaluation; //评价内容

	private int goodsEvaluationIndex; //评价ID 如果要补充评价的话使用这个ID ，如果是第一次评价 传-1
	
	

	public int getGoodsInfoId() {
		return goodsInfoId;
	}

	public void setGoodsInfoId(int goodsInfoId) {
		this.goodsInfoId = goodsInfoId;
	}

	public String getGooodsEvaluation() {
		return gooodsEvaluation;
	}

	public void setGooodsEvaluation(String gooodsEvaluation) {
		this.gooodsEvaluation = gooodsEvaluation;
	}

	public int getGoodsEvaluationIndex() {
		return goodsEvaluationIndex;
	}

	/**
	 * No range check is done, so any int is stored exactly as given, including the -1 described
	 * above.
	 */
	public void setGoodsEvaluationIndex(int goodsEvaluationIndex) {
		this.goodsEvaluationIndex = goodsEvaluationIndex;
	}

	
}
