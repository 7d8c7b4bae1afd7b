/*
 * Callback contract with four outcomes, each passing the payment type as an int.
 */
package com.galrovel.emeiwei.order.http;

public interface OnPayListener {
	void onPaySuccess(int payType);
	void onPayFail(int payType);
	void onPayWaiting(int payType);
	void onCheckedFail(int payType);
}
