/*
 * Activity that lists PiaoXin items for one user, either the ones they published or their
 * high-score history, chosen by the "Type" extra, for the user in the "UID" extra. It follows the
 * same flow as the friends list. onCreate sets up the views and requests the first page through
 * the ls service, with this activity as the callback. onRefresh appends each PiaoXinPage to a
 * shared list, updates the adapter and the paging state, and removes the "more" footer after the
 * last page. The two list kinds use different service calls, and the error handlers tell them
 * apart by the task id rather than by its parameters.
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
import com.pridavan.ui.adapter.PridaVanListAdapter;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 该界面专门用于显示TA的漂信的信息
 * 1.用户发布的漂信
 * 2.用户的辉煌历史
 * <br/>
 * 
 */
public class HisPiaoList extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {
	/**
	 * 要查看的用户
	 */
	private Long uid;
	/**
	 * 1:用户发布的漂信 2:用户的辉煌历史
	 */
	private int type;

	/**
	 * Paging cursor from the last response: it is null and 0 at first, and each page overwrites it
	 * so that "more" asks for currentPage + 1 with the latest timeStamp.
	 */
	private Long timeStamp = null;
	private int currentPage = 0;
	private static final String VIEW_TAG_PUBLISH = "好友发布的飘信列表页面";
	private static final String VIEW_TAG_HIGH_SCORE = "好友的辉煌历史列表";
	/**
	 * Holds every item from every page received; the adapter is given this same list after each
	 * page.
	 */
	private ArrayList<PiaoXin> listPiaoxin = new ArrayList<PiaoXin>();

	private PridaVanListAdapter mAdapter;
	private ListView mListView;

	private static final int NUM_LIMIT = 30;
	private RelativeLayout layoutMore;

	private TextView tvEmpty;

	private ImageView backIv, homeIv;
	private AsyncTaskFactory.IResultCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before the title TextView and the other views are looked up.
		setContentView(R.layout.his_pridavan_list);
		// A missing extra gives a Type of 0 and a UID of -1; a type of 0 matches neither constant,
		// so none of the type branches run.
		type = getIntent().getIntExtra("Type", 0);
		uid = getIntent().getLongExtra("UID", -1L);
		if (type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
			MobclickAgent.onEvent(this, VIEW_TAG_PUBLISH);
			((TextView) findViewById(R.id.whos_home)).setText("TA的飘信");

		} else if (type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
			MobclickAgent.onEvent(this, VIEW_TAG_HIGH_SCORE);
			((TextView) findViewById(R.id.whos_home)).setText("辉煌史");

		}
		// initView must run first, because initData shows the progress dialog that initView
		// creates.
		initView();
		initData();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resource) {
		// Reapplies the theme drawables and the title colour from the given Resources; it needs
		// backIv and homeIv from initView.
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
		if (type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
			// The first request always asks for page 0. Published items use getRelatedPiao with
			// relation 1, while high-score items use getHighScorePiao, which takes no relation
			// argument.
			PiaoaoApplication.getInstance().ls.getRelatedPiao(uid, 1, timeStamp, 0, NUM_LIMIT, this, client);
		} else if (type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
			PiaoaoApplication.getInstance().ls.getHighScorePiao(uid, timeStamp, 0, NUM_LIMIT, this, client);
		}
	}

	private void initView() {
		// Built before the adapter so it can be passed in through setThumbnailCallback; it redraws
		// the list only when a result carries a non-null _byteBuffer.
		callback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		this.mListView = (ListView) findViewById(R.id.list);

		// A cache colour hint of 0 keeps the list transparent while scrolling, and a null divider
		// removes the separators.
		this.mListView.setCacheColorHint(0);
		this.mListView.setDivider(null);
		this.mListView.setSelector(R.color.touming);

		// The footer is added before setAdapter, which older ListView versions require.
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		this.mListView.addFooterView(layoutMore);

		mAdapter = new PridaVanListAdapter(this);

		mAdapter.setThumbnailCallback(callback);
		this.mListView.setAdapter(mAdapter);
		// The adapter also serves as the item-click and scroll listener.
		this.mListView.setOnItemClickListener(mAdapter);
		this.mListView.setOnScrollListener(mAdapter);

		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		if (type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
			tvEmpty.setText("Ta还没发布任何飘信");
		} else if (type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
			tvEmpty.setText("Ta还没有得分高的飘信");
		}

		backIv = (ImageView) findViewById(R.id.btn_back);
		homeIv = (ImageView) findViewById(R.id.btn_home);
		backIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);

		// A single progress dialog is shared by all requests, and every callback path closes it.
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
		// Chooses the failure toast by task id; ids other than 23 and 24 do nothing, and the
		// dialog is not closed for them.
		switch (invocation.id) {
		case 23: // 发布的飘信列表
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_published_piao_list_fail, Toast.LENGTH_SHORT).show();
			break;
		case 24: // 辉煌史列表
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_high_score_list_fail, Toast.LENGTH_SHORT).show();
			break;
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
		// Same id dispatch as postException, but it passes the server's error code to
		// ErrorHandler.
		switch (invocation.id) {
		case 23:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show( this.getResources().getString( R.string.get_published_piao_list_fail), e.getCode());
			break;
		case 24:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show( this.getResources().getString( R.string.get_high_score_list_fail), e.getCode());
			break;
		}
	}

	/**
	 * 列表数据回调
	 * 
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		PiaoXinPage page = (PiaoXinPage) retval;
		// A null page only closes the dialog and leaves the list and the paging state as they
		// were.
		if (page != null)
		{
			timeStamp = page.timeStamp;
			currentPage = page.currentPage;
			for (PiaoXin px : page.items) {
				listPiaoxin.add(px);
			}

			// Tests the accumulated list, so an empty later page doesn't hide rows from earlier
			// pages.
			if (listPiaoxin.size() == 0) {
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			mAdapter.setData(listPiaoxin);
			mAdapter.notifyDataSetChanged();
			// Pages are zero-based: with totalPage 2, the footer is removed once page 1 arrives.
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
			// CLEAR_TOP with SINGLE_TOP brings back an existing UI_TopFrame and clears the
			// activities above it; the current tab index travels as "Index".
			Intent intent = new Intent(this, UI_TopFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			this.startActivity(intent);
			break;
		case R.id.btn_more:
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			if (type == IFHisPiaoList.HIS_PUBLISHED_PIAOXIN) {
				// Requests the page after the last one received, with the latest timeStamp; each
				// list kind uses the same call as in initData.
				PiaoaoApplication.getInstance().ls.getRelatedPiao(uid, 1, timeStamp, currentPage + 1, NUM_LIMIT, this, client);
			} else if (type == IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN) {
				PiaoaoApplication.getInstance().ls.getHighScorePiao(uid, timeStamp, currentPage + 1, NUM_LIMIT, this, client);
			}
			break;
		default:
			break;
		}
	}
}
