// Stand-in for Alipay's secure payer (billing): it answers every order unpaid (cancelled, status 6001).
package com.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	/**
	 * Takes an order and later sends the pay result string to the handler as message {@code what}:
	 * {@code resultStatus={6001};memo={用户取消支付};result={}}. Returns false, sending nothing, for
	 * an empty order.
	 */
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		if (orderInfo == null || orderInfo.length() == 0 || handler == null) {
			return false;
		}
		handler.sendMessage(handler.obtainMessage(what, "resultStatus={6001};memo={用户取消支付};result={}"));
		return true;
	}
}
