/*
 * Adapts PridaVanListAdapter to a circle's piao lists. Rows are CirclePridaVanItem, a piao by the
 * circle manager gets the sticky display, and detail screens open without a request code.
 */
package com.pridavan.ui.adapter;

import android.content.Context;
import android.content.Intent;

import com.pridavan.ui.customview.CirclePridaVanItem;
import com.pridavan.ui.customview.PridaVanItem;
import com.melrirel.common.msg.PiaoXin;

/**
 * 圈子详情页的飘信列表 (圈子飘信和精华飘信两个标签共用; blChildrenPiaoList 为圈子飘信标签).
 * 每行是一个 CirclePridaVanItem, 圈主发的飘信显示圈主头像.
 */
public class CirclePiaoListAdapter extends PridaVanListAdapter {

	/** 圈主ID, 作者是圈主的行显示圈主头像 */
	public Long managerID;

	public CirclePiaoListAdapter(Context context) {
		super(context);
	}

	@Override
	protected PridaVanItem newItem() {
		return new CirclePridaVanItem(mContext);
	}

	@Override
	protected boolean showsSticky(PiaoXin px) {
		// With a null managerID no row is sticky; equals compares the boxed ids by value.
		return managerID != null && managerID.equals(px.authorUID);
	}

	/** No request code: the circle screen's code 0 means a new piao was published. */
	@Override
	protected void open(Intent intent) {
		mContext.startActivity(intent);
	}
}
