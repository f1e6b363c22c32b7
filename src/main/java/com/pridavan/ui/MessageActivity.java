/*
 * Chat screen that keeps the conversation in memory as the list messages. The list is filled by
 * three LogicHttpTask replies, told apart by invocation.id: 89 for a page of history, 90 for
 * polled unread messages and 87 for a sent message. Replies that carry a uid in params[1] are
 * checked against aimUID, so answers for an earlier conversation are dropped after onNewIntent.
 * addMessages removes duplicates by mid and re-sorts by timeStamp, so pages, polls and sends can
 * arrive in any order. Polling runs only between onResume and onPause, through a Handler on the
 * main thread.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.Utils;
import com.melrirel.common.enums.IMContentType;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessagePage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONRpcException;

/**
 * 与一个用户的私信对话: 打开时取最近一页记录 (getIMMessageRecord), 顶部 "更多" 取更早的一页;
 * 在前台时定时取TA发来的未读私信 (getUnreadedMsg); 底部输入框发送 (sendIMMsg).
 * <br/>
 * 读取 "IM_UID" (long, 对方的uid); 从通知进入时还有 "pushTag" 与 "clickHandle"
 */
public class MessageActivity extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {

	/**
	 * Page size for the first page and for every older page; pages are numbered from 0.
	 */
	private static final int NUM_PER_PAGE = 20;
	/** 每次最多取的未读私信数 */
	private static final int MAX_UNREAD = 20;
	/** 在前台时取未读私信的间隔 */
	private static final long POLL_INTERVAL = 10 * 1000;

	/** 对方的uid */
	private long aimUID;
	/** 已取到的最早一页 */
	private int currentPage = 0;
	/**
	 * Kept in ascending timeStamp order by addMessages, and read directly by the adapter.
	 */
	private ArrayList<IMMessage> messages = new ArrayList<IMMessage>();

	private ImageView btnBack;
	private TextView tvTitle;
	private ListView mListView;
	private RelativeLayout layoutMore;
	private EditText etContent;
	private Button btnSend;
	private MessageAdapter mAdapter;
	private DialogUtil dialogUtil;
	/**
	 * Shows month, day and time without the year.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	private Handler pollHandler = new Handler();
	/**
	 * Reposts itself after each request whatever the reply, so while posted it polls every
	 * POLL_INTERVAL; onPause removes it.
	 */
	private Runnable pollTask = new Runnable() {
		public void run() {
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getUnreadedMsg(aimUID, MAX_UNREAD, MessageActivity.this, client);
			pollHandler.postDelayed(this, POLL_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// readIntent needs the adapter and the progress dialog that initView creates, so initView
		// runs first.
		setContentView(R.layout.message_layout);
		initView();
		readIntent();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 通知以 SINGLE_TOP 打开本界面, 已在前台时从这里进来: 换成通知中的对话重新加载
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, which readIntent then reads.
		setIntent(intent);
		readIntent();
	}

	private void readIntent() {
		// -1 when IM_UID is missing; the requests are then sent for uid -1.
		aimUID = getIntent().getLongExtra("IM_UID", -1L);
		takeNotice(getIntent());
		// Cleared before the first page is requested, so messages from the previous conversation
		// do not mix into the new one.
		messages.clear();
		mAdapter.notifyDataSetChanged();
		// With currentPage reset, the next "more" request asks for page 1.
		currentPage = 0;
		// "更多" 可能在上一个对话取完时已去掉; 加回后重设 adapter (旧版本只认 setAdapter 之前加的)
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(layoutMore);
		}
		mListView.setAdapter(mAdapter);
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// The arguments are the uid, page 0 and the page size; onRefresh reads the first two back
		// as params[1] and params[2].
		PiaoaoApplication.getInstance().ls.getIMMessageRecord(aimUID, 0, NUM_PER_PAGE, this, client);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing first keeps exactly one poll pending, even if onResume runs again without
		// onPause.
		pollHandler.removeCallbacks(pollTask);
		// The first poll comes after one interval rather than at once, because the history request
		// covers the start.
		pollHandler.postDelayed(pollTask, POLL_INTERVAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pollHandler.removeCallbacks(pollTask);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		tvTitle.setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.list);
		etContent = (EditText) findViewById(R.id.et_content);
		btnSend = (Button) findViewById(R.id.btn_send);

		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);
		// NORMAL scrolls to new rows only when the list already shows its last row.
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		// 顶部 "更多": 取更早的一页, 在 setAdapter 之前加入
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		mAdapter = new MessageAdapter();

		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}

	/**
	 * 加入列表: 已有的 (同一 mid) 不重复, 按时间从早到晚排列
	 */
	private int addMessages(IMMessage[] items) {
		// Returns how many new messages were added; onRefresh uses this to keep the scroll
		// position when an older page is put in front.
		int added = 0;
		if (items == null) {
			return added;
		}
		for (IMMessage im : items) {
			// Null entries and known mids are skipped; a message with a null mid never counts as a
			// duplicate, so it is always added.
			if (im == null || contains(im.mid)) {
				continue;
			}
			messages.add(im);
			added++;
		}
		// A null timeStamp sorts as 0, before all others; Collections.sort is stable, so messages
		// with equal stamps keep their insertion order.
		Collections.sort(messages, new Comparator<IMMessage>() {
			public int compare(IMMessage m1, IMMessage m2) {
				long t1 = m1.timeStamp == null ? 0 : m1.timeStamp;
				long t2 = m2.timeStamp == null ? 0 : m2.timeStamp;
				return t1 < t2 ? -1 : (t1 > t2 ? 1 : 0);
			}
		});
		showTitle();
		mAdapter.notifyDataSetChanged();
		return added;
	}

	private boolean contains(Long mid) {
		if (mid == null) {
			return false;
		}
		for (IMMessage im : messages) {
			if (mid.equals(im.mid)) {
				return true;
			}
		}
		return false;
	}

	/** 标题为对方的昵称 */
	private void showTitle() {
		for (IMMessage im : messages) {
			// For my own message the other side is the receiver, otherwise the sender; the first
			// non-empty name wins, and the title stays unchanged when no message has one.
			String name = isMine(im) ? im.toNickName : im.fromNickName;
			if (!TextUtils.isEmpty(name)) {
				tvTitle.setText(name);
				return;
			}
		}
	}

	private boolean isMine(IMMessage im) {
		// A message with a null fromUID counts as one from the other user.
		return im.fromUID != null && im.fromUID.longValue() == PiaoaoApplication.getInstance().getMyUid();
	}

	private void send() {
		String content = etContent.getText().toString();
		// Text made only of whitespace is refused, but other text is sent untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			Toast.makeText(this, R.string.content_empty_error, Toast.LENGTH_SHORT).show();
			return;
		}
		IMMessage im = new IMMessage();
		im.fromUID = PiaoaoApplication.getInstance().getMyUid();
		im.toUID = aimUID;
		im.content = content;
		im.contentType = IMContentType.TEXT;
		// Local clock; it orders the message only when the server sends nothing back.
		im.timeStamp = System.currentTimeMillis();
		if (GlobalField.myUserInfo != null) {
			im.fromNickName = GlobalField.myUserInfo.userInfoSimple.nickName;
			im.fromAvatarURL = GlobalField.myUserInfo.userInfoSimple.avatarURL;
		}
		// Stays disabled until the reply to request 87 or its failure enables it again, which
		// prevents a double send.
		btnSend.setEnabled(false);
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.sendIMMsg(im, this, client);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			send();
			break;
		case R.id.btn_more:
			// Asks for currentPage + 1, the page after the oldest one shown; onRefresh then sets
			// currentPage from the reply.
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getIMMessageRecord(aimUID, currentPage + 1, NUM_PER_PAGE, this,
					client);
			break;
		default:
			break;
		}
	}

	private void postException(LogicHttpTask invocation) {
		// 89 is the history request and 87 is the send; a failed poll (90) is ignored and simply
		// runs again at the next interval.
		switch (invocation.id) {
		case 89:
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_im_message_fail, Toast.LENGTH_SHORT).show();
			break;
		case 87:
			btnSend.setEnabled(true);
			Toast.makeText(PiaoaoApplication.globalContext, R.string.send_im_message_fail, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		case 89:
			dialogUtil.closeProgressDialog();
			// ErrorHandler receives the server's error code along with the text.
			ErrorHandler.show(getResources().getString(R.string.get_im_message_fail), e.getCode());
			break;
		case 87:
			btnSend.setEnabled(true);
			ErrorHandler.show(getResources().getString(R.string.send_im_message_fail), e.getCode());
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		// params[1] is the uid and params[2] the page number that the request was sent with.
		case 89: {
			// 已换成别的对话时丢掉旧的回复
			if (((Long) invocation.params[1]).longValue() != aimUID) {
				break;
			}
			dialogUtil.closeProgressDialog();
			IMMessagePage page = (IMMessagePage) retval;
			if (page == null) {
				break;
			}
			// Page 0 is the newest page.
			int pageOffset = (Integer) invocation.params[2];
			if (pageOffset == 0) {
				// 第一页: 显示最新的私信
				addMessages(page.items);
				// getCount includes the "more" header, so getCount - 1 is the last message.
				mListView.setSelection(mListView.getCount() - 1);
			} else {
				// 更早的一页加在前面, 停在原来的第一条
				int added = addMessages(page.items);
				// The header sits at position 0, so when 20 older messages arrive they fill
				// positions 1 to 20, the old first message moves to 21, and position 20 is
				// selected just above it.
				mListView.setSelection(added);
			}
			// Taken from the server's reply, so the next "more" asks for the page after it.
			currentPage = page.currentPage;
			// Pages are numbered from 0: with totalPage 3, page 2 is the last and the header is
			// removed; totalPage 0 removes it as well.
			if (page.currentPage >= page.totalPage - 1) {
				mListView.removeHeaderView(layoutMore);
			}
			break;
		}
		case 90:
			// Only unread messages from the current conversation are added, and ones already shown
			// are skipped by mid.
			if (((Long) invocation.params[1]).longValue() == aimUID) {
				addMessages((IMMessage[]) retval);
			}
			break;
		case 87: {
			btnSend.setEnabled(true);
			// params[1] is the IMMessage built in send.
			IMMessage sent = (IMMessage) invocation.params[1];
			// 服务器返回保存后的私信 (带 mid); 没有返回时显示发出的那条
			IMMessage saved = retval instanceof IMMessage ? (IMMessage) retval : sent;
			addMessages(new IMMessage[] { saved });
			etContent.setText("");
			mListView.setSelection(mListView.getCount() - 1);
			GlobalField.isNeedRequestStatics = true;
			break;
		}
		}
	}

	class MessageAdapter extends BaseAdapter {

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			// The id is the position, so ids change when older pages are added in front.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MessageActivity.this, R.layout.message_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.layoutLeft = convertView.findViewById(R.id.layout_left);
				holder.layoutRight = convertView.findViewById(R.id.layout_right);
				holder.headLeft = (AsyncImageView) convertView.findViewById(R.id.iv_head_left);
				holder.headRight = (AsyncImageView) convertView.findViewById(R.id.iv_head_right);
				holder.contentLeft = (TextView) convertView.findViewById(R.id.tv_content_left);
				holder.contentRight = (TextView) convertView.findViewById(R.id.tv_content_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IMMessage im = messages.get(position);
			// A null timeStamp shows an empty time.
			holder.time.setText(im.timeStamp == null ? "" : format.format(new Date(im.timeStamp)));
			// 我发的在右边, TA发的在左边
			if (isMine(im)) {
				holder.layoutLeft.setVisibility(View.GONE);
				holder.layoutRight.setVisibility(View.VISIBLE);
				holder.contentRight.setText(Utils.parsePiaoxinContent(im.content));
				// Rows are recycled, so setUrl runs on every bind and cancels the image request
				// left over from the row's previous message.
				holder.headRight.setUrl(new ImageBean(ImageType.USER_HEAD, im.fromUID, im.fromAvatarURL));
			} else {
				holder.layoutRight.setVisibility(View.GONE);
				holder.layoutLeft.setVisibility(View.VISIBLE);
				holder.contentLeft.setText(Utils.parsePiaoxinContent(im.content));
				// A message from the other side with no fromUID uses aimUID for the avatar key.
				holder.headLeft.setUrl(new ImageBean(ImageType.USER_HEAD, im.fromUID == null ? aimUID : im.fromUID,
						im.fromAvatarURL));
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView time;
		View layoutLeft;
		View layoutRight;
		AsyncImageView headLeft;
		AsyncImageView headRight;
		TextView contentLeft;
		TextView contentRight;
	}
}
