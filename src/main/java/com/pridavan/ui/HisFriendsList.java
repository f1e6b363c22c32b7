/*
 * Activity that lists the users related to one user, either the people they follow or their fans,
 * chosen by the "Type" intent extra, for the user given in the "UID" extra. onCreate builds the
 * views, then asks the application's ls service for the first page, with this activity as the
 * callback. onRefresh appends each returned page to a shared list, updates the adapter and the
 * paging state, and removes the "more" footer after the last page. The footer button requests the
 * next page using the stored timeStamp and currentPage. The onException overloads close the
 * progress dialog and report the failure.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.ui.adapter.PiaoFriendsListAdapter;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 该界面专门用于显示TA的追随和粉丝列表
 * 
 * <br/>
 * 
 */
public class HisFriendsList extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {
	/**
	 * 要查看的用户
	 */
	private Long uid;
	/**
	 * 1:追随列表 2:粉丝列表
	 */
	private int type;
	private static final String VIEW_TAG_FANS = "好友的粉丝列表";
	private static final String VIEW_TAG_FOLLOW = "好友追随列表页面";
	/**
	 * Accumulates every page received, and the same list is handed to the adapter after each page,
	 * so rows from earlier pages stay visible.
	 */
	private ArrayList<UserInfo> listPiaoFriends = new ArrayList<UserInfo>();
	private PiaoFriendsListAdapter mAdapter;
	private ListView mListView;
	private static final int NUM_LIMIT = 30;

	/**
	 * Paging cursor taken from the last response: it is null and 0 before the first page, and each
	 * page overwrites it, so a "more" request asks for currentPage + 1 with the latest timeStamp.
	 */
	private Long timeStamp = null;
	private int currentPage = 0;
	private RelativeLayout layoutMore;

	private TextView tvEmpty;

	private ImageView backIv, homeIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, including the one for the
		// title TextView.
		setContentView(R.layout.his_pridavan_list);
		// A missing extra gives a Type of 0 and a UID of -1; a type of 0 matches neither constant,
		// so no title, empty-list text or request branch runs.
		type = getIntent().getIntExtra("Type", 0);
		uid = getIntent().getLongExtra("UID", -1L);
		if (type == IFHisFriendsList.HIS_FOLLOWS) {
			MobclickAgent.onEvent(this, VIEW_TAG_FOLLOW);
			((TextView) findViewById(R.id.whos_home)).setText("TA的追随");

		} else if (type == IFHisFriendsList.HIS_FANS) {
			MobclickAgent.onEvent(this, VIEW_TAG_FANS);
			((TextView) findViewById(R.id.whos_home)).setText("TA的粉丝");

		}
		// initView must run before initData, because initData shows the progress dialog that
		// initView creates.
		initView();
		initData();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resource) {
		// Reapplies the background, title colour and button images from the given Resources; it
		// needs backIv and homeIv already assigned by initView.
		findViewById(R.id.layout).setBackgroundDrawable(resource.getDrawable(R.drawable.home_background));
		((TextView) findViewById(R.id.whos_home)).setTextColor(resource.getColor(R.color.title_color));
		backIv.setImageDrawable(resource.getDrawable(R.drawable.btn_back_selector));
		homeIv.setImageDrawable(resource.getDrawable(R.drawable.btn_home_selector));
		findViewById(R.id.title).setBackgroundDrawable(resource.getDrawable(R.drawable.global_bg));
	}

	private DialogUtil dialogUtil;

	private void initData() {
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		if (type == IFHisFriendsList.HIS_FOLLOWS) {
			// The follows view requests relation 2 and the fans view relation 1, the reverse of
			// the type values; the error handlers map 2 to the follow-list message and 1 to the
			// fans-list message.
			PiaoaoApplication.getInstance().ls.getRelatedUsers(uid, 2, timeStamp, currentPage, NUM_LIMIT, this, client);
		} else if (type == IFHisFriendsList.HIS_FANS) {
			PiaoaoApplication.getInstance().ls.getRelatedUsers(uid, 1, timeStamp, currentPage, NUM_LIMIT, this, client);
		}
	}

	/**
	 * Given to the adapter as headCallback; it redraws the list when an asynchronous result
	 * arrives with a non-null _byteBuffer and ignores results without one.
	 */
	private AsyncTaskFactory.IResultCallback callback = new AsyncTaskFactory.IResultCallback() {
		@Override
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			if (result._byteBuffer != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private void initView() {
		this.mListView = (ListView) findViewById(R.id.list);

		// A cache colour hint of 0 keeps the list background transparent while scrolling, and a
		// null divider removes the row separators.
		this.mListView.setCacheColorHint(0);
		this.mListView.setDivider(null);
		this.mListView.setSelector(R.color.touming);

		// The "more" footer is inflated with the application context and added before setAdapter,
		// which older ListView versions require for footers.
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		this.mListView.addFooterView(layoutMore);

		mAdapter = new PiaoFriendsListAdapter(this);
		mAdapter.headCallback = callback;

		this.mListView.setAdapter(mAdapter);
		// The adapter also handles item clicks and scroll events.
		this.mListView.setOnItemClickListener(mAdapter);
		this.mListView.setOnScrollListener(mAdapter);

		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		if (type == IFHisFriendsList.HIS_FOLLOWS) {
			tvEmpty.setText("Ta还没追随任何人");
		} else if (type == IFHisFriendsList.HIS_FANS) {
			tvEmpty.setText("Ta没有任何粉丝");
		}

		backIv = (ImageView) findViewById(R.id.btn_back);
		homeIv = (ImageView) findViewById(R.id.btn_home);
		backIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);

		// The dialog is created once here and reused by every request; each callback path closes
		// it.
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		btnMore.setOnClickListener(this);

	}

	/**
	 * 错误信息回调
	 * 
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException jre) {
		postException(invocation);
	}

	private void postException(LogicHttpTask invocation) {
		dialogUtil.closeProgressDialog();
		// Reads the Integer at params[2] of the failed task: 2 shows the follow-list failure
		// toast, 1 shows the fans-list one, and any other value only closes the dialog.
		Integer relation = (Integer) invocation.params[2];
		if (relation == 2) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_follow_list_fail, Toast.LENGTH_SHORT).show();
		} else if (relation == 1) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_fans_list_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 错误信息回调
	 */
	@Override
	public void onException(LogicHttpTask invocation, Throwable t) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		// Works like postException, but also passes the server's error code from the PiaoException
		// to ErrorHandler along with the matching message.
		dialogUtil.closeProgressDialog();
		Integer relation = (Integer) invocation.params[2];
		if (relation == 2) {
			ErrorHandler.show(getResources().getString(R.string.get_follow_list_fail), e.getCode());
		} else if (relation == 1) {
			ErrorHandler.show(getResources().getString(R.string.get_fans_list_fail), e.getCode());
		}
	}

	/**
	 * 列表数据回调
	 * 
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		UserInfoPage page = (UserInfoPage) retval;
		// A null page only closes the dialog, leaving the list and the paging state unchanged.
		if (page != null)
		{
			timeStamp = page.timeStamp;
			currentPage = page.currentPage;
			for (UserInfo ui : page.items) {
				listPiaoFriends.add(ui);
			}

			// Checks the accumulated list rather than this page, so an empty later page never
			// hides rows already shown.
			if (listPiaoFriends.size() == 0) {
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			mAdapter.setData(listPiaoFriends);
			mAdapter.notifyDataSetChanged();
			// Pages are zero-based: with totalPage 3, the footer is removed when page 2 arrives,
			// so no further request can come from it.
			if (page.currentPage == page.totalPage - 1) {
				mListView.removeFooterView(layoutMore);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			// CLEAR_TOP together with SINGLE_TOP returns to an existing UI_TopFrame and closes the
			// activities above it instead of stacking a new one; the current tab index is passed
			// as "Index".
			Intent intent = new Intent(this, UI_TopFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			this.startActivity(intent);
			break;

		case R.id.btn_more:
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			if (type == IFHisFriendsList.HIS_FOLLOWS) {
				// Asks for the page after the last one received, with the latest timeStamp, using
				// the same relation codes as initData.
				PiaoaoApplication.getInstance().ls.getRelatedUsers(uid, 2, timeStamp, currentPage + 1, NUM_LIMIT, this,
						client);
			} else if (type == IFHisFriendsList.HIS_FANS) {
				PiaoaoApplication.getInstance().ls.getRelatedUsers(uid, 1, timeStamp, currentPage + 1, NUM_LIMIT, this,
						client);
			}
			break;
		default:
			break;
		}
	}
}
