/*
 * Shows one circle's details: a collapsible header with manager, density, announcement and icon, a
 * join or leave button, and four tabbed lists (piaoxin in a pull-down list, news, residents, and
 * the essential piaoxin behind the newest-join button). Every server request goes through the
 * application's ls object with this activity as callback, and each outcome comes back to onRefresh
 * or an onException overload, dispatched on invocation.id. Per-tab paging lives in three arrays
 * indexed by the INDEX_ constants, where a null timeStamp marks a tab that has not loaded yet. The
 * static flags isRefreshing, isMore and moreData link piaoxin requests to the pull-down view's
 * callbacks. A picked head photo is uploaded on an executor thread, then myHandler sends a
 * circle-info update whose result arrives as id 52.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.pridavan.service.gps.Geo;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.GDUtils;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.ui.adapter.CirclePiaoListAdapter;
import com.pridavan.ui.adapter.PiaoFriendsListAdapter;
import com.pridavan.ui.customview.CirclePridaVanItem;
import com.pridavan.ui.customview.NewsBlackBgView;
import com.pridavan.ui.customview.PullDownView;
import com.pridavan.ui.customview.PullToRefreshListView;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.ExecutorCenter;
import com.pridavan.util.UploadFileType;
import com.pridavan.util.Utils;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.NewsPage;
import com.melrirel.common.news.styles.OneUserStyle;
import com.melrirel.common.news.styles.TwoPersonStyle;
import com.melrirel.common.news.styles.UserAndCircleStyle;
import com.melrirel.common.result.GetCircleInfoResult;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONRpcException;

public class UI_CircleDetail extends MelriRelActivity implements View.OnClickListener, IFActivityCallback, AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener, PullDownView.OnPullDownListener {

	/**
	 * Piaoxin tab items, appended page by page; a 62 result clears it first while isRefreshing is
	 * set.
	 */
	private ArrayList<PiaoXin> mHotMelrirelList = new ArrayList<PiaoXin>();
	/**
	 * Circle members for the residents tab; a 58 result clears it when the request's timestamp
	 * (params[2]) was null.
	 */
	private ArrayList<UserInfo> mResidentList = new ArrayList<UserInfo>();
	/**
	 * Essential piaoxin shown under the newest-join button; a 116 result clears it when the
	 * request's timestamp was null.
	 */
	private ArrayList<PiaoXin> mCircleNewbies = new ArrayList<PiaoXin>();
	/**
	 * News kept after the style filter in the 65 handler; WhatsNewAdapter reads this list
	 * directly, so it needs no setData.
	 */
	private ArrayList<NNews> currentNews = new ArrayList<NNews>();
	
	/**
	 * Pull-down wrapper whose inner list is mListView; only the piaoxin tab makes it visible.
	 */
	private PullDownView mPDList;

	/**
	 * Circle key sent with every list request and with the publish intent; taken from the Circle
	 * extra's CID or else from the "circlename" extra.
	 */
	private String cid;
	/**
	 * Null until it comes from the intent, the local ds cache or a 51 result; handlers that reach
	 * it from user actions check for null first.
	 */
	private PiaoCircle circleInfo;

	private ListView mListView, mListViewEssitionPiaoXin, mListViewNews, mListViewMembers;

	private PiaoFriendsListAdapter mPiaoFriendsListAdapter;
	/**
	 * One adapter serves both the pull-down list and the essential list, so whichever tab is shown
	 * must hand it its own data again.
	 */
	private CirclePiaoListAdapter mPridaVanListAdapter;
	private WhatsNewAdapter mNewsAdapter;
	private static final int TITLE_ON = 1;
	private static final int TITLE_OFF = 2;
	/**
	 * Static so the static Runnable classes below can read them. moreData records whether the
	 * piaoxin tab has further pages, isRefreshing marks a pending first-page load and isMore marks
	 * a pending next-page load.
	 */
	private static boolean moreData = true;
	private static boolean isRefreshing = false;
	private static boolean isMore = false;
	private SimpleDateFormat format;

	private String imageFilePath;
	private ImageView btnBack, btnHome, ivTitle, btnCirclePublish;
	private AsyncImageView circleHead;
	private RelativeLayout layoutMore, layoutMoreNews, layoutMoreMembers, topContent;
	private RelativeLayout layoutEmpty;
	private LinearLayout layoutTitle, layoutList;
	private DialogUtil dialogUtil;
	private TextView btnCirclePiaoxin, btnCircleNews, btnCircleResidents, btnCircleNewestJoin;
	private TextView tvTitle, tvManagerName, tvDensity, tvNotice;
	private ImageView btnAttendCircleOrNot, btnCircleLocation;
	private Button btnEmpty;
	private Bitmap mPhoto;
	/**
	 * Request code for the photo picker; the publish screen uses request code 0.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 18;
	/**
	 * The four tab indexes also index currentPage, totalPage and timeStamp.
	 */
	private static final int INDEX_CIRCLE_PIAOXIN = 0;
	private static final int INDEX_CIRCLE_NEWS = 1;
	private static final int INDEX_CIRCLE_RESIDENTS = 2;
	private static final int INDEX_CIRCLE_NEWEST_JOIN = 3;
	/**
	 * Built in bindData; myHandler uses its cache key and save path after an upload, so bindData
	 * must have run before a head upload succeeds.
	 */
	private ImageBean circleHeadBean;

	/**
	 * Starts on the piaoxin tab, so a first tap on that tab returns early; its first page is
	 * requested by bindData.
	 */
	private int currentIndex = INDEX_CIRCLE_PIAOXIN;
	/**
	 * Paging per tab. A null timeStamp makes a show method fetch page currentPage (0) with a null
	 * timestamp, and each result stores page.currentPage and page.timeStamp. For example, a first
	 * news page that reports currentPage 0 makes "more" request page 1 with the stored timestamp.
	 */
	private int[] currentPage = { 0, 0, 0, 0 };
	private int[] totalPage = { 0, 0, 0, 0 };
	private Long[] timeStamp = { null, null, null, null };
	private int titleState = TITLE_ON;// 用于记录圈子信息是显示还是隐藏的状态
	
	/**
	 * Passed to every NewsBlackBgView; when a thumbnail's bytes arrive, the news list redraws, and
	 * a null buffer changes nothing.
	 */
	private AsyncTaskFactory.IResultCallback thumbnailCallback = new AsyncTaskFactory.IResultCallback() {
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			if (result._byteBuffer != null) {
				mNewsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before initData, because bindData writes into them and into
		// mPridaVanListAdapter.
		setContentView(R.layout.circle_detail_info);
		format = new SimpleDateFormat("MM-dd HH:mm");
		initView();
		initData();

		// A nonzero pushTag means the screen was opened from a notification, which is then
		// cancelled.
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		if (pushTag != 0) {
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		// The shared report list is created on first use, so the add below always has a list.
		if (GlobalField.toReportStrs == null) {
			GlobalField.toReportStrs = new ArrayList<String>();
		}
		String toReport = getIntent().getStringExtra("clickHandle");
		if (toReport != null) {
			// Removing the extra before adding it means the same intent contributes its value only
			// once.
			getIntent().removeExtra("clickHandle");
			GlobalField.toReportStrs.add(toReport);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Reapplies drawables and colours from the given Resources to the title bar, backgrounds,
	 * header icons and bottom bar, without touching any data.
	 */
	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));

		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
		tvTitle.setTextColor(resources.getColor(R.color.title_color));

		topContent.setBackgroundDrawable(resources.getDrawable(R.drawable.home_bg));
		
		tvManagerName.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_detail_manager), null, null, null);
		tvDensity.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_detail_tag), null, null, null);
		tvNotice.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_notice_tag), null, null, null);
	
		tvManagerName.setTextColor(resources.getColor(R.color.white));
		tvDensity.setTextColor(resources.getColor(R.color.white));
		tvNotice.setTextColor(resources.getColor(R.color.white));

		ImageView ivCircleHeadBg = (ImageView)findViewById(R.id.iv_circle_head_bg);
		ivCircleHeadBg.setImageDrawable(resources.getDrawable(R.drawable.circle_head_bg));
				
		findViewById(R.id.layout_bottom_bar).setBackgroundDrawable(resources.getDrawable(R.drawable.circle_operation_area_bg));
	}
	
	/**
	 * Resolves the circle in order: the serialized Circle extra, then the ds cache under the
	 * "circlename" key, then a 51 request. The first two bind at once. On the last, binding waits
	 * for the 51 result, and isRefreshing makes the first piaoxin result replace the list and end
	 * the pull-down refresh.
	 */
	private void initData() {

		circleInfo = (PiaoCircle) getIntent().getSerializableExtra("Circle");
		if (circleInfo != null) {

			cid = circleInfo.CID;
			bindData(circleInfo);
		} else {
			cid = getIntent().getStringExtra("circlename");
			circleInfo = PiaoaoApplication.getInstance().ds.getPiaoCircle(cid);
			if (circleInfo == null) {
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.getCircleInfo(cid, this, client);
				isRefreshing = true;
			} else {
				bindData(circleInfo);
			}
		}

	}
	
	/**
	 * Reads both info and the circleInfo field; every call here passes circleInfo, so they are the
	 * same object.
	 */
	private void bindData(final PiaoCircle info) {

		// The manager id reaches the adapter before any piaoxin arrive.
		mPridaVanListAdapter.managerID = circleInfo.managerID;
		
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// The first piaoxin page: null timestamp, page 0, 30 items, answered as id 62.
		PiaoaoApplication.getInstance().ls.getCirclePiaoXin(circleInfo.CID, null, 0, 30, this, client);

		// Bit 1 of relationWithMe means joined, and null counts as not joined. For example, 3 & 1
		// = 1 shows the leave button, while 2 & 1 = 0 shows the join button.
		if(circleInfo.relationWithMe != null && (circleInfo.relationWithMe & 1) !=0){
			btnAttendCircleOrNot.setImageResource(R.drawable.btn_unattend_circle_selector);
		}else{
			btnAttendCircleOrNot.setImageResource(R.drawable.btn_attend_circle_selector);
		}

		// The manager name is drawn in a gold colour span, and tapping it opens that user's home
		// page; a null nickname leaves the text empty and sets no listener.
		if(info.managerNickname!=null){
			SpannableString spanableInfo = new SpannableString(info.managerNickname);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(252, 221, 99)), 0, info.managerNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvManagerName.setText(spanableInfo);
			tvManagerName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(UI_CircleDetail.this, UI_UserHomePage.class);
					intent.putExtra("USER_ID", circleInfo.managerID.longValue());
					startActivity(intent);
				}
			});
		}else{
			tvManagerName.setText("");
		}
		tvDensity.setText(getResources().getString(R.string.circle_density, info.density));
		tvTitle.setText(info.CID);
		// A null or empty announcement shows a fixed prompt that invites the user to add one.
		if(info.announcement != null && !info.announcement.equals("")){
			SpannableString spanableInfo = new SpannableString(info.announcement);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(252, 221, 99)), 0, info.announcement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvNotice.setText(spanableInfo);
		}else{
			tvNotice.setText("该圈子还没有公告，点击我给圈子加一个公告吧！");
		}
		// The head image is keyed by the circle's CID and fetched from iconURL by AsyncImageView.
		circleHeadBean = new ImageBean(ImageType.CIRCLE_HEAD, info.CID, info.iconURL, true);
		circleHead.setUrl(circleHeadBean);
	}
	
	/**
	 * Each of the three plain lists has a footer of its own (a view can have one parent only).
	 * Their buttons are handled as btn_more in onClick.
	 */
	private void initView() {

		layoutMore = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		layoutMoreNews = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		layoutMoreMembers = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		
		layoutList = (LinearLayout) findViewById(R.id.layout_list);

		// Each plain list gets its footer before setAdapter, which older ListView versions
		// require. The scroll listener lets onScrollStateChanged resume head image loading.
		mListViewEssitionPiaoXin = (ListView) findViewById(R.id.list_essential);
		mPridaVanListAdapter = new CirclePiaoListAdapter(this);
		mListViewEssitionPiaoXin.setCacheColorHint(0);
		mListViewEssitionPiaoXin.setDivider(null);
		mListViewEssitionPiaoXin.setSelector(R.color.touming);
		mListViewEssitionPiaoXin.setOnScrollListener(this);
		mListViewEssitionPiaoXin.addFooterView(layoutMore);
		mListViewEssitionPiaoXin.setAdapter(mPridaVanListAdapter);
		mListViewEssitionPiaoXin.setOnItemClickListener(mPridaVanListAdapter);
		
		// One progress dialog for the screen; list and relation requests show it, and their result
		// and exception handlers close it.
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		
		mPDList = (PullDownView) findViewById(R.id.pull_list);
		
		// The pull-down list shares mPridaVanListAdapter with the essential list. The show* methods
		// swap its data and blChildrenPiaoList when the tab changes.
		mListView = mPDList.getListView();
		mListView.setAdapter(mPridaVanListAdapter);
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.color.touming);
		mListView.setOnItemClickListener(mPridaVanListAdapter);
		mListView.setDivider(null);
		
		// This activity is the pull-down listener; its no-argument onRefresh and onLoadMore issue
		// the piaoxin requests.
		mPDList.enableAutoFetchMore(true, 2);
		mPDList.setOnPullDownListener(this);
		
		mPiaoFriendsListAdapter = new PiaoFriendsListAdapter(this);

		mNewsAdapter = new WhatsNewAdapter(this);
		mListViewNews = (ListView) findViewById(R.id.list_news);
		mListViewNews.setCacheColorHint(0);
		mListViewNews.setDivider(null);
		mListViewNews.setSelector(R.color.touming);
		mListViewNews.setOnScrollListener(this);
		mListViewNews.addFooterView(layoutMoreNews);
		mListViewNews.setAdapter(mNewsAdapter);
		mListViewNews.setOnItemClickListener(mNewsAdapter);

		mListViewMembers = (ListView) findViewById(R.id.list_members);
		mListViewMembers.setCacheColorHint(0);
		mListViewMembers.setDivider(null);
		mListViewMembers.setSelector(R.color.touming);
		mListViewMembers.setOnScrollListener(this);
		mListViewMembers.addFooterView(layoutMoreMembers);
		mListViewMembers.setAdapter(mPiaoFriendsListAdapter);
		mListViewMembers.setOnItemClickListener(mPiaoFriendsListAdapter);

		btnCirclePiaoxin = (TextView) findViewById(R.id.btn_circle_piaoxin);
		btnCircleNews = (TextView) findViewById(R.id.btn_circle_news);
		btnCircleResidents = (TextView) findViewById(R.id.btn_circle_residents);
		btnCircleNewestJoin = (TextView) findViewById(R.id.btn_circle_newest_join);
		
		// preCheckIsEmpty toggles layoutEmpty against layoutList.
		layoutEmpty = (RelativeLayout) findViewById(R.id.layout_empty);
		btnEmpty = (Button) findViewById(R.id.empty_btn);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnCirclePublish = (ImageView) findViewById(R.id.btn_circle_publish);
		btnAttendCircleOrNot = (ImageView) findViewById(R.id.btn_attend_circle_or_not);
		btnCircleLocation = (ImageView) findViewById(R.id.btn_circle_location);

		circleHead = (AsyncImageView) findViewById(R.id.iv_circle_head);
		tvManagerName = (TextView) findViewById(R.id.tv_manager_name);
		tvDensity = (TextView) findViewById(R.id.tv_density);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		// Tapping the announcement opens a view dialog or an edit dialog, depending on whether the
		// user is the manager.
		tvNotice.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
		ivTitle = (ImageView) findViewById(R.id.iv_title);
		layoutTitle.setOnClickListener(this);
		
		topContent = (RelativeLayout)findViewById(R.id.panelContent);
		
		btnHome = (ImageView) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);
		
		// All three footer buttons share the id btn_more, so onClick sends them to getMoreData,
		// which picks the list by currentIndex.
		btnMore.setOnClickListener(this);
		layoutMoreNews.findViewById(R.id.btn_more).setOnClickListener(this);
		layoutMoreMembers.findViewById(R.id.btn_more).setOnClickListener(this);
		btnCirclePiaoxin.setOnClickListener(this);
		btnCircleNews.setOnClickListener(this);
		btnCircleResidents.setOnClickListener(this);
		btnCircleNewestJoin.setOnClickListener(this);
		btnCirclePublish.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnAttendCircleOrNot.setOnClickListener(this);
		btnCircleLocation.setOnClickListener(this);
		circleHead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_title:{
			// Hides or shows the header panel and flips the arrow icon to match.
			if(titleState == TITLE_ON){
				topContent.setVisibility(View.GONE);
				ivTitle.setImageResource(R.drawable.circle_detail_icon_down);
				titleState = TITLE_OFF;
			}else{
				titleState = TITLE_ON;
				topContent.setVisibility(View.VISIBLE);
				ivTitle.setImageResource(R.drawable.circle_detail_icon_up);
			}
			break;}
		case R.id.btn_back:{
			// Same exit as the back key: RESULT_OK, then finish.
			setResult(RESULT_OK);
			finish();
			break;}
		case R.id.tv_notice:{
			modifyNotice();
			break;}
		case R.id.btn_attend_circle_or_not:{
			attendCircleOrNot();
			break;}
		case R.id.btn_circle_location:{
			showCircleLocation();
			break;}
		case R.id.btn_home:{
			Intent intent = new Intent(UI_CircleDetail.this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing UI_TopFrame in the task and removes
			// the activities above it, this one included, passing the current tab index.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			
			break;}
		case R.id.btn_circle_publish:{
			publishPiaoxin();
			break;}
		case R.id.btn_circle_piaoxin:{
			showCirclePiaoxin();
			break;}
		case R.id.btn_circle_news:{
			showCircleNews();
			break;}
		case R.id.btn_circle_residents:{
			showCircleResidents();
			break;}
		case R.id.btn_circle_newest_join:{
			// The newest-join button opens the essential piaoxin list.
			showCircleEssentialPiaoXin();
			break;}
		case R.id.iv_circle_head:{

			// Only the manager may change the head: the user's uid is boxed to Long and compared
			// with managerID, so a null managerID also leads to the toast.
			if (circleInfo != null && Long.valueOf(PiaoaoApplication.getInstance().getMyUid()).equals(circleInfo.managerID)) {
				doPickPhotoAction();
			} else {
				Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_circle_head_alert, Toast.LENGTH_SHORT).show();
			}
			break;}
		case R.id.btn_more:{
			getMoreData();
			break;}
		}
	}
	
	/**
	 * Asks any content picker for an image, cropped square to 96 by 96 and returned inline under
	 * "data"; the result comes to onActivityResult with code 18. With no matching app, an error
	 * dialog appears instead.
	 */
	private void doPickPhotoAction() {
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);

		try {
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.notFound).setPositiveButton(android.R.string.ok, null).show();
		}
	}
	
	/**
	 * Does nothing until circleInfo is known. A non-manager gets a read-only dialog. The manager
	 * gets an editor filled with the current text and the cursor at its end, and OK sends request
	 * 92 with whatever was typed, even an empty string.
	 */
	private void modifyNotice() {
		if(circleInfo != null){
			
			if(!Long.valueOf(PiaoaoApplication.getInstance().getMyUid()).equals(circleInfo.managerID)){
				new AlertDialog.Builder(UI_CircleDetail.this).
					setTitle(R.string.announcement).
					setMessage(circleInfo.announcement).
					setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).create().show();
			}else{

				final EditText etCircleNotice = new EditText(this);
				etCircleNotice.setHint("请编辑圈子新公告");
				etCircleNotice.setBackgroundResource(R.drawable.publish_input_bg);
				etCircleNotice.setText(circleInfo.announcement);
				// The selection is set only for a non-null announcement, because it needs the
				// length.
				if(circleInfo.announcement != null){
					etCircleNotice.setSelection(circleInfo.announcement.length());
				}

				Dialog dialog = new AlertDialog.Builder(UI_CircleDetail.this).setTitle(R.string.announcement).setView(etCircleNotice).
												setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								HttpClient client = new HttpClient(GlobalField.END_POINT);
								PiaoaoApplication.getInstance().ls.modifyCircleAnnouncement(circleInfo.CID, etCircleNotice.getText().toString(), UI_CircleDetail.this, client);

							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).create();
				dialog.show();
			}
		}
	}
	
	private void showCircleLocation() {
		if (circleInfo != null) {

			// p1 and p3 are the min and max corners of the circle's outer rectangle; both go to
			// the map screen with the centre.
			Point p1 = new Point();
			p1.longitudeE6 = circleInfo.getOutRect().minLongitudeE6;
			p1.latitudeE6 = circleInfo.getOutRect().minLatitudeE6;

			Point p3 = new Point();
			p3.longitudeE6 = circleInfo.getOutRect().maxLongitudeE6;
			p3.latitudeE6 = circleInfo.getOutRect().maxLatitudeE6;

			// half of the side length derived from the bounding box diagonal
			double radiusDouble = Geo.GetDistance(p1,p3);
			// Worked example: a diagonal of 2828 gives 2828 / 1.414 = 2000 for the side, and 1000
			// after halving, in whatever unit GetDistance returns.
			radiusDouble = (radiusDouble/1.414)/2;
			// The cast truncates toward zero, so 999.9 becomes 999.
			int radius = (int)radiusDouble;
			Intent intent = new Intent(this, MapPiaoXinPositionActivity.class);
			intent.putExtra("latitudeE6", circleInfo.center.latitudeE6);
			intent.putExtra("longitudeE6", circleInfo.center.longitudeE6);
			intent.putExtra("Radius", radius);
			intent.putExtra("minLatitudeE6", p1.latitudeE6);
			intent.putExtra("minLongitudeE6", p1.longitudeE6);
			intent.putExtra("maxLatitudeE6", p3.latitudeE6);
			intent.putExtra("maxLongitudeE6", p3.longitudeE6);
			intent.putExtra("showCirclePosition", true);
			
			startActivity(intent);
		}
	}

	/**
	 * Action -1 leaves the circle and action 1 joins it. The result arrives as id 56, with the
	 * action at params[2]. Nothing is offered until the circle's info is known.
	 */
	private void attendCircleOrNot(){
		if (circleInfo == null) {
			return;
		}
		
		// A joined user confirms leaving with OK or Cancel. Anyone else sees the circle_said
		// message with only an OK button, which joins, and dismissing the dialog does nothing.
		if(circleInfo.relationWithMe != null && (circleInfo.relationWithMe & 1) != 0){
			AlertDialog dlg = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.unattend_circle_alert)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog stays up until the 56 result or exception closes
							// it.
							dialogUtil.showProgressDialog();
							HttpClient client = new HttpClient(GlobalField.END_POINT);
							PiaoaoApplication.getInstance().ls.changeUserCircleRelation(circleInfo.CID, -1, UI_CircleDetail.this, client);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).create();
			dlg.show();

		}else{

			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getResources().getString(R.string.circle_said));
			dlg.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialogUtil.showProgressDialog();
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.changeUserCircleRelation(circleInfo.CID, 1, UI_CircleDetail.this, client);
				}
			});

			dlg.show();

		}
	}
	
	/**
	 * Opens the publish screen for this circle with request code 0, so a successful publish
	 * reloads the piaoxin list.
	 */
	private void publishPiaoxin(){

		Intent intent = new Intent(UI_CircleDetail.this, UI_PublishPiao.class);
		intent.putExtra("CircleName", cid);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful publish reloads the first 30 piaoxin in place of the list, so the new one
		// appears.
		if (resultCode == RESULT_OK && requestCode == 0) {
			
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCirclePiaoXin(cid, null, 0, 30, this, client);
			// isRefreshing makes the 62 handler clear the list before adding and scroll to the top
			// afterwards.
			isRefreshing = true;

		}

		if (resultCode == RESULT_OK && requestCode == PHOTO_PICKED_WITH_DATA) {
			
			// The previous picked bitmap is recycled and dropped before the new one replaces it.
			if (mPhoto != null && !mPhoto.isRecycled()) {
				mPhoto.recycle();
			}
			mPhoto = null;
			// Null extras or a missing "data" bitmap leave mPhoto null, so nothing is uploaded.
			Bundle extras = data.getExtras();
			if (extras != null) {
				mPhoto = (Bitmap) extras.getParcelable("data");
			}
			
			// The upload uses the numeric circle id, not CID, and runs off the UI thread; its
			// outcome reaches myHandler.
			if (mPhoto != null && circleInfo != null) 
				ExecutorCenter.execute(new UploadCircleHeadTask(circleInfo.id, mPhoto)); 
		}
	} 
	
	/**
	 * Clears every tab highlight so the caller can mark just one.
	 */
	private void removeAllBg(){
		btnCirclePiaoxin.setBackgroundDrawable(null);
		btnCircleNews.setBackgroundDrawable(null);
		btnCircleResidents.setBackgroundDrawable(null);
		btnCircleNewestJoin.setBackgroundDrawable(null);
	}
	
	/**
	 * Returns at once if this tab is already shown. Otherwise it switches the shared adapter to
	 * non-child mode, shows only the essential list and highlights its button. It then fetches the
	 * first page if none was loaded, or puts the cached mCircleNewbies back into the shared
	 * adapter.
	 */
	private void showCircleEssentialPiaoXin(){
		if(currentIndex == INDEX_CIRCLE_NEWEST_JOIN){
			return;
		}
		
		mPridaVanListAdapter.blChildrenPiaoList = false;
		mListViewEssitionPiaoXin.setVisibility(View.VISIBLE);
		
		mListViewMembers.setVisibility(View.GONE);
		mListViewNews.setVisibility(View.GONE);
		mPDList.setVisibility(View.GONE);
		currentIndex = INDEX_CIRCLE_NEWEST_JOIN;

		removeAllBg();
		btnCircleNewestJoin.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);

		if (timeStamp[currentIndex] == null) {
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleEssentialPiaoXin(cid, timeStamp[currentIndex], currentPage[currentIndex], 30, this, client);
		} else {
			preCheckIsEmpty();
			mPridaVanListAdapter.setData(mCircleNewbies);
			mListViewEssitionPiaoXin.setAdapter(mPridaVanListAdapter);
		}
	}
	
	/**
	 * Same pattern as the other tabs, but the members list has an adapter of its own, so the
	 * cached branch just reapplies mResidentList.
	 */
	private void showCircleResidents() {
		if (currentIndex == INDEX_CIRCLE_RESIDENTS) {
			return;
		}

		mListViewEssitionPiaoXin.setVisibility(View.GONE);
		mListViewMembers.setVisibility(View.VISIBLE);
		mListViewNews.setVisibility(View.GONE);
		mPDList.setVisibility(View.GONE);
		currentIndex = INDEX_CIRCLE_RESIDENTS;

		removeAllBg();
		btnCircleResidents.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);

		if (timeStamp[currentIndex] == null) {
			dialogUtil.showProgressDialog();

			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleMembers(cid, timeStamp[currentIndex], currentPage[currentIndex], 30, this, client);

		} else {
			preCheckIsEmpty();
			mPiaoFriendsListAdapter.setData(mResidentList);
			mListViewMembers.setAdapter(mPiaoFriendsListAdapter);
		}
	}
	
	/**
	 * The cached branch only reattaches the adapter, because WhatsNewAdapter already reads
	 * currentNews.
	 */
	private void showCircleNews() {

		if (currentIndex == INDEX_CIRCLE_NEWS) {
			return;
		}
		
		mListViewEssitionPiaoXin.setVisibility(View.GONE);
		mListViewMembers.setVisibility(View.GONE);
		mListViewNews.setVisibility(View.VISIBLE);
		mPDList.setVisibility(View.GONE);
		
		currentIndex = INDEX_CIRCLE_NEWS;

		removeAllBg();
		btnCircleNews.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);
		
		if (timeStamp[currentIndex] == null) {
			dialogUtil.showProgressDialog();
			
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleNews(cid, timeStamp[currentIndex], currentPage[currentIndex], 30, this, client);
		} else {
			preCheckIsEmpty();
			mListViewNews.setAdapter(mNewsAdapter);
		}
	}
	
	/**
	 * The first page normally arrives through bindData, so this usually takes the cached branch.
	 * That branch still reloads mHotMelrirelList, since the essential tab may have put
	 * mCircleNewbies into the shared adapter.
	 */
	private void showCirclePiaoxin(){
		if(currentIndex == INDEX_CIRCLE_PIAOXIN){
			return;
		}
		
		mPridaVanListAdapter.blChildrenPiaoList = true;
		mListViewEssitionPiaoXin.setVisibility(View.GONE);
		
		mListViewMembers.setVisibility(View.GONE);
		mListViewNews.setVisibility(View.GONE);
		mPDList.setVisibility(View.VISIBLE);
		currentIndex = INDEX_CIRCLE_PIAOXIN;

		removeAllBg();
		btnCirclePiaoxin.setBackgroundResource(R.drawable.circle_detail_categry_select_bg);

		if (timeStamp[currentIndex] == null) {
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCirclePiaoXin(cid, timeStamp[currentIndex], currentPage[currentIndex], 30, this, client);
		} else {
			preCheckIsEmpty();
			mPridaVanListAdapter.setData(mHotMelrirelList);
			mListView.setAdapter(mPridaVanListAdapter);
		}
	}
	
	/**
	 * Serves the footer buttons of the three plain lists; the piaoxin tab pages through onLoadMore
	 * instead, so it has no case here. Each request asks for the stored page plus one, with the
	 * tab's stored timestamp.
	 */
	private void getMoreData() {
		switch (currentIndex) {
		case INDEX_CIRCLE_NEWS: {
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleNews(cid, timeStamp[INDEX_CIRCLE_NEWS], currentPage[INDEX_CIRCLE_NEWS] + 1, 30, this, client);
			break;
		}
		case INDEX_CIRCLE_RESIDENTS: {
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleMembers(cid, timeStamp[INDEX_CIRCLE_RESIDENTS], currentPage[INDEX_CIRCLE_RESIDENTS] + 1, 30, this, client);
			break;
		}
			
		case INDEX_CIRCLE_NEWEST_JOIN: {
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCircleEssentialPiaoXin(cid, timeStamp[currentIndex], currentPage[currentIndex] + 1, 30, this, client);
			break;
		}
		}
	}

	/**
	 * JSON-RPC errors and other throwables both go to postException; server-side PiaoException
	 * errors get their own handler, which shows the error code.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	/**
	 * Per request id, this closes the progress dialog and toasts a failure. Ids 51 and 92 leave
	 * the dialog alone, since those requests are sent without showing it.
	 */
	private void postException(LogicHttpTask invocation){
		switch (invocation.id) {
		case 51:// get circle info
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_info_fail, Toast.LENGTH_SHORT).show();
			break;
		case 52:// modify circle info (head upload)
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_circle_head_fail, Toast.LENGTH_SHORT).show();
			break;
		case 116:{
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_newbies_fail, Toast.LENGTH_SHORT).show();
			break;}
		case 56:{// change user circle relation
			dialogUtil.closeProgressDialog();
			// params[2] holds the requested action; only -1 and 1 produce a toast.
			Integer action = (Integer) invocation.params[2];
			switch(action){
			case -1:Toast.makeText(PiaoaoApplication.globalContext, R.string.unattend_circle_fail, Toast.LENGTH_SHORT).show();break;
			case 1:Toast.makeText(PiaoaoApplication.globalContext, R.string.attend_circle_fail, Toast.LENGTH_SHORT).show();break;
			}
			break;}
		case 58:{// get circle members
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_members_fail, Toast.LENGTH_SHORT).show();
			break;}
		case 65:{// get circle news
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_circle_news_fail, Toast.LENGTH_SHORT).show();
			break;}
		case 62:{// get circle piaoxin
			dialogUtil.closeProgressDialog();
			// Even on failure, the pull-down view is told the refresh or load-more has ended, and
			// the pending flag is reset.
			runOnUiThread(new AfterRefreshRunnable(mPDList, mListView, INDEX_CIRCLE_PIAOXIN));
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_hot_piao_fail, Toast.LENGTH_SHORT).show();
			break;}
		case 92:{// modify circle announcement
			Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_announcement_fail, Toast.LENGTH_SHORT).show();
			break;}
		}
	}
	
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	/**
	 * Covers the same ids as postException, but passes each message with the server's error code
	 * to ErrorHandler.show.
	 */
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch (invocation.id) {
		case 51:{
			ErrorHandler.show(getResources().getString(R.string.get_circle_info_fail), e.getCode());
			break;}
		case 52:
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.upload_circle_head_fail), e.getCode());
			break;
		case 116:{
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_circle_newbies_fail), e.getCode());
			break;}
		case 56:{
			dialogUtil.closeProgressDialog();
			Integer action = (Integer) invocation.params[2];
			switch(action){
			case -1:ErrorHandler.show(getResources().getString(R.string.unattend_circle_fail), e.getCode());break;
			case 1:ErrorHandler.show(getResources().getString(R.string.attend_circle_fail), e.getCode());break;
			}
			break;}
		case 58:{
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_circle_members_fail), e.getCode());
			break;}
		case 65:{
			dialogUtil.closeProgressDialog();
			ErrorHandler.show(getResources().getString(R.string.get_circle_news_fail), e.getCode());
			break;}
		case 62:{
			dialogUtil.closeProgressDialog();
			runOnUiThread(new AfterRefreshRunnable(mPDList, mListView, INDEX_CIRCLE_PIAOXIN));
			ErrorHandler.show(getResources().getString(R.string.get_hot_piao_fail), e.getCode());
			break;}
		case 92:{
			ErrorHandler.show(getResources().getString(R.string.modify_announcement_fail), e.getCode());
			break;}
		}
	}
	
	/**
	 * Shows either the list area or the empty panel, with a per-tab message, based on the list of
	 * currentIndex rather than on the request that called it.
	 */
	private void preCheckIsEmpty(){
		switch (currentIndex) {
		case INDEX_CIRCLE_PIAOXIN:{
			if(mHotMelrirelList.size() == 0){
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_piaoxin);
			}else{
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;}
		case INDEX_CIRCLE_NEWS:{
			if(currentNews.size() == 0){
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_news);
			}else{
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;}
		case INDEX_CIRCLE_RESIDENTS:{
			if(mResidentList.size() == 0){
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_members);
			}else{
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;}
		case INDEX_CIRCLE_NEWEST_JOIN:{
			if(mCircleNewbies.size() == 0){
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_newbies);
			}else{
				layoutList.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}
			break;}
		}
	}
	
	/**
	 * Handles successful results by request id. Each list case closes the progress dialog, updates
	 * that tab's page counters and timestamp, and rebinds its adapter (the piaoxin case only while
	 * its tab is current, since the essential tab shares that adapter).
	 */
	public void onRefresh(LogicHttpTask invocation, Object retval) {

		switch (invocation.id) {
		case 51: {

			// Binding here also sends the first piaoxin request.
			GetCircleInfoResult result = (GetCircleInfoResult) retval;
			circleInfo = result.piaoCircle;
			bindData(circleInfo);
			break;
		}
		// The upload and the info update have both succeeded: the circle, carrying the iconURL set
		// in myHandler, is cached again, and the processed bitmap is shown at once.
		case 52: {
			dialogUtil.closeProgressDialog();
			PiaoaoApplication.getInstance().ds.updatePiaoCircle(circleInfo);
			circleHead.setImageBitmap(GDUtils.getProcessor(ImageType.CIRCLE_HEAD).processImage(mPhoto));
			Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_circle_head_success, Toast.LENGTH_SHORT).show();
			break;
		}
		case 116: {// get circle essential piaoxin
			dialogUtil.closeProgressDialog();
			PiaoXinPage page = (PiaoXinPage) retval;
			// params[2] is read as the request's timestamp; null means a first-page load, which
			// replaces the list.
			Long ts = (Long) invocation.params[2];
			if (ts == null) {
				mCircleNewbies.clear();
			}
			// The old size becomes the scroll target, so after a load-more the first new row is
			// shown. For example, 30 old plus 30 new scrolls to row 30.
			int selection = mCircleNewbies.size();
			if (page != null) {
				for (PiaoXin piaoXin : page.items) {
					mCircleNewbies.add(piaoXin);
				}

				preCheckIsEmpty();
				
				currentPage[INDEX_CIRCLE_NEWEST_JOIN] = page.currentPage;
				totalPage[INDEX_CIRCLE_NEWEST_JOIN] = page.totalPage;
				
				mPridaVanListAdapter.setData(mCircleNewbies);

				// A page whose timestamp equals the stored one removes the More footer. While the
				// stored value is null this never happens, because equals(null) is false.
				if(page.timeStamp != null && page.timeStamp.equals(timeStamp[INDEX_CIRCLE_NEWEST_JOIN])){
					mListViewEssitionPiaoXin.removeFooterView(layoutMore);
				}
				timeStamp[INDEX_CIRCLE_NEWEST_JOIN] = page.timeStamp;
				
				// The adapter is set again because the piaoxin tab may have given the shared
				// adapter other data.
				mListViewEssitionPiaoXin.setAdapter(mPridaVanListAdapter);

				mListViewEssitionPiaoXin.setSelection(selection);
			}
			break;
		}
		case 56: {
			dialogUtil.closeProgressDialog();
			Integer action = (Integer) invocation.params[2];
			Integer relation = (Integer) retval;
			// The returned relation is merged into relationWithMe (null counting as none) and the
			// circle is re-cached, so the join state persists after this screen closes.
			if(circleInfo.relationWithMe == null){
				circleInfo.relationWithMe = 0;
			}
			// For example, a stored 2 with a returned 1 gives 2 | 1 = 3, and a stored 3 with a
			// returned 2 gives 3 & 2 = 2.
			if(relation == 1){
				circleInfo.relationWithMe = circleInfo.relationWithMe | relation;
			}else{
				circleInfo.relationWithMe = circleInfo.relationWithMe & relation;
			}
			PiaoaoApplication.getInstance().ds.updatePiaoCircle(circleInfo);
			switch (action) {
			// Leaving shows a toast, then closes the screen with RESULT_OK.
			case -1:
				btnAttendCircleOrNot.setImageResource(R.drawable.btn_attend_circle_selector);
				Toast.makeText(PiaoaoApplication.globalContext, R.string.unattend_circle_ok, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				btnAttendCircleOrNot.setImageResource(R.drawable.btn_unattend_circle_selector);
				Toast.makeText(PiaoaoApplication.globalContext, R.string.attend_circle_ok, Toast.LENGTH_LONG).show();
				break;
			}
			
			break;
		}
		case 58: {
			
			dialogUtil.closeProgressDialog();
			
			// The same timestamp rule as for the essential list: null replaces the list, anything
			// else appends.
			Long ts = (Long) invocation.params[2];
			if (ts == null) {
				mResidentList.clear();
			}
			int selection = mResidentList.size();
			UserInfoPage page = (UserInfoPage) retval;
			if (page != null) {
				for (UserInfo info : page.items) {
					mResidentList.add(info);
				}
				
				preCheckIsEmpty();
				
				currentPage[INDEX_CIRCLE_RESIDENTS] = page.currentPage;
				totalPage[INDEX_CIRCLE_RESIDENTS] = page.totalPage;
				timeStamp[INDEX_CIRCLE_RESIDENTS] = page.timeStamp;
				mPiaoFriendsListAdapter.setData(mResidentList);
				// Fewer than the requested 30 items marks the last page, so the footer goes. For
				// example, 12 items removes it, while 30 keeps it for another request.
				if(page.items.length < 30){						
					mListViewMembers.removeFooterView(layoutMoreMembers);
				}
				mListViewMembers.setAdapter(mPiaoFriendsListAdapter);

				mListViewMembers.setSelection(selection);
			}

			break;
		}
		case 65: {
			
			dialogUtil.closeProgressDialog();
			
			Long ts = (Long) invocation.params[2];
			if (ts == null) {
				currentNews.clear();
			}
			int selection = currentNews.size();
			NewsPage page = (NewsPage) retval;
			if (page != null && page.items != null) {
				// keep only the news styles the list item can show
				for (NNews info : page.items) {
					if(info.getStyleData() instanceof UserAndCircleStyle ||
							info.getStyleData() instanceof OneUserStyle ||
							info.getStyleData() instanceof TwoPersonStyle){
						currentNews.add(info);
					}
				}

				preCheckIsEmpty();
				
				currentPage[INDEX_CIRCLE_NEWS] = page.currentPage;
				totalPage[INDEX_CIRCLE_NEWS] = page.totalPage;
				timeStamp[INDEX_CIRCLE_NEWS] = page.timeStamp;
				
				if(page.items.length < 30){						
					mListViewNews.removeFooterView(layoutMoreNews);
				}
				
				mListViewNews.setAdapter(mNewsAdapter);
				mNewsAdapter.notifyDataSetChanged();
				mListViewNews.setSelection(selection);
			
			} else {
				
				// A null page or null items shows the news empty state directly.
				layoutList.setVisibility(View.GONE);
				layoutEmpty.setVisibility(View.VISIBLE);
				btnEmpty.setText(R.string.circle_has_no_news);
			}

			break;
		}
		case 62: {
			dialogUtil.closeProgressDialog();
			
			PiaoXinPage page = (PiaoXinPage) retval;
			if (page != null) {
				// While isRefreshing is set, the result replaces the list; otherwise it is a
				// load-more page and is appended.
				if(isRefreshing){
					mHotMelrirelList.clear();
				}
				// A nonzero size means rows were appended, so the list scrolls to the first new
				// one.
				int size = mHotMelrirelList.size();
				for (PiaoXin item : page.items) {
					mHotMelrirelList.add(item);
				}
				
				preCheckIsEmpty();
				
				currentPage[INDEX_CIRCLE_PIAOXIN] = page.currentPage;
				totalPage[INDEX_CIRCLE_PIAOXIN] = page.totalPage;
				timeStamp[INDEX_CIRCLE_PIAOXIN] = page.timeStamp;
				
				// Otherwise showCirclePiaoxin hands the items over when the tab is shown.
				if (currentIndex == INDEX_CIRCLE_PIAOXIN) {
					mPridaVanListAdapter.setData(mHotMelrirelList);
				}

				if (size != 0) {
					mListView.setSelection(size);
				}
				
				// There are no more pages once a page comes back empty or the next page index
				// reaches totalPage. For example, page 2 of 3 gives 3 >= 3, which sets false,
				// while page 0 of 3 gives 1 >= 3, which keeps true.
				if(page.items.length == 0 || currentPage[INDEX_CIRCLE_PIAOXIN] + 1 >= page.totalPage){
					moreData = false;
				} else{
					moreData = true;
				}
				
				// In order: redraw the adapter, tell the pull-down view whether data is exhausted,
				// then end whichever refresh or load-more is pending. runOnUiThread runs each one
				// at once on the UI thread, or posts them in this order from any other thread.
				runOnUiThread(new OnListDataChangeRunnable(mPDList, mPridaVanListAdapter, mListView));
				runOnUiThread(new NotifyDidDataLoadRunnable(mPDList, INDEX_CIRCLE_PIAOXIN));
				runOnUiThread(new AfterRefreshRunnable(mPDList, mListView, INDEX_CIRCLE_PIAOXIN));
			}

			break;
		}
		case 92:{
			Toast.makeText(getBaseContext(), R.string.modify_announcement_ok, Toast.LENGTH_SHORT).show();
			
			// params[2] is the announcement text that was sent; it updates the view, circleInfo
			// and the ds cache, and an empty text shows the prompt again.
			if(invocation.params[2].toString() != null && !invocation.params[2].toString().equals("")){
				SpannableString spanableInfo = new SpannableString(invocation.params[2].toString());
				spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(252, 221, 99)), 0, invocation.params[2].toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				tvNotice.setText(spanableInfo);
			}else{
				tvNotice.setText("该圈子还没有公告，点击我给圈子加一个公告吧！");
			}
			
			circleInfo.announcement = invocation.params[2].toString();
			PiaoaoApplication.getInstance().ds.modifyCircleNotice(circleInfo.CID, invocation.params[2].toString());
			
			break;
		}
		}
	}

	/**
	 * Back works like btn_back, returning RESULT_OK, and the key event is consumed; other keys
	 * keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads the static moreData when it runs, not when it is built, so it reports the value set by
	 * the latest 62 result.
	 */
	private static class NotifyDidDataLoadRunnable implements Runnable {
		private PullDownView mPullDownView;
		private Integer index;

		private NotifyDidDataLoadRunnable(PullDownView mPullDownView, int index) {
			this.mPullDownView = mPullDownView;

			this.index = index;
		}

		@Override
		public void run() {
			mPullDownView.notifyDidDataLoad(!moreData);
		}
	}

	/**
	 * Ends whichever pull-down operation is pending and resets its flag, so a second run does
	 * nothing. A refresh also scrolls back to the first row.
	 */
	private static class AfterRefreshRunnable implements Runnable {
		private PullDownView mPullDownView;
		private ListView mListView;
		private Integer index;

		private AfterRefreshRunnable(PullDownView mPullDownView, ListView mListView, Integer index) {
			this.mPullDownView = mPullDownView;
			this.mListView = mListView;
			this.index = index;
		}

		@Override
		public void run() {
			if (isRefreshing) {
				isRefreshing = false;
				mPullDownView.notifyDidRefresh(!moreData);
				mListView.setSelection(0);
			}
			if (isMore) {
				isMore = false;
				mPullDownView.notifyDidLoadMore(moreData ? false : true);
			}
		}
	}

	/**
	 * Posts notifyDataSetChanged for the given adapter.
	 */
	private static class OnListDataChangeRunnable implements Runnable {
		private PullDownView mPullDownView;
		private BaseAdapter mBaseAdapter;
		private ListView mListView;

		private OnListDataChangeRunnable(PullDownView mPullDownView, BaseAdapter mBaseAdapter,ListView mListView) {
			this.mPullDownView = mPullDownView;
			this.mBaseAdapter = mBaseAdapter;
			this.mListView = mListView;
		}

		@Override
		public void run() {
			mBaseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on an executor thread and only reports success or failure to myHandler as a message
	 * code, so every view and request step happens on the thread that owns the handler.
	 */
	class UploadCircleHeadTask implements Runnable {

		Long mCid;
		/**
		 * This is the task's own reference to the bitmap; myHandler reads the activity's mPhoto
		 * field instead.
		 */
		Bitmap mPhoto;

		public UploadCircleHeadTask(Long cid, Bitmap bitmap) {
			mCid = cid;
			mPhoto = bitmap;
		}

		public void run() {
			if (Utils.uploadImage(mCid, UploadFileType.TYPE_CIRCLE_HEAD, mPhoto)) {
				myHandler.sendEmptyMessage(ACTION_UPLOAD_HEAD_SUCCESS);
			} else {
				myHandler.sendEmptyMessage(ACTION_UPLOAD_HEAD_FAIL);
			}
		}
	}

	private final static int ACTION_UPLOAD_HEAD_SUCCESS = 0;
	private final static int ACTION_UPLOAD_HEAD_FAIL = 1;

	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the activity.
	 * On success it caches the processed head under the bean's key, saves the photo, points
	 * iconURL at the uploaded file and sends request 52.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_UPLOAD_HEAD_SUCCESS:
				
				GDUtils.getImageCache(PiaoaoApplication.globalContext).put(circleHeadBean.getCachKey(), GDUtils.getProcessor(ImageType.CIRCLE_HEAD).processImage(mPhoto));
				
				// SavePhoto
				GDUtils.savePhotoToSdcard(circleHeadBean, mPhoto);

				// The path is grouped by id / 10000 in long division. For example, id 123456 gives
				// "/circle/12/123456.jpg".
				circleInfo.setIconURL(GlobalField.imageDownloadBaseURL + "/circle/" + circleInfo.id / 10000L + "/" + circleInfo.id + ".jpg");
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.modifyCircleInfo(circleInfo, UI_CircleDetail.this, client);

				break;
			case ACTION_UPLOAD_HEAD_FAIL:

				Toast.makeText(PiaoaoApplication.globalContext, R.string.upload_circle_head_fail, Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	/**
	 * Renders currentNews rows as NewsBlackBgView items; getItem and getItemId both return the
	 * position itself.
	 */
	private class WhatsNewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		public WhatsNewAdapter(Context context) {
		}
		
		public int getCount() {

			return currentNews.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses convertView when the list offers one; new rows get thumbnailCallback so arriving
		 * thumbnails redraw the list.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			NewsBlackBgView layout;
			if (convertView == null) {
				layout= new NewsBlackBgView(UI_CircleDetail.this, thumbnailCallback);
			} else {
				layout = (NewsBlackBgView) convertView;
			}
			
			NNews news = currentNews.get(position);
			if(news.getStyleData() instanceof UserAndCircleStyle ||
					news.getStyleData() instanceof OneUserStyle ||
					news.getStyleData() instanceof TwoPersonStyle){
				layout.setData(news);
			}

			return layout;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Acts only when scrolling becomes idle. In that branch each setPaused call gets false, so the
	 * visible heads resume loading.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			switch (currentIndex) {
			case INDEX_CIRCLE_PIAOXIN:
			case INDEX_CIRCLE_NEWEST_JOIN:{
				int childCount = view.getChildCount();
				for(int i = 0; i<childCount;i++){
					// Only piaoxin rows are scanned, in both piaoxin lists. Other children, such as
					// the footer, are skipped.
					if(view.getChildAt(i) instanceof CirclePridaVanItem){
						AsyncImageView head = (AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_head);
						if(head != null){
							head.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
						}
						AsyncImageView managerHead = (AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_manager_head);
						if(managerHead != null){
							managerHead.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
						}
					}
				}
				break;}
			// Every child of the members list is searched for iv_head, and children without one,
			// such as the footer, return null and are skipped.
			case INDEX_CIRCLE_RESIDENTS:{
				int count = view.getChildCount();
				for (int i = 0; i < count; i++) {
					AsyncImageView head = (AsyncImageView) view.getChildAt(i).findViewById(R.id.iv_head);
					if(head != null){
						head.setPaused(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
					}
				}
				break;}
			} 
		}
	}

	/**
	 * A pull-down refresh reloads page 0 with a null timestamp; isRefreshing makes the result
	 * replace the list.
	 */
	public void onRefresh() {
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getCirclePiaoXin(cid, null, 0, 30, this, client);

		isRefreshing = true;
	}

	/**
	 * Requests the next piaoxin page only while moreData is true, using the stored timestamp.
	 * isMore makes AfterRefreshRunnable end the load-more once the result or error arrives.
	 */
	public void onLoadMore() {
		if (moreData) {
			dialogUtil.showProgressDialog();
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getCirclePiaoXin(cid, timeStamp[INDEX_CIRCLE_PIAOXIN], currentPage[INDEX_CIRCLE_PIAOXIN] + 1, 30, this, client);

			isMore = true;
		}
	}
}
