/*
 * One page of IM messages: AbstractPage paging state plus the messages in items.
 */
package com.melrirel.common.msg;

import com.melrirel.common.AbstractPage;

public class IMMessagePage extends AbstractPage {
	private static final long serialVersionUID = 2806351219169253942L;
	public IMMessage[] items;
}
