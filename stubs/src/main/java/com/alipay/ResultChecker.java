// Stand-in for Alipay's pay-result checker: the stand-in payer answers unpaid, and an unpaid result
// claims nothing to check.
package com.alipay;

public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	/** RESULT_INVALID_PARAM if the string is not a pay result, RESULT_CHECK_SIGN_SUCCEED otherwise. */
	public int checkSign() {
		if (result == null || !result.startsWith("resultStatus={")) {
			return RESULT_INVALID_PARAM;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}
}
