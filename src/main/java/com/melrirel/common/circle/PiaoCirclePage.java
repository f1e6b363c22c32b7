/*
 * One page of circles: AbstractPage paging state plus the circles in items.
 */
package com.melrirel.common.circle;

import com.melrirel.common.AbstractPage;

public class PiaoCirclePage extends AbstractPage {
	private static final long serialVersionUID = -776448854689784673L;
	public PiaoCircle[] items;
}
