/*
 * Shows one user's profile, looked up by the "USER_ID" extra, and lets the viewer follow or
 * unfollow, chat with, or blacklist that user. onCreate binds the views and fires getUserInfo. Its
 * result, handled in onRefresh under id 2, is stored in userInfo and drives bindData and
 * bindRelation. relationWithMe is treated as a bit set: RELATION_STAR and RELATION_BLACK are
 * tested and updated locally after the relation change (id 17) and the blacklist request (id 107)
 * succeed. Each request shows the progress dialog, each callback closes it, and failures are
 * reported according to the request id.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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


import org.json.JSONRpcException;

/**
 * 用户主页: 头像, 昵称, 等级, 签名; 进入TA的飘信、辉煌史、追随、粉丝、圈子和详细资料;
 * 追随/取消追随, 私信, 拉黑 (自己的主页不显示这三项)
 * <br/>
 * 读取 "USER_ID" (long); 从通知进入时还有 "pushTag" 与 "clickHandle"
 */
public class UI_UserHomePage extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {

	/** relationWithMe 中的位: 我追随了TA */
	private static final int RELATION_STAR = 2;
	/** relationWithMe 中的位: TA在我的黑名单中 */
	private static final int RELATION_BLACK = 8;
	/** changeUserRelation 的动作: 追随 */
	private static final int ACTION_FOLLOW = 1;
	/** changeUserRelation 的动作: 取消追随 */
	private static final int ACTION_UNFOLLOW = 2;

	/** 要查看的用户 */
	private long uid;
	/**
	 * Null until the first getUserInfo result arrives; the click handlers that need it check for
	 * null first.
	 */
	private UserInfo userInfo;

	private ImageView btnBack, btnHome;
	private TextView tvTitle;
	private AsyncImageView head;
	private TextView tvNickName;
	private TextView tvLevel;
	private TextView tvSign;
	private Button btnFollow, btnChat, btnBlack;
	private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_home_page);
		// A missing extra gives -1.
		uid = getIntent().getLongExtra("USER_ID", -1L);
		// 从通知进入: 取消通知, 点击记录留待上报
		takeNotice(getIntent());
		initView();

		// The dialog already exists here because initView created it.
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getUserInfo(uid, this, client);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		tvTitle.setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(res.getDrawable(R.drawable.btn_home_selector));
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		head = (AsyncImageView) findViewById(R.id.iv_user_head);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvSign = (TextView) findViewById(R.id.tv_sign_word);
		btnFollow = (Button) findViewById(R.id.btn_follow);
		btnChat = (Button) findViewById(R.id.btn_chat);
		btnBlack = (Button) findViewById(R.id.btn_black);

		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnFollow.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnBlack.setOnClickListener(this);
		findViewById(R.id.tv_his_piaoxin).setOnClickListener(this);
		findViewById(R.id.tv_his_high_score).setOnClickListener(this);
		findViewById(R.id.tv_his_follows).setOnClickListener(this);
		findViewById(R.id.tv_his_fans).setOnClickListener(this);
		findViewById(R.id.tv_his_circles).setOnClickListener(this);
		findViewById(R.id.tv_his_detail).setOnClickListener(this);

		// 自己的主页没有追随、私信和拉黑
		if (uid == PiaoaoApplication.getInstance().getMyUid()) {
			findViewById(R.id.layout_relation).setVisibility(View.GONE);
		}
		// 用户信息取回前不能操作关系
		btnFollow.setEnabled(false);
		btnBlack.setEnabled(false);

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}

	private void bindData() {
		tvTitle.setText(userInfo.userInfoSimple.nickName);
		tvNickName.setText(userInfo.userInfoSimple.nickName);
		// The level number is followed by 级, so 12 shows as "12级".
		tvLevel.setText(userInfo.userInfoSimple.userLevel + "级");
		tvSign.setText(userInfo.userInfoSimple.signature);
		tvSign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 签名较长时在对话框中看全
				if (!TextUtils.isEmpty(userInfo.userInfoSimple.signature)) {
					new AlertDialog.Builder(UI_UserHomePage.this).setTitle(R.string.sign)
							.setMessage(userInfo.userInfoSimple.signature)
							.setNeutralButton(R.string.ok, null).create().show();
				}
			}
		});
		// The head image is keyed by the user's uid, with the home-page image type.
		head.setUrl(new ImageBean(ImageType.USER_HEAD_ON_HOME, userInfo.uid, userInfo.userInfoSimple.avatarURL));
		bindRelation();
	}

	/** 按 relationWithMe 显示追随和拉黑按钮 */
	private void bindRelation() {
		// A null relation counts as 0. With relation 10 (2|8) the button reads unfollow and
		// blacklisting is disabled; with 0 it reads follow and blacklisting is enabled.
		int relation = userInfo.relationWithMe == null ? 0 : userInfo.relationWithMe;
		btnFollow.setEnabled(true);
		if ((relation & RELATION_STAR) != 0) {
			btnFollow.setText(R.string.unfollow);
		} else {
			btnFollow.setText(R.string.follow);
		}
		if ((relation & RELATION_BLACK) != 0) {
			btnBlack.setText(R.string.in_black_list);
			btnBlack.setEnabled(false);
		} else {
			btnBlack.setText(R.string.add_black_list);
			btnBlack.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			intent = new Intent(this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP returns to the existing UI_TopFrame through onNewIntent,
			// which reopens the current tab.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			break;
		case R.id.tv_his_piaoxin:
			intent = new Intent(this, HisPiaoList.class);
			// The two HisPiaoList rows differ only in the Type they pass.
			intent.putExtra("Type", IFHisPiaoList.HIS_PUBLISHED_PIAOXIN);
			intent.putExtra("UID", uid);
			startActivity(intent);
			break;
		case R.id.tv_his_high_score:
			intent = new Intent(this, HisPiaoList.class);
			intent.putExtra("Type", IFHisPiaoList.HIS_HIGH_SCORE_PIAOXIN);
			intent.putExtra("UID", uid);
			startActivity(intent);
			break;
		case R.id.tv_his_follows:
			intent = new Intent(this, HisFriendsList.class);
			intent.putExtra("Type", IFHisFriendsList.HIS_FOLLOWS);
			intent.putExtra("UID", uid);
			startActivity(intent);
			break;
		case R.id.tv_his_fans:
			intent = new Intent(this, HisFriendsList.class);
			intent.putExtra("Type", IFHisFriendsList.HIS_FANS);
			intent.putExtra("UID", uid);
			startActivity(intent);
			break;
		case R.id.tv_his_circles:
			intent = new Intent(this, HisCircleActivity.class);
			intent.putExtra("UID", uid);
			startActivity(intent);
			break;
		case R.id.tv_his_detail:
			// 详细资料按TA的隐私设置显示, 需要已取回的用户信息
			if (userInfo != null) {
				intent = new Intent(this, UI_UserDetailInfo.class);
				intent.putExtra("UserInfo", userInfo);
				startActivity(intent);
			}
			break;
		case R.id.btn_follow:
			// Does nothing until user info is loaded, because the action depends on the follow
			// bit: relation 10 gives 10 & 2 = 2, so ACTION_UNFOLLOW is sent; relation 8 gives 0,
			// so ACTION_FOLLOW is sent.
			if (userInfo != null) {
				int relation = userInfo.relationWithMe == null ? 0 : userInfo.relationWithMe;
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.changeUserRelation(uid,
						(relation & RELATION_STAR) != 0 ? ACTION_UNFOLLOW : ACTION_FOLLOW, this, client);
			}
			break;
		case R.id.btn_chat:
			intent = new Intent(this, MessageActivity.class);
			intent.putExtra("IM_UID", uid);
			startActivity(intent);
			break;
		case R.id.btn_black:
			if (userInfo != null) {
				// The request starts only from the positive button of the confirmation dialog, and
				// takes its nickname from the loaded user info.
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.warmly_notify).setMessage(R.string.sure_to_add_black_list)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialogUtil.showProgressDialog();
								HttpClient client = new HttpClient(GlobalField.END_POINT);
								PiaoaoApplication.getInstance().ls.addBlackList(uid,
										userInfo.userInfoSimple.nickName, UI_UserHomePage.this, client);
							}
						}).setNegativeButton(R.string.cancel, null).create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Failure path for the exception types that carry no server code; an id other than 2, 17 or
	 * 107 only closes the dialog.
	 */
	private void postException(LogicHttpTask invocation) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 2:
			Toast.makeText(PiaoaoApplication.globalContext, R.string.get_user_info_fail, Toast.LENGTH_SHORT).show();
			break;
		case 17:
			Toast.makeText(PiaoaoApplication.globalContext, R.string.change_relation_fail, Toast.LENGTH_SHORT).show();
			break;
		case 107:
			Toast.makeText(PiaoaoApplication.globalContext, R.string.add_black_list_fail, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		// Same id mapping as postException, but the server code is passed to ErrorHandler.show.
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 2:
			ErrorHandler.show(getResources().getString(R.string.get_user_info_fail), e.getCode());
			break;
		case 17:
			ErrorHandler.show(getResources().getString(R.string.change_relation_fail), e.getCode());
			break;
		case 107:
			ErrorHandler.show(getResources().getString(R.string.add_black_list_fail), e.getCode());
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
		case 2:
			// A null result leaves userInfo unchanged, so after a first load the relation buttons
			// stay disabled.
			if (retval != null) {
				userInfo = (UserInfo) retval;
				bindData();
			}
			break;
		case 17: {
			// 返回新的关系; 没有返回时按所做的动作改追随位
			Integer action = (Integer) invocation.params[2];
			// The old value is read before being overwritten so the fallback changes only the
			// follow bit: relation 10 with ACTION_UNFOLLOW becomes 10 & ~2 = 8, which keeps the
			// blacklist bit.
			int relation = userInfo.relationWithMe == null ? 0 : userInfo.relationWithMe;
			if (retval != null) {
				userInfo.relationWithMe = (Integer) retval;
			} else if (action == ACTION_FOLLOW) {
				userInfo.relationWithMe = relation | RELATION_STAR;
			} else {
				userInfo.relationWithMe = relation & ~RELATION_STAR;
			}
			// Flags GlobalField so the statistics are requested again.
			GlobalField.isNeedRequestStatics = true;
			Toast.makeText(PiaoaoApplication.globalContext,
					action == ACTION_FOLLOW ? R.string.follow_success : R.string.unfollow_success,
					Toast.LENGTH_SHORT).show();
			bindRelation();
			break;
		}
		case 107: {
			int relation = userInfo.relationWithMe == null ? 0 : userInfo.relationWithMe;
			// Set locally at once so the button disables before the refetch returns; relation 2
			// becomes 2 | 8 = 10.
			userInfo.relationWithMe = relation | RELATION_BLACK;
			Toast.makeText(PiaoaoApplication.globalContext, R.string.add_black_list_success, Toast.LENGTH_SHORT)
					.show();
			bindRelation();
			// 拉黑后与TA的关系以服务器为准, 重新取用户信息
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			// No dialog is shown for this refetch; its result goes through case 2 and rebinds the
			// whole page.
			PiaoaoApplication.getInstance().ls.getUserInfo(uid, this, client);
			break;
		}
		}
	}
}
