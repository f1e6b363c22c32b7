/*
 * Adds nothing to LoginResult beyond its own serialization id.
 */
package com.melrirel.common.result;

/**
 * 第三方认证登录的结果
 */
public class LoginBySnsResult extends LoginResult {
	private static final long serialVersionUID = 2203648733590414187L;
}
