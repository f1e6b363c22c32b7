/*
 * Shows a paged list of chat partners fetched from the server and lets the user delete a
 * conversation with one. onCreate sends the first getIMMessageTalkers request with a null
 * timestamp and page 0. Each talker page (task 121) is appended to talks and stores the server
 * timestamp and next page number, which the footer view reuses to fetch more until the last page
 * removes the footer. The top-bar delete toggle flips isShowDel and rebinds every row with it;
 * confirming a deletion sends deleteIMRecord, whose result (task 98) removes the matching talker
 * locally and deletes stored messages for that UID. Every server callback closes the shared
 * progress dialog.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.ui.customview.ChatFriendItem;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessageTalker;
import com.melrirel.common.msg.IMMessageTalkerPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * 聊天朋友列表
 *
 */
public class ChatFriendActivity extends MelriRelActivity implements
		IFActivityCallback, ChatFriendItem.IMListener,View.OnClickListener,AbsListView.OnScrollListener {

	/**
	 * Delete mode flag; getView passes it to every row and it selects the delete icon.
	 */
	private boolean isShowDel = false;
	ImageView backView;
	ImageView delView;
	private ListView chatFriendListView;

	/**
	 * Page number to request next; 0 until a page arrives, then the received page plus one.
	 */
	private int currentPage = 0;
	/**
	 * Server timestamp from the latest page; it stays null until the first page arrives, so footer
	 * clicks send nothing before then.
	 */
	private Long timestamp;
	private ArrayList<IMMessageTalker> talks = new ArrayList<IMMessageTalker>();
	private ChatFriendAdapter mAdapter;
	private DialogUtil dialogUtil;
	/**
	 * Footer row that loads the next page; it is removed once the last page has arrived.
	 */
	private RelativeLayout layoutMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.chat_friend_layout);
		layoutMore = (RelativeLayout)View.inflate(this, R.layout.im_more_view, null);
		chatFriendListView = (ListView) findViewById(R.id.chat_friend_lv);
		// The footer is added before setAdapter is called below, which older Android versions
		// require.
		chatFriendListView.addFooterView(layoutMore);
		layoutMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Requests the next 20 talkers from the stored timestamp and currentPage,
				// continuing after the last page loaded.
				if(timestamp!=null){
					dialogUtil.showProgressDialog();
					HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.getIMMessageTalkers(timestamp, currentPage, 20,
							ChatFriendActivity.this, httpClient);	
				}
			}
		});
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		if(pushTag!=0){
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);   
			notificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		if(GlobalField.toReportStrs==null){
			GlobalField.toReportStrs = new ArrayList<String>();
		}
		// The clickHandle extra is queued in the shared GlobalField.toReportStrs list and removed
		// from the intent, so reading the same intent again does not queue it twice.
		String toReport = getIntent().getStringExtra("clickHandle");
		if(toReport!=null){
			getIntent().removeExtra("clickHandle");
			GlobalField.toReportStrs.add(toReport);
		}
		chatFriendListView.setCacheColorHint(0);
		chatFriendListView.setSelector(R.color.touming);
		chatFriendListView.setDivider(null);
		mAdapter = new ChatFriendAdapter();
		chatFriendListView.setAdapter(mAdapter);
		chatFriendListView.setOnScrollListener(this);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(ChatFriendActivity.this);

		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// First request: null timestamp, page 0, 20 items; no progress dialog is shown for it, but
		// the response still calls closeProgressDialog.
		PiaoaoApplication.getInstance().ls.getIMMessageTalkers(null, 0, 20,
				this, httpClient);
		initTopBar();
		// refreshUI dereferences backView and delView, which initTopBar has assigned;
		// super.onCreate is called only after that.
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		backView.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		if(isShowDel){
			// The delete icon follows isShowDel so that a theme refresh keeps the current mode
			// visible.
			delView.setImageDrawable(res.getDrawable(R.drawable.chat_delete_selected));
		}else{
			delView.setImageDrawable(res.getDrawable(R.drawable.chat_delete_normal));
		}
	}
	private void initTopBar() {
		backView = (ImageView) findViewById(R.id.btn_back);
		delView = (ImageView) findViewById(R.id.btn_del);
		backView.setOnClickListener(this);
		delView.setOnClickListener(this);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// Id 121 is the talker page request and 98 the deletion; any other id only closes the
		// dialog.
		switch (invocation.id) {
		case 121:
			Toast.makeText(this, R.string.get_chat_friend_fail,
					Toast.LENGTH_LONG).show();
			break;
		case 98: 
			Toast.makeText(this,
					R.string.im_delete_fail,
					Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 121: 

			IMMessageTalkerPage imp = (IMMessageTalkerPage) retval;
			
			// Items are appended and never replaced, so talks grows across pages.
			for (IMMessageTalker im : imp.items) {
				talks.add(im);
			}
			timestamp = imp.timeStamp;
			
			// Pages are numbered from 0. For example, with totalPage 3, receiving page 2 removes
			// the footer and sets currentPage to 3.
			if(imp.currentPage==(imp.totalPage-1)){
				chatFriendListView.removeFooterView(layoutMore);
			}
			currentPage = imp.currentPage+1;
			// An empty list after a response hides the ListView and shows empty_btn; otherwise the
			// toast tells whether this page added any items.
			if (talks.size() == 0) {
				chatFriendListView.setVisibility(View.GONE);
				findViewById(R.id.empty_btn).setVisibility(View.VISIBLE);
			}else{
				if(imp.items.length>0){
					Toast.makeText(this, R.string.get_chat_friend_success,
							Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, R.string.no_more_message,
							Toast.LENGTH_LONG).show();
				}
			}
			mAdapter.notifyDataSetChanged();
			
			break;
		case 98: 
			// params[1] of the deletion task holds the partner UID. The first talker whose fromUID
			// or toUID equals it is removed, and the loop stops there, so only one entry goes even
			// if several match.
			Long uid = (Long) invocation.params[1];
			for(int i = 0;i<talks.size();i++){
				if(talks.get(i).fromUID.equals(uid) || talks.get(i).toUID.equals(uid)){
					talks.remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			GlobalField.isNeedRequestStatics = true;
			Toast.makeText(this,
					"删除成功",
					Toast.LENGTH_LONG).show();
			if(invocation.params[1]!=null){
				// After the list update, locally stored messages for that UID are deleted through
				// the application's ds.
				PiaoaoApplication.getInstance().ds.deleteIMMsgByUID((Long)invocation.params[1]);
			}
		default:
			break;
		}
	}

	/**
	 * Adapter over talks; rows are ChatFriendItem views reused through convertView, and each bind
	 * passes the current isShowDel.
	 */
	class ChatFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return talks.size();
		}

		@Override
		public Object getItem(int position) {
			return talks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatFriendItem item = null;
			// Callbacks are attached only when a row is first created; reused rows keep the ones
			// set then.
			if (convertView == null) {
				item = new ChatFriendItem(ChatFriendActivity.this);
				item.setCallback(callback);
				item.setIMListner(ChatFriendActivity.this);
			} else {
				item = (ChatFriendItem) convertView;
			}
			item.setData(talks.get(position), isShowDel);
			return item;
		}

		/**
		 * Redraws the whole list whenever a row's async task reports a result.
		 */
		private AsyncTaskFactory.IResultCallback callback = new AsyncTaskFactory.IResultCallback() {
			@Override
			public void resultCallback(AsyncTaskFactory.AsyncResult r) {
				notifyDataSetChanged();
			}
		};
	}


	@Override
	public void onDeleteBtnClick(final Long uid) {
		// Deletion waits for confirmation. OK sends deleteIMRecord for uid with this activity as
		// callback, and its task-98 result removes the row; Cancel does nothing.
		new AlertDialog.Builder(this).setTitle(R.string.warmly_notify).setMessage(R.string.sure_to_delete_im).setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						HttpClient hc = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.deleteIMRecord(uid, ChatFriendActivity.this, hc);
					}
				}).setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_del:
			// Toggling swaps the icon and redraws all rows so each one picks up the new flag.
			isShowDel = !isShowDel;
			
			if(isShowDel){
				delView.setImageResource(R.drawable.chat_delete_selected);
			}else{
				delView.setImageResource(R.drawable.chat_delete);
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onPlayAudio(IMMessage im) {
	}

	@Override
	public void onStopAudio(IMMessage im) {
	}
	
	protected void onResume(){
		super.onResume();
		// Rebinds visible rows on return so they reflect current data.
		mAdapter.notifyDataSetChanged();
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pauses head-image loading for each visible child while the list flings and resumes it in
		// any other scroll state; children without an iv_head view are skipped.
		int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
		     AsyncImageView  iv=(AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_head);
		     if(iv!=null){
		    	 iv.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		     }
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
