/*
 * Grid adapter over the static GlobalField.mThumbIds array of drawable resource ids, one cell per
 * entry; getItem returns the resource id and getItemId the position.
 */
package com.pridavan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridavan.global.GlobalField;

/**
 * 发布页的表情网格, 每格一个 GlobalField.mThumbIds 中的表情. 格子的位置就是表情在 mThumbIds 中的下标.
 */
public class GridFaceItemAdapter extends BaseAdapter {

	private Context mContext;

	public GridFaceItemAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return GlobalField.mThumbIds.length;
	}

	public Object getItem(int position) {
		return GlobalField.mThumbIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// New cells get CENTER_INSIDE and 4-pixel padding; recycled cells keep those settings and
		// only change their image.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(4, 4, 4, 4);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(GlobalField.mThumbIds[position]);
		return imageView;
	}
}
