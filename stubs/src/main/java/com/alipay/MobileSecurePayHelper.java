// Stand-in for the Alipay secure-payment service check: the payment service is this stand-in,
// which is always present, so nothing has to be installed.
package com.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	/** Whether the secure-payment service can take a payment. */
	public boolean detectMobile_sp() {
		return true;
	}
}
