/*
 * Binds a list of PiaoXin messages to reusable PridaVanItem rows, opens a detail screen when a
 * message row is tapped, and pauses image loading in rows during a fling. getView reuses a
 * convertView when it is already a PridaVanItem and fills it with setData. It then overrides the
 * head and background choices, so every branch must reset whatever a recycled row still carries.
 * Callers set authorUid, blChildrenPiaoList and the thumbnail callback before the list shows. The
 * adapter must also be registered as the list's item-click and scroll listener, or onItemClick and
 * onScrollStateChanged never run.
 */
package com.pridavan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.pridavan.R;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.ui.UI_PridavanDetail;
import com.pridavan.ui.customview.PridaVanItem;
import com.pridavan.util.AsyncTaskFactory;
import com.melrirel.common.enums.PiaoFlag;
import com.melrirel.common.msg.PiaoXin;

/**
 * 飘信列表 (最新/同城/精彩, 详情页的回复, 多层飘信, TA的飘信). 每行是一个 PridaVanItem.
 */
public class PridaVanListAdapter extends BaseListAdapter<PiaoXin> implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Passed to every row in getView; while it is null, rows get a null callback.
	 */
	private AsyncTaskFactory.IResultCallback thumbnailCallback;
	/** true: 回复(子飘)列表, 行按下时显示按下的颜色 */
	public boolean blChildrenPiaoList;
	/** 当前飘信作者的uid (详情页设置), 作者本人的回复用作者的行背景 */
	public String authorUid;
	/** 当前飘信的缩略图地址 (详情页设置) */
	public String thumbnail;

	public PridaVanListAdapter(Context context) {
		super(context);
	}

	/** 交给每一行, 缩略图取回后由调用者刷新列表 */
	public void setThumbnailCallback(AsyncTaskFactory.IResultCallback callback) {
		thumbnailCallback = callback;
	}

	/**
	 * A convertView that is not a PridaVanItem, including null on first layout, is replaced by a
	 * fresh row from newItem.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		PridaVanItem item;
		if (convertView instanceof PridaVanItem) {
			item = (PridaVanItem) convertView;
		} else {
			item = newItem();
		}
		PiaoXin px = mList.get(position);
		item.setCallback(thumbnailCallback);
		// setData resets the content background, so the reply backgrounds are set after it.
		item.setData(px);
		// 置顶的飘信用置顶头像, 其余普通头像 (复用的行也要重设)
		if (showsSticky(px)) {
			item.showSticky();
		} else {
			item.showNormalHead();
		}
		// The uids are compared as strings because authorUID goes through toString, so authorUid
		// "42" matches a PiaoXin whose authorUID prints as 42. An author reply takes this
		// background even in a children list; when neither case applies, the background set by
		// setData stays.
		if (authorUid != null && px.authorUID != null && authorUid.equals(px.authorUID.toString())) {
			item.setContentBackground(R.drawable.piao_author_reply_selector);
		} else if (blChildrenPiaoList) {
			item.setContentBackground(R.drawable.piao_reply_item_selector);
		}
		return item;
	}

	/**
	 * Factory hook, so a subclass can supply a different row type without changing getView.
	 */
	protected PridaVanItem newItem() {
		return new PridaVanItem(mContext);
	}

	/** 是否用置顶头像: 置顶的飘信 **/
	protected boolean showsSticky(PiaoXin px) {
		// Sticky only when the TOP bit is set in flag; a null flag counts as not sticky.
		return px.flag != null && (px.flag & PiaoFlag.TOP) != 0;
	}

	/**
	 * Opens the clicked piao's detail with request code 0, which the list screens take as "back
	 * from a detail" (the detail returns the PID when the piao was picked off or disliked). Header
	 * and footer rows are not PiaoXin and are skipped.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position is resolved through the parent rather than mList because it counts header rows,
		// which would shift indexes into mList.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof PiaoXin)) {
			return;
		}
		Intent intent = new Intent(mContext, UI_PridavanDetail.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("currentPiaoxin", (PiaoXin) item);
		intent.putExtras(bundle);
		open(intent);
	}

	/**
	 * Only an Activity context can receive the result. Any other context needs
	 * FLAG_ACTIVITY_NEW_TASK to start an activity outside an existing task, and gets no result
	 * back.
	 */
	protected void open(Intent intent) {
		if (mContext instanceof Activity) {
			((Activity) mContext).startActivityForResult(intent, 0);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 快速滑动时暂停行内头像和缩略图的加载, 停下后继续
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every state other than fling, including touch scroll and idle, resumes loading.
		boolean paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = view.getChildAt(i);
			// Each PridaVanItem row holds the head, manager head and photo AsyncImageViews under
			// these ids, and all three get the same paused state.
			if (child instanceof PridaVanItem) {
				((AsyncImageView) child.findViewById(R.id.iv_head)).setPaused(paused);
				((AsyncImageView) child.findViewById(R.id.iv_manager_head)).setPaused(paused);
				((AsyncImageView) child.findViewById(R.id.map_piao_photo)).setPaused(paused);
			}
		}
	}
}
