// Stand-in for Alipay's secure payer (billing): it answers every order unpaid (cancelled, status 6001);
// only a test's own call to setNextAnswerPaid(true) makes the next order answer paid (status 9000).
package com.alipay;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class MobileSecurePayer {
	static final String STATUS_PAID = "9000";
	static final String STATUS_CANCELLED = "6001";

	private static final AtomicBoolean nextPaid = new AtomicBoolean(false);

	/**
	 * Test hook: true makes the next pay() answer paid, once; false (the default) keeps it unpaid.
	 * Nothing in the app calls this.
	 */
	public static void setNextAnswerPaid(boolean paid) {
		nextPaid.set(paid);
	}

	/**
	 * Takes an order and later sends the pay result string to the handler as message {@code what}:
	 * {@code resultStatus={code};memo={text};result={content}}. Returns false, sending nothing, for
	 * an empty order.
	 */
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		if (orderInfo == null || orderInfo.length() == 0 || handler == null) {
			return false;
		}
		String answer;
		if (nextPaid.getAndSet(false)) {
			String content = orderInfo + "&success=\"true\"";
			answer = "resultStatus={" + STATUS_PAID + "};memo={};result={"
					+ ResultChecker.sign(content) + "}";
		} else {
			answer = "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消支付};result={}";
		}
		handler.sendMessage(handler.obtainMessage(what, answer));
		return true;
	}
}
