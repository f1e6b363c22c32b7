/*
 * One row of the chat list, summarising a conversation from an IMMessageTalker. setData decides
 * which side is the other party by comparing fromUID with the app's own uid and keeps that uid in
 * mOtherUid. The two click handlers set up once in initViews read it at click time: the row opens
 * MessageActivity with "IM_UID", and the delete button reports the uid to the IMListener. Rows can
 * be reused, so setData writes every visible field, including an empty time and a hidden unread
 * count.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.ui.MessageActivity;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.Utils;
import com.melrirel.common.enums.IMContentType;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessageTalker;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天朋友列表的一项: 对方的头像、昵称, 最后一条消息、时间和未读数。点击打开与对方的对话
 * (MessageActivity, "IM_UID" 为对方 uid); 删除模式下显示删除按钮, 点击回调 onDeleteBtnClick(对方 uid)。
 */
public class ChatFriendItem extends RelativeLayout {

	/**
	 * 聊天项的回调
	 */
	public interface IMListener {
		/** 删除与 uid 的对话 */
		public void onDeleteBtnClick(Long uid);

		/**
		 * Neither audio callback is invoked by this class.
		 */
		public void onPlayAudio(IMMessage im);

		public void onStopAudio(IMMessage im);
	}

	private Context mContext;
	private AsyncImageView ivHead;
	private TextView tvName;
	private TextView tvLastMessage;
	private TextView tvTime;
	private TextView tvNewCount;
	private Button btnDelete;
	private IMListener mListener;
	private AsyncTaskFactory.IResultCallback mCallback;
	/** 对方的 uid */
	private Long mOtherUid;

	public ChatFriendItem(Context context) {
		super(context);
		initViews(context);
	}

	public ChatFriendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.chat_friend_item, this, true);
		ivHead = (AsyncImageView) findViewById(R.id.iv_head);
		tvName = (TextView) findViewById(R.id.tv_chat_name);
		tvLastMessage = (TextView) findViewById(R.id.tv_chat_last_message);
		tvTime = (TextView) findViewById(R.id.tv_chat_time);
		tvNewCount = (TextView) findViewById(R.id.tv_chat_new_count);
		btnDelete = (Button) findViewById(R.id.btn_chat_delete);
		// Both handlers read mOtherUid when clicked, so a reused row reports whatever uid setData
		// set last; before any setData the uid is null.
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDeleteBtnClick(mOtherUid);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MessageActivity.class);
				intent.putExtra("IM_UID", mOtherUid);
				mContext.startActivity(intent);
			}
		});
	}

	public void setCallback(AsyncTaskFactory.IResultCallback callback) {
		mCallback = callback;
	}

	public void setIMListner(IMListener listener) {
		mListener = listener;
	}

	/**
	 * 对方是 from 和 to 中不是自己的一方
	 */
	public void setData(IMMessageTalker talker, boolean isShowDel) {
		String name;
		String avatarUrl;
		if (talker.fromUID != null && talker.fromUID.longValue() == PiaoaoApplication.getInstance().getMyUid()) {
			mOtherUid = talker.toUID;
			name = talker.toNickName;
			avatarUrl = talker.toAvatarURL;
		} else {
			mOtherUid = talker.fromUID;
			name = talker.fromNickName;
			avatarUrl = talker.fromAvatarURL;
		}
		tvName.setText(name);
		// A null uid is passed to the image bean as 0.
		ivHead.setUrl(new ImageBean(ImageType.USER_HEAD, mOtherUid == null ? 0 : mOtherUid.longValue(), avatarUrl));

		tvLastMessage.setText(lastMessageText(talker.lastMessage));

		if (talker.lastTime != null) {
			// The pattern has no year, only month-day and hour:minute, formatted in the default
			// time zone from lastTime as epoch milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			tvTime.setText(sdf.format(new Date(talker.lastTime)));
		} else {
			tvTime.setText("");
		}

		// A null or zero count hides the badge instead of showing "0".
		if (talker.newCount != null && talker.newCount > 0) {
			tvNewCount.setVisibility(VISIBLE);
			tvNewCount.setText(String.valueOf(talker.newCount));
		} else {
			tvNewCount.setVisibility(GONE);
		}

		btnDelete.setVisibility(isShowDel ? VISIBLE : GONE);
	}

	/** 文字消息显示内容, 语音、图片、位置显示类型 */
	private CharSequence lastMessageText(IMMessage im) {
		if (im == null) {
			return "";
		}
		// A missing content type is treated as text. Types are bit-tested, so a type carrying the
		// AUDIO bit always shows the audio label, even with content. Image and location show their
		// labels only when the content is empty; otherwise their content text is shown.
		int type = im.contentType == null ? IMContentType.TEXT : im.contentType;
		if ((type & IMContentType.AUDIO) != 0) {
			return mContext.getString(R.string.chat_item_audio);
		}
		if ((type & IMContentType.IMAGE) != 0 && (im.content == null || im.content.length() == 0)) {
			return mContext.getString(R.string.chat_item_image);
		}
		if ((type & IMContentType.LOCATION) != 0 && (im.content == null || im.content.length() == 0)) {
			return mContext.getString(R.string.chat_item_location);
		}
		if (im.content == null) {
			return "";
		}
		// Non-empty content of any other type is rendered through Utils.parsePiaoxinContent.
		return Utils.parsePiaoxinContent(im.content);
	}
}
