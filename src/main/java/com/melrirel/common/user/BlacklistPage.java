/*
 * A UserInfoPage subtype that adds nothing but its own serialization id.
 */
package com.melrirel.common.user;

/**
 * 黑名单中的用户, 一页
 */
public class BlacklistPage extends UserInfoPage {
	private static final long serialVersionUID = 5311580960238148874L;
}
