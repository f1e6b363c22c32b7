// Stand-in for Alipay's pay-result checker: checks the signature that MobileSecurePayer puts on a
// paid result (a SHA-256 digest of the echoed order); an unpaid result claims nothing to check.
package com.alipay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private static final String SIGN_MARK = "&sign_type=\"SHA-256\"&sign=\"";

	private final String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	/**
	 * RESULT_INVALID_PARAM if the string is not a pay result, RESULT_CHECK_SIGN_FAILED if it claims
	 * a payment whose signature does not match, RESULT_CHECK_SIGN_SUCCEED otherwise.
	 */
	public int checkSign() {
		if (result == null) {
			return RESULT_INVALID_PARAM;
		}
		String status = between(result, "resultStatus={", "};memo={");
		int contentStart = result.indexOf("};result={");
		if (status == null || contentStart < 0 || !result.endsWith("}")) {
			return RESULT_INVALID_PARAM;
		}
		if (!MobileSecurePayer.STATUS_PAID.equals(status)) {
			return RESULT_CHECK_SIGN_SUCCEED;
		}
		String signed = result.substring(contentStart + "};result={".length(), result.length() - 1);
		int mark = signed.lastIndexOf(SIGN_MARK);
		if (mark < 0 || !signed.endsWith("\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		String content = signed.substring(0, mark);
		if (!content.contains("&success=\"true\"") || !signed.equals(sign(content))) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}

	/** The content followed by its sign type and SHA-256 hex digest. */
	static String sign(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return content + SIGN_MARK + hex + "\"";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String between(String s, String start, String end) {
		int i = s.indexOf(start);
		if (i < 0) {
			return null;
		}
		int j = s.indexOf(end, i + start.length());
		return j < 0 ? null : s.substring(i + start.length(), j);
	}
}
