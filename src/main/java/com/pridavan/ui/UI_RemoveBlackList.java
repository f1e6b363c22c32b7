/*
 * Shows a paged list of users fetched with getRelatedUsers for the current user, passing 8 and 30
 * as fixed arguments. Each user can be removed after a confirmation dialog, which calls
 * changeUserRelation with 3. Pages are requested at start and from the footer's more button.
 * Responses arrive in onRefresh, where task id 14 appends a page to mList and id 17 drops the
 * removed uid. The requests, the callbacks and the adapter all share mList, timeStamp and
 * currentPage. Each request shows the progress dialog, and every callback closes it.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONRpcException;

public class UI_RemoveBlackList extends MelriRelActivity implements
		View.OnClickListener, IFActivityCallback {

	ImageView btnBack;
	private DialogUtil dialogUtil;
	private RemoveBlackListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Backing data for the adapter: each loaded page is appended here, and a confirmed removal
	 * deletes the matching uid.
	 */
	private ArrayList<UserInfo> mList = new ArrayList<UserInfo>();
	RelativeLayout layoutMore;
	/**
	 * Index of the last page loaded. It starts at 0 for the first request, the more button asks
	 * for this value plus one, and onRefresh replaces it with the page index the server reports.
	 */
	private int currentPage = 0;
	/**
	 * Null for the first request. After that it holds the timeStamp from the latest page and is
	 * sent with every later page request.
	 */
	private Long timeStamp = null;

	/**
	 * Shown instead of the list when a page comes back null or empty.
	 */
	private Button tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_black_list);
		initView();

		// The first page is requested straight after the views exist; the progress dialog stays up
		// until a callback closes it.
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication
				.getInstance()
				.ls
				.getRelatedUsers(
						PiaoaoApplication.getInstance().getMyUid(),
						8, timeStamp,
						currentPage, 30, this, client);
	}

	private void initView() {
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		layoutMore = (RelativeLayout) View.inflate(
				PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		mAdapter = new RemoveBlackListAdapter();
		mListView = (ListView) findViewById(R.id.list);
		// Added before setAdapter, which older Android versions require for footer views.
		mListView.addFooterView(layoutMore);
		// A zero cache color hint keeps the list background visible while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.touming);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		btnBack.setOnClickListener(this);

		tvEmpty = (Button) findViewById(R.id.empty_btn);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(
				res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(
				res.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(res
				.getColor(R.color.title_color));
		btnBack.setImageDrawable(res
				.getDrawable(R.drawable.btn_back_selector));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_more:
			// Asks for the page after currentPage, with the same fixed arguments and the stored
			// timeStamp. The footer holding this button is removed once the last page has arrived.
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication
					.getInstance()
					.ls
					.getRelatedUsers(
							PiaoaoApplication.getInstance().getMyUid(),
							8,
							timeStamp, currentPage + 1, 30, this, client);
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// Every failure closes the progress dialog first. Only task ids 14 and 17 show a fixed
		// toast text; other ids stay silent.
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 14:
			Toast.makeText(this, "获取黑名单列表失败", Toast.LENGTH_SHORT).show();
			break;
		case 17:
			Toast.makeText(this, "移出黑名单失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 14:
			Toast.makeText(this, "获取黑名单列表失败", Toast.LENGTH_SHORT).show();
			break;
		case 17:
			Toast.makeText(this, "移出黑名单失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		// For this failure type the text goes through ErrorHandler together with the error's code,
		// instead of a plain toast.
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 14:
			ErrorHandler.show("获取黑名单列表失败", e.getCode());
			break;
		case 17:
			ErrorHandler.show("移出黑名单失败", e.getCode());
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retVal) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 14:
			UserInfoPage result = (UserInfoPage) retVal;
			// A null result, or one with no items, switches to the empty view; otherwise the
			// page's items are appended in order.
			if (result != null && result.items.length != 0) {
				mListView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);

				// Paging state is taken from the response, so the next more-button request
				// continues from it.
				timeStamp = result.timeStamp;
				currentPage = result.currentPage;
				for (UserInfo t : result.items) {
					mList.add(t);
				}
				mAdapter.notifyDataSetChanged();

				// last page loaded: drop the "more" footer
				if (result.currentPage == result.totalPage - 1) {
					// With totalPage 3 the pages are 0, 1 and 2, so the footer goes after page 2
					// arrives; with totalPage 1 it goes after the first load.
					mListView.removeFooterView(layoutMore);
				}
			} else {
				mListView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			}
			break;
		case 17:
			// The second task parameter is read as the uid that was removed. Every list entry with
			// that uid is deleted through the iterator, which avoids a
			// ConcurrentModificationException while looping.
			Long uid = (Long) invocation.params[1];
			for (Iterator<UserInfo> it = mList.iterator(); it.hasNext();) {
				UserInfo u = it.next();
				if (u.uid.equals(uid))
					it.remove();
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	class RemoveBlackListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than the UserInfo; rows read mList directly by
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			StringBuilder str = null;
			// Each row view is inflated once and its child views are cached in a ViewHolder tag,
			// so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PiaoaoApplication.globalContext,
						R.layout.remove_black_list_item, null);
				holder.userHead = (AsyncImageView) convertView
						.findViewById(R.id.iv_head);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.tv_user_nick_name);
				holder.btnRemoveBlackList = (Button) convertView
						.findViewById(R.id.btn_remove);
				holder.location = (TextView) convertView
						.findViewById(R.id.tv_user_location);
				holder.signWord = (TextView) convertView
						.findViewById(R.id.tv_sign_word);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is replaced on every bind because it captures this bind's position; a
			// recycled row must not keep the position of the item it showed before.
			holder.btnRemoveBlackList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(UI_RemoveBlackList.this).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle(
							R.string.warmly_notify).setMessage(
							"是否确定将该用户从黑名单中移出？").setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The uid is read from mList when the user confirms, and the
									// response comes back through this activity's callbacks.
									dialogUtil.showProgressDialog();
									HttpClient client = new HttpClient(
											GlobalField.END_POINT);
									PiaoaoApplication
											.getInstance()
											.ls
											.changeUserRelation(
													mList.get(position).uid,
													3,
													UI_RemoveBlackList.this,
													client);
								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog; nothing is sent.
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
				}
			});

			// The skin drawables come from PiaoaoApplication.resourceContext and are set on every
			// bind, not only when the row is inflated.
			initSkin(convertView);

			// long nick names are cut to 10 characters
			if (mList.get(position).userInfoSimple.nickName.length() > 10) {
				// For example, a 12-character nickname keeps its first 10 characters plus "...",
				// giving 13 characters; a name of exactly 10 characters stays whole.
				str = new StringBuilder(
						(String) mList.get(position).userInfoSimple.nickName
								.subSequence(0, 10));
				str.append("...");
			} else
				str = new StringBuilder(
						mList.get(position).userInfoSimple.nickName);
			holder.nickName.setText(str.toString());
			holder.signWord.setText(mList.get(position).userInfoSimple.signature);
			holder.location
					.setText(mList.get(position).userInfoDetail.livingPlaceDisc);
			holder.userHead.setUrl(new ImageBean(ImageType.USER_HEAD, mList.get(position).uid,
					mList.get(position).userInfoSimple.avatarURL));

			return convertView;
		}

		private void initSkin(View convertView) {
			convertView.setBackgroundDrawable(PiaoaoApplication
					.resourceContext.getResources().getDrawable(
							R.drawable.circle_item_bg));
			((ImageView) convertView.findViewById(R.id.iv_head_bg))
					.setImageDrawable(PiaoaoApplication
							.resourceContext.getResources()
							.getDrawable(R.drawable.user_head_bg));
		}

		/**
		 * Tapping a row does nothing; removal happens only through each row's button.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	/**
	 * Caches the child views of one row, so getView can rebind it without calling findViewById.
	 */
	static class ViewHolder {
		AsyncImageView userHead;
		TextView nickName;
		TextView signWord;
		TextView location;
		Button btnRemoveBlackList;
	}
}
