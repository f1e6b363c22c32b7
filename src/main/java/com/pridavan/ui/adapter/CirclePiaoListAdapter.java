package com.pridavan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.pridavan.R;
import com.pridavan.ui.UI_PridavanDetail;
import com.pridavan.ui.customview.CirclePridaVanItem;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情页的飘信列表 (圈子飘信和精华飘信两个标签共用). 每行是一个 CirclePridaVanItem,
 * 圈主发的飘信显示圈主头像.
 */
public class CirclePiaoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<PiaoXin> mList = new ArrayList<PiaoXin>();
	/** 圈主ID, 作者是圈主的行显示圈主头像 */
	public Long managerID;
	/** true: 圈子飘信标签, 行按下时显示按下的颜色; false: 精华飘信标签 */
	public boolean blChildrenPiaoList;

	public CirclePiaoListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Shows the given list itself (not a copy), so the caller's later additions appear after the
	 * next notifyDataSetChanged.
	 */
	public void setData(List<PiaoXin> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CirclePridaVanItem item;
		if (convertView instanceof CirclePridaVanItem) {
			item = (CirclePridaVanItem) convertView;
		} else {
			item = new CirclePridaVanItem(mContext);
		}
		PiaoXin px = mList.get(position);
		item.setData(px);
		// 圈主发的飘信显示圈主头像, 其余显示普通头像 (复用的行也要重设)
		if (managerID != null && managerID.equals(px.authorUID)) {
			item.showSticky();
		} else {
			item.showNormalHead();
		}
		if (blChildrenPiaoList) {
			item.setContentBackground(R.drawable.piao_reply_item_selector);
		}
		return item;
	}

	/**
	 * Opens the clicked piao's detail. The list's footer ("more") is not a PiaoXin and is skipped.
	 * No request code: the circle screen's code 0 means a new piao was published.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof PiaoXin)) {
			return;
		}
		Intent intent = new Intent(mContext, UI_PridavanDetail.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("currentPiaoxin", (PiaoXin) item);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
