/*
 * Extends UserInfoEntity without adding fields; only its serialization id differs.
 */
package com.melrirel.common.user;

public class T_UserInfo extends UserInfoEntity {
	private static final long serialVersionUID = -1036271946152330470L;
}
