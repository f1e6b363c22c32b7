/*
 * Paged result that adds a public array of T_UserInfo items to what AbstractPage carries.
 */
package com.melrirel.common.user;

import com.melrirel.common.AbstractPage;

public class T_UserPage extends AbstractPage {
	public T_UserInfo[] items;

	public T_UserInfo[] getItems() {
		return items;
	}

	public void setItems(T_UserInfo[] items) {
		this.items = items;
	}

}
