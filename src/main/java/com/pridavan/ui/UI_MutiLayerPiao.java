/*
 * Shows the chain of layered PiaoXin messages around one message, identified by a pid taken from a
 * serialized "currentPiaoxin" extra or a "currentPid" long extra. onCreate clears the push
 * notification when the screen was opened from one and queues the "clickHandle" extra in
 * GlobalField.toReportStrs. It then sends a single getMultiLayeredPiao request. onRefresh appends
 * the returned items to listData, picks out the message with the same pid when only the id was
 * passed, and hands the list to the adapter. The reply button needs that message and opens
 * UI_Reply with it.
 */
package com.pridavan.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pridavan.ui.adapter.PridaVanListAdapter;
import com.pridavan.ui.customview.PridaVanItem;
import com.pridavan.util.AsyncTaskFactory;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

public class UI_MutiLayerPiao extends MelriRelActivity implements
		IFActivityCallback, View.OnClickListener {
	private ImageView btnBack, btnZuiding, btnZuidi, btnReply, btnHome;
	private ListView listView;
	private PridaVanListAdapter mAdapter;
	private ArrayList<PiaoXin> listData = new ArrayList<PiaoXin>();
	/**
	 * The message being viewed; when only a pid was passed it is null until onRefresh finds the
	 * returned item with that pid, and it stays null if none matches.
	 */
	private PiaoXin childPiaoXin;
	private Long pid;
	private PridaVanItem child;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mutilayer_piao);
		// 获取传递的参数。
		childPiaoXin = (PiaoXin) getIntent().getExtras().getSerializable(
				"currentPiaoxin");
		if (childPiaoXin == null) {
			// Without a serialized message the pid must come from "currentPid"; Bundle.getLong
			// returns 0 if that extra is missing too.
			pid = getIntent().getExtras().getLong("currentPid");
		} else {
			pid = childPiaoXin.pid;
		}
		initView();
		
		
		// 通过推送过来时，将通知的标志清除掉
		int pushTag = this.getIntent().getIntExtra("pushTag", 0);
		// A pushTag of 0, the default, means the screen was not opened from a push notification.
		if (pushTag != 0) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		
		// 记录待上报的点击
		if (GlobalField.toReportStrs == null) {
			GlobalField.toReportStrs = new ArrayList<String>();
		}

		String toReport = this.getIntent().getStringExtra("clickHandle");
		if (toReport != null) {
			// Removing the extra after reading it keeps a recreated activity, which receives the
			// same intent, from queuing the same click twice.
			this.getIntent().removeExtra("clickHandle");
			GlobalField.toReportStrs.add(toReport);
		}

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// The answer arrives in onRefresh and failures in one of the onException overloads; no
		// further pages are requested by this screen.
		PiaoaoApplication.getInstance().ls.getMultiLayeredPiao(pid, null, 0,
				Integer.MAX_VALUE, this, client);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(
				res.getDrawable(R.drawable.home_background));

		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(res.getDrawable(R.drawable.btn_home_selector));
		findViewById(R.id.layout_title).setBackgroundDrawable(
				res.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(res
				.getColor(R.color.title_color));
	}

	private void initView() {
		mAdapter = new PridaVanListAdapter(this);
		// Redraws the list only when a thumbnail download returned bytes; a null buffer leaves the
		// rows unchanged.
		thumbnailCallback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};

		mAdapter.setThumbnailCallback(thumbnailCallback);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setCacheColorHint(0);
		// 取消listview分割线
		listView.setDivider(null);
		listView.setSelector(R.color.touming);
		// The adapter handles both scrolling and item clicks for the list.
		listView.setOnScrollListener(mAdapter);
		listView.setOnItemClickListener(mAdapter);
		
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		btnZuiding = (ImageView) findViewById(R.id.btn_zuiding);
		btnZuidi = (ImageView) findViewById(R.id.btn_zuidi);
		btnReply = (ImageView) findViewById(R.id.btn_reply);

		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnZuidi.setOnClickListener(this);
		btnZuiding.setOnClickListener(this);
		btnReply.setOnClickListener(this);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		Toast.makeText(PiaoaoApplication.globalContext, "获取多重父飘信失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		Toast.makeText(PiaoaoApplication.globalContext, "获取多重父飘信失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		// Server errors carry a code that ErrorHandler shows with the message; transport and
		// JSON-RPC failures only get the toast.
		ErrorHandler.show("获取多重父飘信失败", e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		PiaoXinPage result = (PiaoXinPage) retval;
		// Items are appended, so a second response would add rows to those already shown instead
		// of replacing them.
		for (PiaoXin item : result.items) {
			if (childPiaoXin == null) {
				// Long.equals compares values, so the boxed pid matches the item's pid by number,
				// not by identity.
				if (pid.equals(item.pid)) {
					childPiaoXin = item;
				}
			}
			listData.add(item);
		}

		mAdapter.setData(listData);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing UI_TopFrame back and closes the
			// activities above it instead of starting a new one; the extra selects the tab that
			// was current.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		case R.id.btn_zuiding:
			listView.setSelection(0);
			break;
		case R.id.btn_zuidi:
			// Selecting the position equal to the row count scrolls to the end of the list.
			listView.setSelection(listData.size());
			break;
		case R.id.btn_reply:
			// Replying is ignored until the viewed message is known; the reply screen is started
			// with request code 24.
			if (childPiaoXin != null) {
				Intent intent1 = new Intent(this, UI_Reply.class);
				Bundle extra = new Bundle();
				extra.putSerializable("PiaoXin", childPiaoXin);
				intent1.putExtras(extra);
				startActivityForResult(intent1, 24);
			}
			break;
		}
	}
}
