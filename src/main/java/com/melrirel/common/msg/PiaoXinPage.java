/*
 * One page of piaoxin: AbstractPage paging state plus the entries in items.
 */
package com.melrirel.common.msg;

import com.melrirel.common.AbstractPage;

public class PiaoXinPage extends AbstractPage {
	private static final long serialVersionUID = -158092847045414605L;
	public PiaoXin[] items;
}
