/*
 * Bean for an order's evaluation: the order id, the text, a numeric rating, the delivery time and
 * the per-dish evaluations, with plain accessors and no checks.
 */
package com.galrovel.emeiwei.order.pojo;

import java.util.List;

/**
 * Evaluation of an order, sent field by field through RequestParamsUtil (the names, typos
 * included, are the parameter names).
 */
public class OrderEvaluationPojo {

    private int orderId;

    private String evaluation;

    /**
     * Renaming this field or its accessors would change the parameter name that is sent.
     */
    private int evluationIndex;

    private long deliveryTime;

    /**
     * Nested list of per-dish evaluations, null until set.
     */
    private List<GoodsEvaluationsPojo> goodsEvaluations;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public int getEvluationIndex() {
        return evluationIndex;
    }

    public void setEvluationIndex(int evluationIndex) {
        this.evluationIndex = evluationIndex;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public List<GoodsEvaluationsPojo> getGoodsEvaluations() {
        return goodsEvaluations;
    }

    public void setGoodsEvaluations(List<GoodsEvaluationsPojo> goodsEvaluations) {
        this.goodsEvaluations = goodsEvaluations;
    }
}
