/*
 * Shows lists of UserInfo rows and also acts as the list's click and scroll listener. getView
 * binds a recycled row with a shortened nickname, the level, and either the signature or, when
 * blVisitor is set, the last visit time. It then re-applies skin drawables through initSkin and
 * starts the head image load. A click opens UI_UserHomePage for the row's uid, and a fling pauses
 * head loading on the visible rows.
 */
package com.pridavan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.ui.UI_UserHomePage;
import com.pridavan.util.AsyncTaskFactory;
import com.melrirel.common.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户列表 (粉丝, 追随, 圈子居民, 搜索结果, 访客): 头像, 昵称, 等级, 签名.
 * 点击一行打开该用户的主页.
 */
public class PiaoFriendsListAdapter extends BaseListAdapter<UserInfo> implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/** 头像取回后的回调, 由列表页设置 */
	public AsyncTaskFactory.IResultCallback headCallback;
	/** true: 访客列表, 签名处显示来访时间 */
	public boolean blVisitor;
	/**
	 * Uses the default locale and time zone; it is shared by all rows and used only from getView.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public PiaoFriendsListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.piao_friends_list_item, null);
			holder = new ViewHolder();
			holder.head = (AsyncImageView) convertView.findViewById(R.id.iv_head);
			holder.headBg = (ImageView) convertView.findViewById(R.id.iv_head_bg);
			holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.level = (TextView) convertView.findViewById(R.id.tv_level);
			holder.signWord = (TextView) convertView.findViewById(R.id.tv_sign_word);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Done on every bind, not only at inflation, so rows recycled after a skin change pick up
		// the new drawables.
		initSkin(convertView, holder);

		UserInfo user = mList.get(position);
		// 昵称超过10个字时显示前10个字加"..."
		String nickName = user.userInfoSimple.nickName;
		// A 12-character nickname shows its first 10 characters plus "...", 13 in all; a null
		// nickname skips the cut.
		if (nickName != null && nickName.length() > 10) {
			nickName = nickName.substring(0, 10) + "...";
		}
		holder.nickName.setText(nickName);
		holder.level.setText(user.userInfoSimple.userLevel + "级");
		if (blVisitor) {
			// lastVisitTime is passed to Date as epoch milliseconds and the result fills
			// visit_time; a null time leaves the line blank.
			holder.signWord.setText(user.lastVisitTime == null ? ""
					: mContext.getString(R.string.visit_time, format.format(new Date(user.lastVisitTime))));
		} else {
			holder.signWord.setText(user.userInfoSimple.signature);
		}
		// Heads here use the general USER_HEAD type, keyed by uid.
		holder.head.setUrl(new ImageBean(ImageType.USER_HEAD, user.uid, user.userInfoSimple.avatarURL));
		return convertView;
	}

	/**
	 * Row and head-frame drawables come from PiaoaoApplication.resourceContext (the skin) and are
	 * set again on every bind.
	 */
	private void initSkin(View convertView, ViewHolder holder) {
		convertView.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources()
				.getDrawable(R.drawable.circle_item_bg));
		holder.headBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources()
				.getDrawable(R.drawable.user_head_bg));
	}

	/**
	 * Opens the user's home page. The "more" footer is not a UserInfo and is skipped.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof UserInfo)) {
			return;
		}
		Intent intent = new Intent(mContext, UI_UserHomePage.class);
		// uid is unboxed here, so a clicked row must carry a non-null uid.
		intent.putExtra("USER_ID", ((UserInfo) item).uid.longValue());
		mContext.startActivity(intent);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 快速滑动时暂停头像加载, 停下后继续
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			AsyncImageView head = (AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_head);
			if (head != null) {
				// Only the current children are touched; rows bound after this call are not paused
				// by it.
				head.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}
		}
	}

	static class ViewHolder {
		AsyncImageView head;
		ImageView headBg;
		TextView nickName;
		TextView level;
		TextView signWord;
	}
}
