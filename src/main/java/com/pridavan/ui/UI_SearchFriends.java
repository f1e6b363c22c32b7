/*
 * Shows a searchable list of users: a keyword query or one of five category buttons sends a paged
 * request through the application's ls service with this activity as the callback, and onRefresh
 * merges the reply into mSearchList and the shared adapter. Keyword pages (invocation id 15) and
 * category pages (id 16) share one list, one footer slot and timeStampSearch, so a new search of
 * either kind replaces what the other showed. A fresh request passes a null timestamp and page 0,
 * while the "more" footer resends the stored timestamp with the next page number so the reply is
 * appended. Failures close the progress dialog and show a message chosen by id and category type.
 */
package com.pridavan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pridavan.ui.adapter.PiaoFriendsListAdapter;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONRpcException;

public class UI_SearchFriends extends MelriRelActivity implements OnClickListener, IFActivityCallback {
	private DialogUtil dialogUtil;
	private LinearLayout layoutSearchArea;
	private TextView btnFindToween;// 找同城
	private TextView btnFindNeighbout;// 找邻居
	private TextView btnPopularityStar;// 人气之星
	private TextView btnOnlineFriends;// 在线好友
	private TextView btnNewJoinFriends;// 最新加入
	private EditText searchEdit;
	private ImageView btnSearch;
	private ImageView btnBack;
	private ImageView btnHome;

	private PiaoFriendsListAdapter mAdapter;
	private ListView mListViewSearch;
	private TextView tvEmpty;
	private RelativeLayout currentFootView;

	private AsyncTaskFactory.IResultCallback headCallback;

	private InputMethodManager inputMethodManager;

	/**
	 * Accumulates every page of the current search; the adapter is handed this same list on each
	 * refresh, so clearing it here empties the view at the next notify.
	 */
	private ArrayList<UserInfo> mSearchList = new ArrayList<UserInfo>();

	/**
	 * Timestamp from the latest page of either search kind; the "more" buttons send it back with
	 * the next page number, and being non-null it tells the result handlers to append instead of
	 * clear.
	 */
	private Long timeStampSearch;

	/**
	 * Keyword of the last keyword search whose first page arrived; it is set in onRefresh, not
	 * when the request is sent, so a second click before the reply comes back sends a second
	 * request.
	 */
	private String keyWord;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_friends);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Views are found and listeners wired before super.onCreate runs, so every field is
		// assigned by the time the base class's creation code executes.
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Applies the main and title backgrounds, title colour and back/home icons from the given
	 * Resources; btnBack and btnHome must already be assigned by initView when this runs.
	 */
	@Override
	protected void refreshUI(Resources res) {
		// 整体布局部分
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		// 标题部分布局
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));

		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(res.getDrawable(R.drawable.btn_home_selector));

	}

	private void initView() {
		btnFindToween = (TextView) this.findViewById(R.id.btn_find_townee);
		btnFindNeighbout = (TextView) this.findViewById(R.id.btn_find_neighbour);
		btnPopularityStar = (TextView) this.findViewById(R.id.btn_popularity_star);
		btnOnlineFriends = (TextView) this.findViewById(R.id.btn_online_friends);
		btnNewJoinFriends = (TextView) this.findViewById(R.id.btn_new_join_friend);

		btnSearch = (ImageView) this.findViewById(R.id.btn_search);
		searchEdit = (EditText) this.findViewById(R.id.et_search_input);
		btnSearch.setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		btnBack = (ImageView) this.findViewById(R.id.btn_back);
		btnHome = (ImageView) this.findViewById(R.id.btn_home);
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);

		btnFindNeighbout.setOnClickListener(this);
		btnFindToween.setOnClickListener(this);
		btnPopularityStar.setOnClickListener(this);
		btnOnlineFriends.setOnClickListener(this);
		btnNewJoinFriends.setOnClickListener(this);

		// One adapter is the data source, item-click listener and scroll listener, and is reused
		// for every search; only its data list changes.
		mAdapter = new PiaoFriendsListAdapter(this);
		// Redraws the list whenever one of the adapter's async loads returns a non-null byte
		// buffer; a null buffer leaves the list unchanged.
		headCallback = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mAdapter.headCallback = headCallback;
		mListViewSearch = (ListView) findViewById(R.id.list);
		// A zero cache colour hint keeps the list from painting a solid colour behind rows while
		// it scrolls over the background drawable.
		mListViewSearch.setCacheColorHint(0);
		mListViewSearch.setDivider(null);
		mListViewSearch.setSelector(R.color.touming);
		mListViewSearch.setAdapter(mAdapter);
		mListViewSearch.setOnItemClickListener(mAdapter);
		mListViewSearch.setOnScrollListener(mAdapter);
		layoutSearchArea = (LinearLayout) findViewById(R.id.layout_search);
		dialogUtil = new DialogUtil();
		// The progress dialog is created once here; every request shows it and every result or
		// failure callback closes it.
		dialogUtil.createProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Each button first hides the soft keyboard through the window token of the focused
			// view, then acts; back also finishes this activity.
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			this.finish();
			break;
		case R.id.btn_home:
			Intent intentTab = new Intent(this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing UI_TopFrame in the task, finishing
			// activities above it, and passes the current tab index as "Index".
			intentTab.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentTab.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intentTab);
			break;
		case R.id.btn_search:
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			searchPiaoyou();
			break;
		case R.id.btn_find_townee:
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			findTownee();
			break;
		case R.id.btn_find_neighbour:
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			findNeighbour();
			break;
		case R.id.btn_popularity_star:
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			findPopularityStar();
			break;
		case R.id.btn_online_friends:
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			findOnlineFriends();
			break;
		case R.id.btn_new_join_friend:
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			findNewJoinFriends();
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索漂友
	 */
	private void searchPiaoyou() {
		Editable key = searchEdit.getText();
		// Whitespace-only input sends nothing; for example "  " trims to length 0.
		if (key.toString().trim().length() > 0) {
			// Repeating the previous keyword, once its search has come back, is ignored. The
			// comparison uses the untrimmed text, so "abc " and "abc" count as different searches.
			if (keyWord == null || !keyWord.equals(key.toString())) {
				dialogUtil.showProgressDialog();
				HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
				// The null timestamp and page 0 mark a fresh search; onRefresh sees the null in
				// params[4], clears the old results and keeps the keyword.
				PiaoaoApplication.getInstance().ls.queryPiaoUsers(null, null, key.toString(), null, 0, NUMBER_LIMIT, this, httpClient);

			}
		}
	}

	/**
	 * 查找最新加入好友
	 */
	private void findNewJoinFriends() {
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// Category searches differ only in the type code passed first, 64 here; the error handlers
		// read it back from params[1]. No keyword is sent and no repeat check applies.
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(64, null, 0, NUMBER_LIMIT, this, httpClient);
	}

	/**
	 * 查找在线好友
	 */
	private void findOnlineFriends() {
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(128, null, 0, NUMBER_LIMIT, this, httpClient);
	}

	/**
	 * 查找最受关注人群
	 */
	private void findPopularityStar() {
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(2, null, 0, NUMBER_LIMIT, this, httpClient);
	}

	/**
	 * 查找邻居
	 */
	private void findNeighbour() {
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(8, null, 0, NUMBER_LIMIT, this, httpClient);
	}

	/**
	 * 查找同城
	 */
	private void findTownee() {
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.searchPiaoBuddies(4, null, 0, NUMBER_LIMIT, this, httpClient);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// JSON-RPC failures and any other throwable take the same path: a short toast with no
		// error code.
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	/**
	 * 处理各种网络失败的情况
	 */
	private void postException(LogicHttpTask invocation) {
		dialogUtil.closeProgressDialog();
		// Id 15 is handled as the keyword search and id 16 as a category search whose type code
		// sits in params[1]; any other id only closes the dialog.
		switch (invocation.id) {
		case 15:
			Toast.makeText(PiaoaoApplication.globalContext, R.string.search_piao_user_fail, Toast.LENGTH_SHORT).show();
			break;
		case 16: {
			// Unboxing expects params[1] to hold an Integer; a type outside the five listed shows
			// no message.
			Integer type = (Integer) invocation.params[1];
			switch (type.intValue()) {
			case 2:// 最受关注人群

				Toast.makeText(PiaoaoApplication.globalContext, R.string.search_hottest_fail, Toast.LENGTH_SHORT).show();
				break;
			case 4:// 同城
				Toast.makeText(PiaoaoApplication.globalContext, R.string.search_toween_fail, Toast.LENGTH_SHORT).show();
				break;
			case 8:// 邻居
				Toast.makeText(PiaoaoApplication.globalContext, R.string.search_neighbour_fail, Toast.LENGTH_SHORT).show();
				break;
			case 64:// 最新加入
				Toast.makeText(PiaoaoApplication.globalContext, R.string.search_new_user_fail, Toast.LENGTH_SHORT).show();
				break;
			case 128:// 在线好友
				Toast.makeText(PiaoaoApplication.globalContext, R.string.search_online_fail, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 15:
			// Server-reported errors go through ErrorHandler with the same per-search message plus
			// the exception's code.
			ErrorHandler.show(getResources().getString(R.string.search_piao_user_fail), e.getCode());
			break;
		case 16: {
			Integer type = (Integer) invocation.params[1];
			switch (type.intValue()) {
			case 2:// 最受关注人群
				ErrorHandler.show(getResources().getString(R.string.search_hottest_fail), e.getCode());
				break;
			case 4:// 同城
				ErrorHandler.show(getResources().getString(R.string.search_toween_fail), e.getCode());
				break;
			case 8:// 邻居
				ErrorHandler.show(getResources().getString(R.string.search_neighbour_fail), e.getCode());
				break;
			case 64:// 最新加入
				ErrorHandler.show(getResources().getString(R.string.search_new_user_fail), e.getCode());
				break;
			case 128:// 在线好友
				ErrorHandler.show(getResources().getString(R.string.search_online_fail), e.getCode());
				break;

			default:
				break;
			}
		}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// The dialog is closed first so it disappears even when the page is null and nothing else
		// changes.
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 15: {
			// params[4] is the timestamp sent with the request: null for a first page,
			// timeStampSearch for a follow-up page.
			Long ts = (Long) invocation.params[4];
			final UserInfoPage userInfoPage = (UserInfoPage) retval;
			if (userInfoPage != null) {
				timeStampSearch = userInfoPage.timeStamp;
				if (ts == null) {
					mSearchList.clear();
					// The keyword is recorded only when a first page arrives, which is what arms
					// the duplicate check in searchPiaoyou.
					keyWord = (String) invocation.params[3];
				}
				// Row index where this page starts, e.g. 30 after one full page of NUMBER_LIMIT
				// rows; used to scroll to the new rows.
				int selection = mSearchList.size();
				List<UserInfo> userInfos = Arrays.asList(userInfoPage.items);
				for (UserInfo userInfo : userInfos) {
					mSearchList.add(userInfo);
				}
				// The previous page's footer is removed before deciding whether a new one is
				// needed, so only one "more" row is attached at a time.
				mListViewSearch.removeFooterView(currentFootView);
				mAdapter.setData(mSearchList);
				mAdapter.notifyDataSetChanged();
				if (mSearchList.size() > 0) {
					layoutSearchArea.setVisibility(View.GONE);
					mListViewSearch.setVisibility(View.VISIBLE);
					tvEmpty.setVisibility(View.GONE);
					// A footer is added while pages remain: with totalPage 3, pages 0 and 1 get
					// one and page 2 does not.
					if (userInfoPage.currentPage < userInfoPage.totalPage - 1) {
						RelativeLayout moreView = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
						Button moreButton = (Button) moreView.findViewById(R.id.btn_more);
						moreButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogUtil.showProgressDialog();
								HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
								// Asks for the page after this one with the stored keyword and
								// timestamp; the timestamp arrives back as params[4] and, when not
								// null, makes the reply append.
								PiaoaoApplication.getInstance().ls.queryPiaoUsers(null, null, keyWord, timeStampSearch, userInfoPage.currentPage + 1, NUMBER_LIMIT, UI_SearchFriends.this,
										httpClient);
							}
						});
						currentFootView = moreView;
						mListViewSearch.addFooterView(moreView);
						// Setting the adapter again after addFooterView lets the list wrap it with
						// the new footer; this resets the scroll position, hence the setSelection
						// after it, and the item listener is set again as well.
						mListViewSearch.setAdapter(mAdapter);
						if (selection != 0) {
							mListViewSearch.setSelection(selection);
						}
						mListViewSearch.setOnItemClickListener(mAdapter);
					}
				} else {
					// An empty result hides the list and shows a fixed message; the keyword is
					// still recorded if this was a first page.
					layoutSearchArea.setVisibility(View.GONE);
					mListViewSearch.setVisibility(View.GONE);
					tvEmpty.setText("对不起，没有搜到任何结果！");
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
		}
			break;
		case 16:
			searchPiaoBuddies(invocation, (UserInfoPage) retval);
			break;
		}
	}

	/**
	 * Same merge as the keyword branch, but the timestamp is read from params[2] and the type from
	 * params[1]; the list stays visible even for an empty page, with no empty-state message.
	 */
	private void searchPiaoBuddies(LogicHttpTask invocation, final UserInfoPage userInfoPage) {
		Long ts = (Long) invocation.params[2];
		// Kept final so the footer's click repeats the same category.
		final Integer type = (Integer) invocation.params[1];
		if (userInfoPage != null) {
			timeStampSearch = userInfoPage.timeStamp;
			if (ts == null) {
				mSearchList.clear();
			}
			int selection = mSearchList.size();
			List<UserInfo> userInfos = Arrays.asList(userInfoPage.items);
			for (UserInfo userInfo : userInfos) {
				mSearchList.add(userInfo);
			}

			mListViewSearch.removeFooterView(currentFootView);
			mAdapter.setData(mSearchList);
			mAdapter.notifyDataSetChanged();
			layoutSearchArea.setVisibility(View.GONE);
			mListViewSearch.setVisibility(View.VISIBLE);
			if (userInfoPage.currentPage < userInfoPage.totalPage - 1) {
				RelativeLayout moreView = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
				Button moreButton = (Button) moreView.findViewById(R.id.btn_more);
				moreButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUtil.showProgressDialog();
						HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.searchPiaoBuddies(type, timeStampSearch, userInfoPage.currentPage + 1, NUMBER_LIMIT, UI_SearchFriends.this, httpClient);
					}
				});
				currentFootView = moreView;
				mListViewSearch.addFooterView(moreView);
				mListViewSearch.setAdapter(mAdapter);
				if (selection != 0) {
					mListViewSearch.setSelection(selection);
				}
				mListViewSearch.setOnItemClickListener(mAdapter);
			}
		}
	}

	private static final int NUMBER_LIMIT = 30;

}
