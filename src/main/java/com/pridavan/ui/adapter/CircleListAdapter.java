/*
 * Shows PiaoCircle rows and also acts as the list's item-click and scroll listener. getView binds
 * each circle's name, announcement and icon into recycled rows. A click opens UI_CircleDetail with
 * the circle itself, and a fling pauses the icon loaders of the visible rows.
 */
package com.pridavan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.ui.UI_CircleDetail;
import com.pridavan.util.AsyncTaskFactory;
import com.melrirel.common.circle.PiaoCircle;

/**
 * 圈子列表: 圈子头像, 圈名, 公告. 点击一行打开圈子详情.
 */
public class CircleListAdapter extends BaseListAdapter<PiaoCircle> implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/** 圈子头像取回后的回调, 由列表页设置 */
	public AsyncTaskFactory.IResultCallback callback;

	public CircleListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused; the ViewHolder in the tag spares findViewById calls
		// on recycled views.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.circle_list_item, null);
			holder = new ViewHolder();
			holder.head = (AsyncImageView) convertView.findViewById(R.id.iv_circle_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_circle_name);
			holder.notice = (TextView) convertView.findViewById(R.id.tv_notice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 行背景随皮肤
		convertView.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources()
				.getDrawable(R.drawable.circle_item_bg));

		PiaoCircle circle = mList.get(position);
		// The CID is what is shown as the circle's name.
		holder.name.setText(circle.CID);
		holder.notice.setText(circle.announcement);
		// 圈子头像按圈名缓存, 与圈子详情页相同
		holder.head.setUrl(new ImageBean(ImageType.CIRCLE_HEAD, circle.CID, circle.iconURL));
		return convertView;
	}

	/**
	 * Opens the circle's page with the whole circle under "Circle", so it shows without a fetch.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition is used rather than mList so that header or footer rows, which are not
		// PiaoCircle, reach the return.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof PiaoCircle)) {
			return;
		}
		Intent intent = new Intent(mContext, UI_CircleDetail.class);
		intent.putExtra("Circle", (PiaoCircle) item);
		mContext.startActivity(intent);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 快速滑动时暂停圈子头像加载, 停下后继续
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			AsyncImageView head = (AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_circle_head);
			if (head != null) {
				// Every visible row is set: paused during SCROLL_STATE_FLING, resumed when idle or
				// during touch scrolling.
				head.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}
		}
	}

	static class ViewHolder {
		AsyncImageView head;
		TextView name;
		TextView notice;
	}
}
