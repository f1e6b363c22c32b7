/*
 * Result of an email login: the session id plus the user's info, both as public fields.
 */
package com.melrirel.common.result;

import com.melrirel.common.user.UserInfo;

import java.io.Serializable;

public class LoginByEmailResult implements Serializable {
	private static final long serialVersionUID = -6418834573924590823L;

	/**
	 * 本次会话ID
	 */
	public String sessionID;

	/**
	 * 用户信息
	 */
	public UserInfo userInfo;
}
