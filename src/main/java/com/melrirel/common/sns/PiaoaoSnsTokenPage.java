/*
 * One page of bound SNS accounts: AbstractPage paging state plus the tokens in items.
 */
package com.melrirel.common.sns;

import com.melrirel.common.AbstractPage;

public class PiaoaoSnsTokenPage extends AbstractPage {
	private static final long serialVersionUID = -2765670983550582840L;
	public PiaoaoSnsToken[] items;
}
