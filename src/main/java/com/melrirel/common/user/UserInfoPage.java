/*
 * One page of users: AbstractPage paging state plus the users in items.
 */
package com.melrirel.common.user;

import com.melrirel.common.AbstractPage;

public class UserInfoPage extends AbstractPage {
	private static final long serialVersionUID = -6907145164057095462L;
	public UserInfo[] items;
}
