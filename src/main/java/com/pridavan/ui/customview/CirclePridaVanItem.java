/*
 * Adds nothing to PridaVanItem beyond its two constructors, so circle rows render exactly as
 * ordinary message rows while still being a distinct type.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圈子页里的一条飘信, 与 PridaVanItem 相同 (头像 iv_head, 圈主头像 iv_manager_head);
 * 圈主发的飘信用 showSticky 显示圈主头像, 其他用 showNormalHead。
 */
public class CirclePridaVanItem extends PridaVanItem {

	public CirclePridaVanItem(Context context) {
		super(context);
	}

	public CirclePridaVanItem(Context context, AttributeSet attribute) {
		super(context, attribute);
	}
}
