/*
 * Shows the signed-in user's home screen: avatar, nickname, signature, level progress, five
 * counters, three photo slots and menu shortcuts. onCreate builds the views and dialogs through
 * initView and registers a receiver for the new-message broadcast. Each onResume clears the photo
 * slots and calls initData, which fills the header from GlobalField.myUserInfo and starts
 * asynchronous requests; their results come back through onRefresh or one of the three onException
 * overloads, chosen by invocation.id. An avatar change runs from the picker or camera, through
 * cropping and onActivityResult, to UploadUserHeadTask on an executor, then to
 * uploadUserHeadHandler on the main thread and modifyMyUserInfo, ending in onRefresh case 12.
 * mPhoto, myUserInfo and page carry state between these steps.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.global.ScreenAttribute;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.service.MainService;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.GDUtils;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.ExecutorCenter;
import com.pridavan.util.UploadFileType;
import com.pridavan.util.Utils;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserStatisticsInfo;

import java.io.File;

import org.json.JSONRpcException;

/**
 * 个人中心
 */
public class UI_SelfCenter extends MelriRelActivity implements
		IFActivityCallback, OnClickListener {

	/**
	 * Holds the same object as GlobalField.myUserInfo, taken in initData and again in onRefresh
	 * case 2, so when the upload task sets the avatar URL on it, the global object changes as
	 * well.
	 */
	private UserInfo myUserInfo;
	private AsyncImageView userHead;
	/**
	 * Set only when the user has a non-empty avatar URL; onRefresh case 12 uses it as the cache
	 * key and skips the cache and sdcard updates while it is null.
	 */
	private ImageBean bean;

	private TextView tvNickName;
	private TextView tvSignWord;
	private TextView tvLevel;
	private Button btnEdit;
	private ImageView btnExit;
	/**
	 * SET_LEVELUP and BUY are request codes for startActivityForResult, but onActivityResult has
	 * no branch for either, so those results are ignored.
	 */
	private static final int SET_LEVELUP = 4;
	private MyProgressBar progressBar;
	private static final int BUY=11;
	/**
	 * Slot i shows page.items[i]; onClick opens the item with the same index.
	 */
	private AsyncImageView[] photos = new AsyncImageView[3];
	/**
	 * Last result of the photo request; it stays null until onRefresh case 23 runs, and onClick
	 * checks for null before indexing into it.
	 */
	private PiaoXinPage page;
	/**
	 * Set to true as soon as any returned item has a non-empty imageUrl; nothing in this class
	 * sets it back to false.
	 */
	private boolean blHasPhoto = false;
	/**
	 * Filled by onRefresh case 13 in this order: published count, followed, fans, visitors,
	 * private messages.
	 */
	private TextView[] numbers = new TextView[5];
	/**
	 * Index 5 is the message entry; its icon switches between the new-message and normal
	 * drawables.
	 */
	private ImageView[] menus = new ImageView[6];
	private DialogUtil dialogUtil;// dialog工具类

	/**
	 * onActivityResult uses these codes: 1 for a camera shot that is then cropped, 2 for a gallery
	 * pick cropped inline, 3 for the crop result, and 5 for a camera shot meant for publishing.
	 */
	private static final int PICK_CAMERA_PHOTO = 1;// 从相机取图片
	private static final int PHOTO_PICKED_WITH_DATA = 2;// 从相册选取图片
	private static final int PHOTORESOULT = 3; // 结果
	private static final int PICK_CAMERA_PHOTO_TO_RELEASE = 5;// 拍照后发布
	private Dialog dialogPicChoices;

	/**
	 * The cropped avatar bitmap; it is read again in onRefresh case 12 after the server confirms,
	 * so picking a new photo before that response changes the bitmap that gets cached.
	 */
	private Bitmap mPhoto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_center);
		// initView must run before initData or refreshUI, because both dereference the view fields
		// it sets.
		initView();
		//激活帐号提示
		if(GlobalField.shouldActive){
			// Shown only while GlobalField.shouldActive is set; OK opens UI_Activate and Cancel
			// just dismisses the dialog.
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("您尚未激活飘信帐号，是否激活？")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("帐号激活")
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							startActivity(new Intent(UI_SelfCenter.this, UI_Activate.class));
						}
					})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
						}
					});
			ab.create().show();
		}
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; it only switches the message icon to the new-message drawable.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.piaoao.immsg.broadcast");
		this.registerReceiver(receiver, filter);
	}
	
	@Override
	protected void refreshUI(Resources currentResource) {
		// Re-applies the drawables and colors for the title, header and grid from the given
		// Resources, using view fields set in initView.
		this.findViewById(R.id.title).setBackgroundDrawable(currentResource.getDrawable(R.drawable.global_bg));
		((TextView)this.findViewById(R.id.tv_title)).setTextColor(currentResource.getColor(R.color.title_color));
		((ImageView)this.findViewById(R.id.home_user_head_bg)).setImageDrawable(currentResource.getDrawable(R.drawable.big_user_head_bg));
		((ImageView)this.findViewById(R.id.iv_nick_name_tag)).setImageDrawable(currentResource.getDrawable(R.drawable.nick_name_tag));
		((ImageView)this.findViewById(R.id.iv_level_tag)).setImageDrawable(currentResource.getDrawable(R.drawable.level_tag));
		((ImageView)this.findViewById(R.id.iv_sign_word_tag)).setImageDrawable(currentResource.getDrawable(R.drawable.sign_word_tag));
		this.tvNickName.setTextColor(currentResource.getColor(R.color.title_color));
		this.tvSignWord.setTextColor(currentResource.getColor(R.color.title_color));
		this.tvLevel.setTextColor(currentResource.getColor(R.color.title_color));
		this.btnEdit.setBackgroundDrawable(currentResource.getDrawable(R.drawable.home_edit));
		this.btnEdit.setTextColor(currentResource.getColor(R.color.title_color));
		this.findViewById(R.id.self_center_up).setBackgroundDrawable(currentResource.getDrawable(R.drawable.home_bg));
		this.findViewById(R.id.home_grid).setBackgroundDrawable(currentResource.getDrawable(R.drawable.home_grid_bg));
		this.btnExit.setImageDrawable(currentResource.getDrawable(R.drawable.btn_exit));
		
	}

	/**
	 * Fills the header from the global user info, then requests statistics, user info and, on
	 * non-QVGA screens, the personal photos. Each result arrives later in onRefresh. Nothing
	 * happens while GlobalField.myUserInfo is null.
	 */
	private void initData() {
		myUserInfo = GlobalField.myUserInfo;
		if (myUserInfo != null) {
			String name = myUserInfo.getUserInfoSimple().nickName;
			// A nickname longer than 8 characters is cut to its first 8 and gets "..." added, so a
			// 10-character name shows 8 characters plus "...".
			if (name.length() > 8) {
				name = name.substring(0, 8);
				tvNickName.setText(name + "...");
			} else {
				tvNickName.setText(myUserInfo.getUserInfoSimple().nickName);
			}
			tvSignWord.setText(myUserInfo.userInfoSimple.signature);
			tvSignWord.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The full signature is shown in a dialog only when it is non-empty; otherwise
					// the tap does nothing.
					if(!TextUtils.isEmpty(myUserInfo.userInfoSimple.signature)){
						new AlertDialog.Builder(UI_SelfCenter.this).setTitle( 
								R.string.sign)
								.setMessage(myUserInfo.userInfoSimple.signature)
								.setNeutralButton(
										getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();;
					}
				}
			});
			
			tvLevel.setText(myUserInfo.userInfoSimple.userLevel + "级");
			// Uses the server score when present. Otherwise it estimates one: the minimum score of
			// the current level plus the progress percentage of the gap to the next level. For
			// example, if calcMinScoreForLevel gave 100 and 200 and progress were 40, nowMarks =
			// 100 + (int)(100 × 40 / 100.0) = 140.
			nowMarks = GlobalField.myUserInfo.userInfoSimple.score;
			if (nowMarks == null) {
				int nowLevel = GlobalField.myUserInfo.userInfoSimple.userLevel;
				nowMarks = Utils.calcMinScoreForLevel(nowLevel)
						+ (int)((double)(Utils.calcMinScoreForLevel(nowLevel + 1) - Utils
								.calcMinScoreForLevel(nowLevel))
								* GlobalField.myUserInfo.upgradeProgress
										.intValue() / 100.0);
			}
			
			// The bar takes the percentage as its fill and the score as its label.
			progressBar.setProgress(myUserInfo.upgradeProgress.intValue());
			progressBar.setText(nowMarks + "");

			// The avatar is loaded only for a non-empty URL; otherwise userHead keeps whatever
			// image the layout gives it.
			if (myUserInfo.userInfoSimple.avatarURL != null
					&& !myUserInfo.userInfoSimple.avatarURL.equals("")) {
				bean = new ImageBean(
						ImageType.USER_HEAD_ON_HOME
						, myUserInfo.uid
						, myUserInfo.userInfoSimple.avatarURL
						, true
						);
				
				userHead.setUrl(bean
						, false
						);
			} 
			// One client is shared by the statistics and user-info requests; onRefresh handles id
			// 13 as the statistics result.
			HttpClient client = new HttpClient(
					GlobalField.END_POINT);
			PiaoaoApplication
					.getInstance().ls.getUserStatistics(
					myUserInfo.uid, this, client);
			PiaoaoApplication.getInstance().ls
					.getUserInfo(myUserInfo.uid, this, client);
			// The personal photos are requested only when the screen is not QVGA. Otherwise the
			// three slots stay empty.
			if (GlobalField.screenAttitude != ScreenAttribute.QVGA) {
				client = new HttpClient(
						GlobalField.END_POINT);
				// The result comes back as id 23 in onRefresh and fills the photo slots.
				PiaoaoApplication
						.getInstance().ls.getRelatedPiao(
								PiaoaoApplication.getInstance().getMyUid(),
								32,
								null, 0,
								3, this,
								client);
			}

		}
	}

	private void initView() {
		// Finds and wires every view, builds the no-photo tips dialog and the avatar source
		// dialog, and creates the progress dialog used during the avatar upload.
		userHead = (AsyncImageView) this.findViewById(R.id.iv_user_head);
		tvNickName = (TextView) this.findViewById(R.id.tv_nickname);
		tvSignWord = (TextView) this.findViewById(R.id.tv_sign_word);
		tvLevel = (TextView) this.findViewById(R.id.tv_level);
		tvLevel.setOnClickListener(this);

		progressBar = (MyProgressBar) this.findViewById(R.id.progress_level);
		photos[0] = (AsyncImageView) this.findViewById(R.id.home_photo1);
		photos[1] = (AsyncImageView) this.findViewById(R.id.home_photo2);
		photos[2] = (AsyncImageView) this.findViewById(R.id.home_photo3);
		photos[0].setOnClickListener(this);
		photos[1].setOnClickListener(this);
		photos[2].setOnClickListener(this);
		numbers[0] = (TextView) this.findViewById(R.id.home_piaoxin_number);
		numbers[1] = (TextView) this.findViewById(R.id.home_follow_number);
		numbers[2] = (TextView) this.findViewById(R.id.home_fans_number);
		numbers[3] = (TextView) this.findViewById(R.id.home_visit_number);
		numbers[4] = (TextView) this.findViewById(R.id.home_im_number);

		menus[0] = (ImageView) this.findViewById(R.id.home_piaoxin);
		menus[1] = (ImageView) this.findViewById(R.id.home_follow);
		menus[2] = (ImageView) this.findViewById(R.id.home_fans);
		menus[3] = (ImageView) this.findViewById(R.id.home_visit);
		menus[4] = (ImageView) this.findViewById(R.id.home_share);
		menus[5] = (ImageView) this.findViewById(R.id.home_im);
		
		// The message icon starts in the new-message state when a message was flagged before this
		// screen was created.
		if(GlobalField.hasIMMsg){
			menus[5].setImageResource(R.drawable.home_im_normal_new);
		}
		
		menus[0].setOnClickListener(this);
		menus[1].setOnClickListener(this);
		menus[2].setOnClickListener(this);
		menus[3].setOnClickListener(this);
		menus[4].setOnClickListener(this);
		menus[5].setOnClickListener(this);
		userHead.setOnClickListener(this);
		btnExit = (ImageView) this.findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);

		btnEdit = (Button) this.findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);
		this.findViewById(R.id.charge).setOnClickListener(this);

		// This tips dialog opens from a photo slot when no returned item has an image. Its publish
		// button shoots a photo into tmp.jpg, and the result comes back under
		// PICK_CAMERA_PHOTO_TO_RELEASE.
		RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.tips_no_photos, null);
		ImageView btnCancel = (ImageView) view.findViewById(R.id.del_btn);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtil.closeDialog();
			}
		});
		ImageView btnPublish = (ImageView)view.findViewById(R.id.iv_release_pic);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtil.closeDialog();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 拍照结果保存到临时文件
				File file = new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
				// The path is kept because, with EXTRA_OUTPUT set, the camera writes to the file
				// rather than returning data, and onActivityResult has to pass the path on.
				imageFilePath=file.getAbsolutePath();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, PICK_CAMERA_PHOTO_TO_RELEASE);
			}
		});
		dialogUtil.createDialog(this, view, R.style.dialog);
		
		// Item 0 takes a photo and item 1 picks from the gallery; both need mounted external
		// storage and show a toast otherwise.
		dialogPicChoices = new AlertDialog.Builder(this).setTitle(R.string.setting)
				.setItems(R.array.pic_choices, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 拍照
						case 0:
							   // 启动拍照,并保存到临时文件 
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// Writes to the same tmp.jpg that onActivityResult reads for
								// PICK_CAMERA_PHOTO before cropping.
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp.jpg")));
								startActivityForResult(intent, PICK_CAMERA_PHOTO);
							}else {
								Toast.makeText(PiaoaoApplication.globalContext,
										getResources().getString(R.string.check_sdcard), Toast.LENGTH_SHORT).show();
								return;
							}
						break;
						// 从相册选取
						case 1:
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									doPickPhotoAction();
								} else {
									Toast.makeText(PiaoaoApplication.globalContext,
											getResources().getString(R.string.check_sdcard), Toast.LENGTH_SHORT).show();
									return;
								}
							break;
						default:
							break;
						}
					}
				}).create();

	}
	/**
	 * 从相册选取图片并裁剪
	 */
	private void doPickPhotoAction()
	{
		 // Asks a picker for an image with a 1:1 crop scaled to 96×96, returned inline as the
		 // "data" extra; the result arrives in onActivityResult under PHOTO_PICKED_WITH_DATA, and
		 // a missing picker shows an error dialog.
		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		 intent.setType("image/*");
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 96);
		 intent.putExtra("outputY", 96);
		try  {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this).setTitle(R.string.error)
					.setMessage(R.string.notFound)
					.setPositiveButton(android.R.string.ok, null).show();
		}
		 
	}
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		switch (invocation.id) {
		case 12:// 更换头像
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "修改头像失败",
					Toast.LENGTH_SHORT).show();
			break;
		case 13:// 获取用户统计信息
			Toast.makeText(UI_SelfCenter.this, "获取用户统计信息失败", Toast.LENGTH_SHORT)
					.show();
			break;
		}

	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		switch (invocation.id) {
		case 12:// 更换头像
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "修改头像失败",
					Toast.LENGTH_SHORT).show();
			break;
		case 13:// 获取用户统计信息
			Toast.makeText(UI_SelfCenter.this, "获取用户统计信息失败", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException exception) {
		switch (invocation.id) {
		case 12:// 更换头像
			dialogUtil.closeProgressDialog();
			// This overload passes the server error code to ErrorHandler rather than showing a
			// plain toast.
			ErrorHandler.show("修改头像失败", exception.getCode());
			break;
		case 13:// 获取用户统计信息
			ErrorHandler.show("获取用户统计信息失败", exception.getCode());
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the slots first means a slot with no returned item, or one without a middle
		// URL, ends up empty and does not keep an older image.
		for (int i = 0; i < 3; i++) {
			photos[i].setImageBitmap(null);
		}
		initData();
	}

	

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// Routes each finished request by its id. Case 23 has no break and falls into case 2, so
		// the level display is refreshed after the photos arrive.
		switch (invocation.id) {
		case 13:// 获取用户统计信息
			UserStatisticsInfo uInfo = (UserStatisticsInfo) retval;
			// Each counter changes only when its field is non-null; otherwise the previous text
			// stays.
			if (uInfo.publishedNum != null) {
				numbers[0].setText(uInfo.publishedNum + "篇");
			}
			if (uInfo.starNum != null) {
				numbers[1].setText(uInfo.starNum + "人");
			}
			if (uInfo.fansNum != null) {
				numbers[2].setText(uInfo.fansNum + "人");
			}
			if (uInfo.visitorNum != null) {
				numbers[3].setText(uInfo.visitorNum + "人");
			}

			if (uInfo.priMsgNum != null) {
				numbers[4].setText(uInfo.priMsgNum + "封");
			}
			
			// Clearing the flag records that the statistics have been loaded.
			GlobalField.isNeedRequestStatics = false;
			break;
		case 12:// 更换头像
			dialogUtil.closeProgressDialog();
			Toast.makeText(PiaoaoApplication.globalContext, "修改成功", Toast.LENGTH_SHORT)
					.show();
			// The new avatar shows at once from the local bitmap instead of waiting for a
			// download.
			userHead.setImageBitmap(GDUtils
					.getProcessor(ImageType.USER_HEAD_ON_HOME)
					.processImage(mPhoto));
			
			if(bean != null)
			{
				// The new bitmap is stored under the USER_HEAD_ON_HOME key used by userHead and also under a
				// DETAIL_INFO_EDIT_HEAD key, so both cached sizes show the new avatar and not the old one.
				GDUtils.getImageCache(PiaoaoApplication.globalContext)
					.put(bean.getCachKey(),
						GDUtils.getProcessor(ImageType.USER_HEAD_ON_HOME)
							.processImage(mPhoto));
				GDUtils.getImageCache(PiaoaoApplication.globalContext)
					.put(new ImageBean(ImageType.DETAIL_INFO_EDIT_HEAD
							, myUserInfo.uid
							, myUserInfo.userInfoSimple.avatarURL).getCachKey()
						, GDUtils.getProcessor(ImageType.DETAIL_INFO_EDIT_HEAD)
							.processImage(mPhoto));
				// Also saves the bitmap to the sdcard under the same bean.
				GDUtils.savePhotoToSdcard(bean, mPhoto);
			}
			break;
		case 23:// 个人图片
			page = (PiaoXinPage) retval;
			if (page.items != null) {
				// Item i goes to slot i only when its middle URL is non-empty, but the slot loads
				// the thumbnail URL.
				for (int i = 0; i < page.items.length; i++) {
					if (!TextUtils.isEmpty(page.items[i]
							.getMiddleUrl())) {
						photos[i]
								.setUrl(new ImageBean(
										ImageType.PHOTO_ON_HOME
										, page.items[i].pid
										, page.items[i]
												.retrieveThumbImageUrl()
										, true
										)
										, false);
					}
				}
				// A single item with a non-empty imageUrl is enough to stop the no-photo tips
				// dialog.
				for (final PiaoXin piaoxin : page.items) {
					if (piaoxin.imageUrl != null
							&& (!piaoxin.imageUrl.equals(""))) {
						blHasPhoto = true;
						break;
					}
				}
			}
			// 继续刷新等级信息
		case 2:
			// Recomputes the score the same way initData does; any exception, such as a missing
			// field, is printed so the callback does not crash the screen.
			try {
				myUserInfo = GlobalField.myUserInfo;
				nowMarks = GlobalField.myUserInfo.userInfoSimple.score;
				if (nowMarks == null) {
					int nowLevel = GlobalField.myUserInfo.userInfoSimple.userLevel;
					nowMarks = Utils.calcMinScoreForLevel(nowLevel)
							+ (int)((double)(Utils.calcMinScoreForLevel(nowLevel + 1) - Utils
									.calcMinScoreForLevel(nowLevel))
									* GlobalField.myUserInfo.upgradeProgress
											.intValue() / 100.0);
				}
				progressBar.setText(nowMarks + "");
				tvLevel.setText(myUserInfo.userInfoSimple.userLevel + "级");
				progressBar
						.setProgress(myUserInfo.upgradeProgress.intValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks MainService to prompt for leaving the app, and returning true stops the
		// activity from simply finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainService.getIntance().promptExitApp(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.charge:
			intent = new Intent(this,UI_Commodity.class);
			startActivityForResult(intent, BUY);
			break;
		case R.id.btn_exit:
			MainService.getIntance().promptExitApp(UI_SelfCenter.this);
			break;
		case R.id.btn_edit:
			intent = new Intent(this, UI_DetailInfoEdit.class);
			startActivity(intent);
			break;
		case R.id.iv_user_head:
			dialogPicChoices.show();
			break;
		case R.id.tv_level:
			intent = new Intent(this, UI_LevelUp.class);
			startActivityForResult(intent, SET_LEVELUP);
			break;
		case R.id.home_photo1:
			// Each slot opens the detail for the item at its own index when that item exists.
			// Separately, the no-photo dialog appears when no item has an image, so both can
			// happen on one tap.
			if (page != null && page.items != null && page.items.length > 0) {
				intent = new Intent();
				intent.setClass(this, UI_PridavanDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentPiaoxin", page.items[0]);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (blHasPhoto == false) {
				dialogUtil.showDialog();
			}
			break;
		case R.id.home_photo2:
			if (page != null && page.items != null && page.items.length > 1) {
				intent = new Intent();
				intent.setClass(this, UI_PridavanDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentPiaoxin", page.items[1]);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (blHasPhoto == false) {
				dialogUtil.showDialog();
			}
			break;
		case R.id.home_photo3:
			if (page != null && page.items != null && page.items.length > 2) {
				intent = new Intent();
				intent.setClass(this, UI_PridavanDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentPiaoxin", page.items[2]);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (blHasPhoto == false) {
				dialogUtil.showDialog();
			}
			break;
		case R.id.home_piaoxin:
			intent = new Intent(this, MyPiaoXinActivity.class);
			startActivity(intent);
			break;
		case R.id.home_visit:
			intent = new Intent(this, UI_MyVisitors.class);
			startActivity(intent);
			break;
		case R.id.home_follow:
			intent = new Intent(this, UI_MyStarList.class);
			startActivity(intent);
			break;
		case R.id.home_share:
			intent = new Intent(this, UI_PersonalSetting.class);
			startActivity(intent);
			break;
		case R.id.home_fans:
			intent = new Intent(this, UI_MyFansList.class);
			startActivity(intent);
			break;
		case R.id.home_im:
			// Clears the flag, tells other listeners the messages are read, and resets the icon
			// before opening the chat list.
			GlobalField.hasIMMsg = false;
			this.sendBroadcast(new Intent("com.piaoao.immsgread.broadcast"));
			menus[5].setImageResource(R.drawable.home_im_normal);
			intent = new Intent(this, ChatFriendActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	
	private Receiver receiver;
	/**
	 * Reacts only to the new-message action it was registered for, by marking the message icon as
	 * new.
	 */
	class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.piaoao.immsg.broadcast")){
				menus[5].setImageResource(R.drawable.home_im_normal_new);
			}
			
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	private String imageFilePath;
	/**
	 * Handles the gallery crop, the camera shot that goes on to cropping, the crop result, and the
	 * camera shot meant for publishing; each branch requires RESULT_OK, so cancelled results do
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 从相册选取并裁剪后的位图
		if(resultCode == RESULT_OK && requestCode == PHOTO_PICKED_WITH_DATA)
		{
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The picker returns the cropped bitmap in the "data" extra because return-data
				// was requested.
				mPhoto = (Bitmap)extras.getParcelable("data");
			}
			
			if(mPhoto != null)
			{
				dialogUtil.showProgressDialog();
				// The upload runs on the executor so the network work stays off the main thread;
				// the progress dialog stays open until the id 12 branches close it or the handler
				// reports failure.
				ExecutorCenter.execute(new UploadUserHeadTask(myUserInfo, mPhoto));
			}
		}
		
		
		
		// --------------------------------拍照-----------------------------------------
		if (resultCode == RESULT_OK && requestCode == PICK_CAMERA_PHOTO) {

			// Reads the full photo the camera wrote to tmp.jpg and sends it for cropping; the
			// cropped bitmap returns under PHOTORESOULT below.
			File temp = new File(Environment.getExternalStorageDirectory()	+ "/tmp.jpg");
			startPhotoZoom(Uri.fromFile(temp));

		}
		if (resultCode == RESULT_OK && requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				mPhoto = (Bitmap)extras.getParcelable("data");
			}
			
			if(mPhoto != null)
			{
				dialogUtil.showProgressDialog();
				ExecutorCenter.execute(new UploadUserHeadTask(myUserInfo, mPhoto));
			}
		}
		if(resultCode==RESULT_OK&&requestCode==PICK_CAMERA_PHOTO_TO_RELEASE){
			// The file path goes out in the "imageFilePath" extra to whichever activity handles
			// the "com.pridavan.publish" action.
			Intent intent=new Intent("com.pridavan.publish");
			intent.putExtra("imageFilePath", imageFilePath);
			startActivity(intent);

		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so it runs there. what 0
	 * means the upload failed and closes the progress dialog; what 1 carries the updated UserInfo
	 * to send with modifyMyUserInfo.
	 */
	private Handler uploadUserHeadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialogUtil.closeProgressDialog();
				Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_detail_info_fail_upload_head_fail, 
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				HttpClient client = new HttpClient(
						GlobalField.END_POINT);
				PiaoaoApplication
				.getInstance().ls.modifyMyUserInfo((UserInfo)msg.obj, UI_SelfCenter.this, client);
				break;
			}
		}
	};
	
	/**
	 * Uploads the bitmap off the main thread, then reports back through uploadUserHeadHandler,
	 * with 0 for failure and 1 with the updated UserInfo.
	 */
	class UploadUserHeadTask implements Runnable
	{
		UserInfo mUserInfo;
		Bitmap mPhoto;
		
		public UploadUserHeadTask(UserInfo info, Bitmap bm)
		{
			this.mUserInfo = info;
			this.mPhoto = bm;
		}
		
		@Override
		public void run() 
		{
			// uploadImage returning false is treated as a failed upload.
			if(!Utils.uploadImage(PiaoaoApplication.getInstance().getMyUid(), UploadFileType.TYPE_USER_HEAD, mPhoto)) {
				//上传图片失败
				uploadUserHeadHandler.sendEmptyMessage(0);
			}
			else {
				// The avatar URL is built from the uid and uid / 10000, so uid 123456 gives base +
				// "/avatar/12/123456.jpg".
				mUserInfo.userInfoSimple
					.setAvatarURL(GlobalField.imageDownloadBaseURL + "/avatar/" 
						+ (mUserInfo.uid / 10000) + "/" + mUserInfo.uid + ".jpg");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mUserInfo;
				uploadUserHeadHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 裁剪功能
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop of the given image at 96×96, returned
		// inline; the result arrives under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	/**
	 * The score shown on the progress bar, taken from the server or estimated from level and
	 * progress; initData and onRefresh case 2 overwrite it each time.
	 */
	private Integer nowMarks;
}
