/*
 * Holds one bound SNS account and turns its credentials into a query-like string and back.
 * toTokenStr writes snsUID, accessToken and accessTokenSecret as key=value pairs joined by '&'.
 * generateSnsToken reads those three keys back through getParameter. snsUID lives in TokenBase,
 * set through setSnsUID; the two token fields live here.
 */
package com.melrirel.common.sns;

import java.io.Serializable;

/**
 * A third-party (SNS) account bound to a piaoao account. snsType 1 is QQ, 5 Sina Weibo.
 */
public class PiaoaoSnsToken extends TokenBase implements Serializable {
	private static final long serialVersionUID = 2409386915745116531L;
	private int snsType;
	private String snsName;
	private String snsNickname;
	private String piaoaoToken;
	private String accessToken;
	private String accessTokenSecret;

	/**
	 * Overrides TokenBase's method, so code holding only a TokenBase still gets this account's
	 * type.
	 */
	@Override
	public int getSnsType() {
		return snsType;
	}

	public void setSnsType(int snsType) {
		this.snsType = snsType;
	}

	public String getSnsName() {
		return snsName;
	}

	public void setSnsName(String snsName) {
		this.snsName = snsName;
	}

	public String getSnsNickname() {
		return snsNickname;
	}

	public void setSnsNickname(String snsNickname) {
		this.snsNickname = snsNickname;
	}

	public String getPiaoaoToken() {
		return piaoaoToken;
	}

	public void setPiaoaoToken(String piaoaoToken) {
		this.piaoaoToken = piaoaoToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	@Override
	protected void generateSnsToken(String[] tokenValues) {
		// Reads the same three keys that toTokenStr writes; a key added to one side must be added
		// to the other.
		setSnsUID(getParameter(tokenValues, "snsUID"));
		accessToken = getParameter(tokenValues, "accessToken");
		accessTokenSecret = getParameter(tokenValues, "accessTokenSecret");
	}

	/**
	 * The form fromTokenStr reads back. A null value is written empty, and getParameter reads an
	 * empty value as null.
	 */
	@Override
	public String toTokenStr() {
		// Example: snsUID 42, accessToken null and accessTokenSecret "s" give
		// snsUID=42&accessToken=&accessTokenSecret=s, and reading that back returns accessToken as
		// null.
		return "snsUID=" + (getSnsUID() == null ? "" : getSnsUID())
				+ "&accessToken=" + (accessToken == null ? "" : accessToken)
				+ "&accessTokenSecret=" + (accessTokenSecret == null ? "" : accessTokenSecret);
	}
}
