/*
 * Lists the circles returned by getUserCircles for another user, whose id arrives in the UID
 * extra. onCreate builds the list and its CircleListAdapter in initView, then initData shows the
 * progress dialog and requests the first 20 circles. onRefresh appends the returned page, keeps
 * its timestamp and switches between the list and the empty text. Failures of task 115 close the
 * dialog and report the circle-loading error. The top bar either finishes the screen or returns to
 * UI_TopFrame.
 */
package com.pridavan.ui;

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
import com.pridavan.ui.adapter.CircleListAdapter;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 他/她被管理者的圈子列表
 *
 */
public class HisCircleActivity extends MelriRelActivity implements IFActivityCallback,View.OnClickListener{
	private ListView mListView;
	/**
	 * Accumulates every circle received; the whole list is handed to the adapter after each page.
	 */
	private ArrayList<PiaoCircle> listPiaoxin = new ArrayList<PiaoCircle>();
	/**
	 * initData sends this value, so the first request goes out with null; each page received
	 * replaces it with its own timestamp.
	 */
	private Long timeStamp = null;
	private Long uid;
	private TextView tvEmpty;
	private CircleListAdapter mAdapter;
	/**
	 * Set on the adapter so that finished async loads can redraw the list.
	 */
	private AsyncTaskFactory.IResultCallback callback ;
	private ImageView backIv,homeIv;

	private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.his_circle_list);
		// Falls back to -1 when the UID extra is missing, and that value is still sent in the
		// request.
		uid =  getIntent().getLongExtra("UID", -1);
		initView();
		// initView must run first, because initData calls dialogUtil.showProgressDialog and
		// dialogUtil is created in initView.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		((TextView)findViewById(R.id.whos_home)).setTextColor(res.getColor(R.color.title_color));
		backIv.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		homeIv.setImageDrawable(res.getDrawable(R.drawable.btn_home_selector));
		findViewById(R.id.title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));

	}

	private void initData(){
		dialogUtil.showProgressDialog();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// Requests page 0 with 20 items, passing the fixed argument 4 and the stored timeStamp.
		PiaoaoApplication.getInstance().ls.getUserCircles(uid,4,timeStamp, 0, 20, this, httpClient);
	}

	private void initView(){
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);
		mAdapter= new CircleListAdapter(this);
		callback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult r) {
				// Redraws only when the async result carries a byte buffer; results without one
				// leave the list unchanged.
				if (r._byteBuffer!=null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		mAdapter.callback = callback;
		mListView.setAdapter(mAdapter);
		// The adapter handles both scroll events and item clicks.
		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		tvEmpty = (TextView)findViewById(R.id.tv_empty);
		tvEmpty.setText("Ta还没掌管任何圈子");
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(HisCircleActivity.this);
		backIv = (ImageView)findViewById(R.id.btn_back);
		homeIv = (ImageView)findViewById(R.id.btn_home);
		backIv.setOnClickListener(this);
		homeIv.setOnClickListener(this);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);

	}

	/**
	 * Shared by the JSONRpcException and Throwable handlers. Only task 115 closes the dialog and
	 * shows a toast through the application context; for other ids the dialog stays open.
	 */
	private void postException(LogicHttpTask invocation) {
		switch (invocation.id) {
		case 115:
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_fail,Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		case 115:
			dialogUtil.closeProgressDialog();
			// Hands the error message and the exception's code to ErrorHandler for display.
			ErrorHandler.show(getResources().getString(R.string.get_circle_fail), e.getCode());
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// Closes the dialog for any task id, unlike the failure handlers.
		dialogUtil.closeProgressDialog();
		PiaoCirclePage cp = (PiaoCirclePage) retval;
		// A null result does nothing beyond closing the dialog.
		if (cp!=null) {
			timeStamp = cp.timeStamp;
			for (PiaoCircle p : cp.items) {
				listPiaoxin.add(p);
			}
			// Visibility depends on the accumulated list, not on this page; for example, an empty
			// page after 5 circles keeps the list shown.
			if (listPiaoxin.size() == 0) {
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
			// Each page hands the whole list to the adapter again and re-registers its scroll and
			// click listeners.
			mAdapter.setData(listPiaoxin);
			mAdapter.notifyDataSetChanged();
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(this,UI_TopFrame.class );
			// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing UI_TopFrame and
			// reuses it; the Index extra carries the current tab index.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
