/*
 * One page of skins: AbstractPage paging state plus the skins in items.
 */
package com.melrirel.common.setting;

import com.melrirel.common.AbstractPage;

public class SkinInfoPage extends AbstractPage {
	private static final long serialVersionUID = -1872082665712176084L;
	public SkinInfo[] items;
}
