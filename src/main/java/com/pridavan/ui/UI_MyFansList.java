/*
 * Lists users related to the signed-in user, thirty per request, through getRelatedUsers; the
 * relation code, layout, failure text and visitor flag are protected fields read in onCreate and
 * initView. onCreate shows a progress dialog and asks for page 0. Each response with id 14 is
 * appended to mList and handed to the adapter, and its timeStamp is kept for the next request. A
 * "more" footer is added while further pages remain. An empty page hides the list and shows the
 * empty button.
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

public class UI_MyFansList extends MelriRelActivity implements
		IFActivityCallback, View.OnClickListener{
	private ListView mListView;
	private ImageView btnBack, btnSearch;
	private Button tvEmpty;
	private PiaoFriendsListAdapter mAdapter;
	private RelativeLayout currentFootView;
	private ArrayList<UserInfo> mList = new ArrayList<UserInfo>();
	private DialogUtil dialogUtil;
	/**
	 * Page index and server timeStamp for the first request; timeStamp starts null and is then
	 * taken from each response and sent with the next page request.
	 */
	private int currentPage = 0;
	private Long timeStamp = null;

	private AsyncTaskFactory.IResultCallback headCallback;

	/** 列表的关系 (getRelatedUsers: 1 粉丝), 界面, 失败提示; 同构的列表界面各自设定 */
	protected int relation = 1;
	protected int layout = R.layout.my_fans;
	protected int failText = R.string.get_fans_list_fail;
	/**
	 * Copied into the adapter's blVisitor in initView, so a subclass must set it before onCreate
	 * runs.
	 */
	protected boolean visitor = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before the code below, because it creates mAdapter, which the image
		// callback wiring uses.
		this.setContentView(layout);
		initView();

		dialogUtil = new DialogUtil();
		// 添加等待进度条
		dialogUtil.createProgressDialog(this);
		// The progress dialog is closed in onRefresh or in one of the onException callbacks.
		dialogUtil.showProgressDialog();

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// Asks for page 0 with a page size of 30; onRefresh processes only responses with id 14.
		PiaoaoApplication
				.getInstance()
				.ls.getRelatedUsers(PiaoaoApplication.getInstance().getMyUid(),
						relation,
						timeStamp,
						currentPage,
						30,
						this,
						client);
		
		// Redraws the rows when a head image download returns bytes, so loaded pictures appear.
		headCallback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mAdapter.headCallback = headCallback;

		super.onCreate(savedInstanceState);
	}

	protected void refreshUI(Resources res) {
		this.findViewById(R.id.layout_main).setBackgroundDrawable(
				res.getDrawable(R.drawable.home_background));
		this.findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
				((TextView)this.findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		
		this.btnBack.setImageDrawable(res
				.getDrawable(R.drawable.btn_back_selector));
		this.btnSearch.setImageDrawable(res
				.getDrawable(R.drawable.btn_search_selector));
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		// 取消listview点击被自动选择的颜色，背景色修改为透明
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);

		mAdapter = new PiaoFriendsListAdapter(this);
		mAdapter.blVisitor = visitor;
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnScrollListener(mAdapter);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		tvEmpty = (Button) findViewById(R.id.empty_btn);
		
		btnBack.setOnClickListener(this);

		btnSearch = (ImageView) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
	}
	
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// Every outcome closes the dialog opened in onCreate or by the more button.
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, failText,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, failText,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		ErrorHandler.show(getResources().getString(failText),
				e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		switch(invocation.id){
		case 14:
		{
			UserInfoPage userInfoPage = (UserInfoPage)retval;
			Long requestTimeStamp = (Long)invocation.params[3];
			// A null or empty page hides the list and shows the empty button instead; returning
			// here also skips the footer handling.
			if (userInfoPage == null || userInfoPage.items.length == 0) {
				mListView.setVisibility(View.GONE);
				// 列表为空时，显示提示
				tvEmpty.setVisibility(View.VISIBLE);
				return;
			} else {
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			
			// The response's timeStamp replaces the stored one and is sent with the next page
			// request.
			timeStamp = userInfoPage.timeStamp;
			// Index of the first new row, used below to keep the view on the freshly loaded items.
			int selection = mList.size();
			for (UserInfo friend : userInfoPage.items){
				mList.add(friend);
			}
			// Drops the previous footer before a new one may be added, so at most one "more"
			// button is shown; on page 0 with no footer there is nothing to remove.
			if (mListView.getFooterViewsCount() > 0
					|| userInfoPage.currentPage > 0) {
				mListView.removeFooterView(currentFootView);
			}

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();

			// A footer is added only while more pages remain: with totalPage 3, pages 0 and 1 get
			// one and page 2 does not.
			if (userInfoPage.currentPage < userInfoPage.totalPage - 1) {
				RelativeLayout footView = (RelativeLayout) View.inflate(
						PiaoaoApplication.globalContext, R.layout.list_item_more,
						null);
				Button btnMore = (Button) footView.findViewById(R.id.btn_more);
				// Requests the page after the one this footer belongs to, with the latest
				// timeStamp; the dialog shown here is closed again in onRefresh or onException.
				btnMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUtil.showProgressDialog();
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication
								.getInstance()
								.ls.getRelatedUsers(PiaoaoApplication.getInstance().getMyUid(),
										relation,
										timeStamp,
										userInfoPage.currentPage + 1,
										30,
										UI_MyFansList.this,
										client);
					}
				});

				// 添加
				currentFootView = footView;
				mListView.addFooterView(footView);
				// Setting the adapter again after addFooterView lets the footer show on older
				// Android versions, which only take footers added before setAdapter; the scroll
				// position this resets is then restored to the first new row.
				mListView.setAdapter(mAdapter);
				mListView.setSelection(selection);
				mListView.setOnItemClickListener(mAdapter);
			}

			
		}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.finish();
			break;
		// Opens the friend search screen on top of this one, which stays in the back stack.
		case R.id.btn_search:
		{
			Intent intent = new Intent(this, UI_SearchFriends.class);
			this.startActivity(intent);
		}
		}
	}

}
