/*
 * Lists the current user's own posts, fetched through getRelatedPiao with relation 1 in pages of
 * 30, with a progress dialog over each request. Each page that reaches onRefresh is appended to
 * listPiaoxin, and its timeStamp and currentPage are kept so the footer button can ask for the
 * following page. The footer is dropped once the last page arrives. The list is also trimmed when
 * the detail screen returns a PID.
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
import com.pridavan.ui.adapter.PridaVanListAdapter;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONRpcException;

/**
 * 我的飘信: 我发布的飘信 (getRelatedPiao 关系 1), 每页 30 条, 底部 "更多" 取下一页.
 * 在详情页摘除的飘信 (返回 "PID") 从列表中去掉.
 */
public class MyPiaoXinActivity extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {

	/**
	 * Page size sent as the limit on every request, both for the first page and for each "more"
	 * page.
	 */
	private static final int NUM_LIMIT = 30;

	/**
	 * Taken from the last page received and sent back with the next request; it is null on the
	 * first request, before any page has arrived.
	 */
	private Long timeStamp = null;
	/**
	 * Index of the last page received. The more button requests currentPage + 1, so this starts at
	 * 0 to match the first request.
	 */
	private int currentPage = 0;
	/**
	 * Every post fetched so far, across all pages. The adapter is handed this same list, so
	 * removals made here show after notifyDataSetChanged.
	 */
	private ArrayList<PiaoXin> listPiaoxin = new ArrayList<PiaoXin>();

	private PridaVanListAdapter mAdapter;
	private ListView mListView;
	private RelativeLayout layoutMore;
	private TextView tvEmpty;
	private ImageView btnBack;
	private DialogUtil dialogUtil;
	private AsyncTaskFactory.IResultCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_piaoxin);
		initView();
		// Must run after initView, because it shows the progress dialog that initView creates.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
	}

	private void initData() {
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// First request: page 0, with timeStamp still null.
		PiaoaoApplication.getInstance().ls.getRelatedPiao(PiaoaoApplication.getInstance().getMyUid(), 1,
				timeStamp, 0, NUM_LIMIT, this, client);
	}

	private void initView() {
		callback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				// Repaints the list only when a thumbnail load produced bytes; a failed load
				// leaves the rows unchanged.
				if (result._byteBuffer != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mListView = (ListView) findViewById(R.id.list);
		// A zero cache colour hint and a null divider keep the list background plain while
		// scrolling.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);

		// 底部 "更多" 在 setAdapter 之前加入
		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		mListView.addFooterView(layoutMore);

		mAdapter = new PridaVanListAdapter(this);
		mAdapter.setThumbnailCallback(callback);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnScrollListener(mAdapter);

		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnMore.setOnClickListener(this);

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException jre) {
		// Every failure path closes the dialog first, so the screen is not left blocked. Pages
		// already shown stay in the list.
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.get_published_piao_list_fail, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable t) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.get_published_piao_list_fail, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// Server errors carry a code, which ErrorHandler reports alongside the failure text.
		ErrorHandler.show(getResources().getString(R.string.get_published_piao_list_fail), e.getCode());
	}

	/**
	 * 列表数据回调: 追加到已有的飘信后面, 最后一页时去掉 "更多"
	 */
	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		PiaoXinPage page = (PiaoXinPage) retval;
		if (page != null) {
			// Saved for the next more request, which sends it together with currentPage + 1.
			timeStamp = page.timeStamp;
			currentPage = page.currentPage;
			if (page.items != null) {
				for (PiaoXin px : page.items) {
					listPiaoxin.add(px);
				}
			}
			// The whole accumulated list is handed over each time, not just the new page.
			mAdapter.setData(listPiaoxin);
			showEmptyOrList();
			// Pages are zero-based. With totalPage 3, receiving page 2 gives 2 >= 2 and the footer
			// is removed. A totalPage of 0 also removes it, because 0 >= -1.
			if (page.currentPage >= page.totalPage - 1) {
				mListView.removeFooterView(layoutMore);
			}
		}
	}

	private void showEmptyOrList() {
		if (listPiaoxin.size() == 0) {
			mListView.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求码 0 是从详情页返回 (PridaVanListAdapter); 摘除后返回的 "PID" 从列表中去掉
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.hasExtra("PID")) {
			// hasExtra was checked above, so the -1 default is not used for a present extra. Every
			// post whose pid matches is removed, duplicates included.
			long pid = data.getLongExtra("PID", -1L);
			for (Iterator<PiaoXin> it = listPiaoxin.iterator(); it.hasNext();) {
				PiaoXin px = it.next();
				// Posts with a null pid never match, so they stay in the list.
				if (px.pid != null && px.pid.longValue() == pid) {
					it.remove();
				}
			}
			mAdapter.notifyDataSetChanged();
			showEmptyOrList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_more:
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			// Asks for the page after the last one received and reuses its timeStamp; the result
			// arrives in onRefresh and is appended.
			PiaoaoApplication.getInstance().ls.getRelatedPiao(PiaoaoApplication.getInstance().getMyUid(), 1,
					timeStamp, currentPage + 1, NUM_LIMIT, this, client);
			break;
		default:
			break;
		}
	}
}
