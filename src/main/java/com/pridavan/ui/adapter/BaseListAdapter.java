/*
 * Base for list adapters that show one row per element of the List in mList. It supplies the
 * count, item and id so subclasses only build rows in getView, and uses each position as the item
 * id.
 */
package com.pridavan.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页的适配器共用的部分: 以一个列表为数据, 每项一行
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Shows the given list itself (not a copy), so the caller's later additions appear after the
	 * next notifyDataSetChanged.
	 */
	public void setData(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list passed to setData counts as empty.
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
