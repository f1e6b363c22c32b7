/*
 * Builds and publishes a post (a PiaoXin) that carries text with inline face images, an optional
 * picture, an optional voice clip, a circle and a position. onCreate wires the views, then
 * initData and initCircleChoice load the starting state. Button taps go to onClick, face picks go
 * to onItemClick, and results from other screens go to onActivityResult, all of which update the
 * shared fields piao, srBitmap, mRecorder and the sticky and sync flags. Publishing runs precheck,
 * then publishMelriRel, which either posts at once or first uploads attachments on a worker
 * thread. Server replies come back through onRefresh and onException, keyed by invocation id.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.ui.adapter.GridFaceItemAdapter;
import com.pridavan.ui.customview.MyProgress;
import com.pridavan.ui.customview.OnScreenHint;
import com.pridavan.ui.customview.RecordButton;
import com.pridavan.ui.customview.RepeatListener;
import com.pridavan.ui.customview.VUMeter;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.ExecutorCenter;
import com.pridavan.util.GpsUtil;
import com.pridavan.util.Recorder;
import com.pridavan.util.ThumbnailUtils;
import com.pridavan.util.UploadFileType;
import com.pridavan.util.Utils;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.result.PostPiaoXinResult;
import com.melrirel.common.service.param.ChargeForParam;
import com.melrirel.common.sns.OAuthReqInfo;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONRpcException;

/**
 * Acts as its own listener for view clicks, face grid clicks, the record button's hold events and
 * recorder errors, and as the callback for its server requests.
 */
public class UI_PublishPiao extends MelriRelActivity implements
		IFActivityCallback, View.OnClickListener, AdapterView.OnItemClickListener,
		RepeatListener, Recorder.OnStateChangedListener {

	/**
	 * Event name sent to the analytics agent once in onCreate.
	 */
	private static final String VIEW_TAG = "发布飘信"; // umeng

	protected ImageView btnBack, btnHome, btnPiaotu, btnFace,  btnCircle, btnVoice;
	private ImageView btnPublish;
	private TextView btnPushNow;
	private TextView btnSticky;
	private TextView txtStickyTime, txtStickyHeight;
	private EditText etContent;
	private TextView tvCircle;
	private TextView tvNumLimit;
	private RelativeLayout layoutVoice;
	private RelativeLayout btnPiaotuAlert;
	private LinearLayout layoutCircle;
	private GridView mGridView;
	private ImageView mIvThumb;
	private ArrayList<String> mCircleChoice;
	private GridFaceItemAdapter mAdapter;
	private RecordButton btnRecord;
	private ImageView btnDeleteVoice;
	private ImageView btnDeletePic;
	private DialogUtil dialogUtil;
	private TextView positionDescription;
	private MyProgress progress;
	private Animation leftInAnimation, leftOutAnimation;
	private Dialog dialogCircleChoices, dialogPicChoices;
	private TextView btnWeiboSync;
	private AlertDialog weiboRecommendDialog;

	/**
	 * The chosen picture. Every path that replaces it recycles the old bitmap first. The referent
	 * can also be reclaimed under memory pressure, so each reader checks get() for null.
	 */
	protected SoftReference<Bitmap> srBitmap;

	/**
	 * The post being assembled. publishMelriRel fills most fields, and UpLoadAttachmentTask
	 * appends the picture tag and audio URL from a worker thread.
	 */
	protected PiaoXin piao;

	private InputMethodManager inputMethodManager;

	/**
	 * Upper bounds used by astrictBitmap; a larger picture is scaled down to fit within 600 by
	 * 800.
	 */
	private static final int MAX_PHOTO_WIDTH = 600;
	private static final int MAX_PHOTO_HEIGHT = 800;

	/**
	 * Request codes for startActivityForResult. The map screen uses the literal 21 and the binding
	 * web page uses 24.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int PICK_CAMERA_PHOTO = 2;
	private static final int SET_STICKY = 3;
	private static final int SET_LEVELUP = 4;

	/**
	 * Position in microdegrees. The map screen can replace it, and pointToPositionTask turns it
	 * into an address.
	 */
	protected Point myPosition = new Point();
	/**
	 * Written on an executor thread by pointToPositionTask and read on the main thread by
	 * looperHandler.
	 */
	protected String locationStr = "";
	protected String defaultCircleName;

	/**
	 * File behind the current picture. Before the camera starts it is set to the capture target,
	 * because decodeBitmap reads this path when the photo comes back.
	 */
	private String imageFilePath = "";
	
	private String strEmail;
	private String strPasswd;
	private String piaoaoToken;
	/**
	 * Non-null while a clip is preparing or playing. A null value means stopped, both for the
	 * progress view's click handler and for the PlayMusicTask loop.
	 */
	MediaPlayer mediaPlayer;
	
	/**
	 * Only created once a clip is prepared, so it stays null until the first playback.
	 */
	private PlayMusicTask playMusicTask;
	
	/**
	 * Minimum user level allowed to attach a gallery picture; initData sets it twice, and the
	 * SharedPreferences value wins.
	 */
	private int permitedLevel = -1;
	/**
	 * Set from the sticky screen's result. After a successful publish, a true value triggers a
	 * charge request for the new post.
	 */
	protected boolean sticky = false;
	/**
	 * Sticky duration taken from the "timeInt" extra and passed to chargeFor.
	 */
	protected int stickyTime = 0;
	protected boolean pushAll = false;

	/**
	 * Text sent as content, with every face image replaced by its text form by formatContent.
	 */
	protected String stringReply = "";
	/**
	 * Parsed from the launching intent's data URI string.
	 */
	private boolean isFromWidget = false;
	/**
	 * Raised by handler message 1 when the recorder cannot reach storage; onRelease consumes it
	 * and clears it.
	 */
	boolean blError = false;
	
	/**
	 * Whether the post is marked for social sharing. It can only turn on when a bound account
	 * exists or binding succeeds.
	 */
	protected boolean blWeiboSync = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The recorder must exist before initView, because the VU meter binds to it there and the
		// playback click reads its sample file.
		mRecorder = new Recorder();
		mRecorder.setOnStateChangedListener(this);
		setContentView(R.layout.publish_piao);

		initView();
		initData();

		// A non-zero push tag means the screen was opened from a notification, which is dismissed
		// here.
		int pushTag = getIntent().getIntExtra("pushTag", 0);
		if (pushTag != 0) {
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
			notificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		// Click reports gather in a shared global list that is created on first use.
		if (GlobalField.toReportStrs == null) {
			GlobalField.toReportStrs = new ArrayList<String>();
		}
		String toReport = getIntent().getStringExtra("clickHandle");
		if (toReport != null) {
			// Removing the extra stops a later read of the same intent from adding the report a
			// second time.
			getIntent().removeExtra("clickHandle");
			GlobalField.toReportStrs.add(toReport);
		}				
		MobclickAgent.onEvent(this, VIEW_TAG);
		// The base class's onCreate runs only after the views and data exist.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reapplies the backgrounds, icons and text colors of the title bar, the attachment rows and
	 * the operation panel from the supplied Resources.
	 */
	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_title).setBackgroundDrawable(
				resources.getDrawable(R.drawable.global_bg));
		findViewById(R.id.layout_main).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_background));
		btnBack.setImageDrawable(resources
				.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources
				.getDrawable(R.drawable.golbal_icon_help));
		((TextView) findViewById(R.id.tv_title))
				.setTextColor(resources.getColor(R.color.title_color));
		layoutVoice.setBackgroundDrawable(resources
				.getDrawable(R.drawable.item_bg));
		btnPiaotuAlert.setBackgroundDrawable(resources
				.getDrawable(R.drawable.item_bg));
		layoutCircle.setBackgroundDrawable(resources
				.getDrawable(R.drawable.item_bg));
		((ImageView) findViewById(R.id.iv_voice)).setImageDrawable(resources
				.getDrawable(R.drawable.publish_voice_tag));
		tvCircle.setCompoundDrawablesWithIntrinsicBounds(
				resources.getDrawable(R.drawable.publish_circle_tag), null,
				null, null);
		tvCircle.setTextColor(resources.getColor(R.color.white));
		((TextView) findViewById(R.id.tv_piaotu_alert))
				.setCompoundDrawablesWithIntrinsicBounds(resources
						.getDrawable(R.drawable.publish_circle_tag), null,
						null, null);
		((TextView) findViewById(R.id.tv_piaotu_alert)).setTextColor(resources
				.getColor(R.color.white));
		findViewById(R.id.layout_operation_panel).setBackgroundDrawable(
				resources.getDrawable(R.drawable.publish_operation_panel_bg));
		btnWeiboSync.setTextColor(resources.getColor(R.color.pridavan_detail_bottom_text_color));
		btnVoice.setImageDrawable(resources
				.getDrawable(R.drawable.btn_voice_selector));
		btnPiaotu.setImageDrawable(resources
				.getDrawable(R.drawable.btn_piaotu_selector));
		btnFace.setImageDrawable(resources
				.getDrawable(R.drawable.btn_face_selector));
		btnCircle.setImageDrawable(resources
				.getDrawable(R.drawable.btn_belong_circle_selector));
		btnPublish.setImageDrawable(resources
				.getDrawable(R.drawable.btn_publish_selector));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback still running when the screen closes is released, so its player and progress
		// task do not outlive the activity.
		if (mediaPlayer != null) {
			stopPlay();
		}
		// The picture bitmap is recycled here rather than left for the soft reference to be
		// collected.
		if (srBitmap != null && srBitmap.get() != null
				&& !srBitmap.get().isRecycled()) {
			srBitmap.get().recycle();
			srBitmap.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Focus goes to the input container, not the text field, so the keyboard does not open on
		// its own.
		findViewById(R.id.layout_input).requestFocus();
	}
	
	/**
	 * Prepares animations, the face grid, a fresh post, the permit level, the input manager and
	 * the position. It then loads any picture passed in the "imageFilePath" extra and finally sets
	 * up the circle choices.
	 */
	private void initData() {
		leftInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in_lq);
		leftOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out_lq);

		// The face adapter is built on the application context, not the activity.
		mAdapter = new GridFaceItemAdapter(PiaoaoApplication.globalContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		piao = new PiaoXin();
		permitedLevel = PiaoaoPreferenceManager.getInstance()
				.getPermitLevel();
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		myPosition = PiaoaoApplication.getInstance().getPosition();
		positionDescription.setText(PiaoaoApplication.myAddress);

		Intent fromIntent = getIntent();
		if (fromIntent.getExtras() != null) {
			imageFilePath = fromIntent.getExtras().getString("imageFilePath");
			if (imageFilePath != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// First pass: with inJustDecodeBounds, decodeFile only fills in the image size.
				// computeSampleSize then picks a power-of-two reduction that keeps the image near
				// 800 × 600 pixels before the real decode.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageFilePath, opt);
				opt.inSampleSize = ThumbnailUtils.computeSampleSize(opt, -1,
						800 * 600);
				opt.inJustDecodeBounds = false;
				if (srBitmap != null && srBitmap.get() != null
						&& !srBitmap.get().isRecycled()) {
					srBitmap.get().recycle();
					srBitmap.clear();
				}
				Bitmap b = null;
				// An out-of-memory error during decoding leaves b null and takes the same path as
				// an unreadable file.
				try {
					b = BitmapFactory.decodeFile(imageFilePath, opt);
				} catch (OutOfMemoryError e) {
				}
				if (b == null) {
					Toast.makeText(this, R.string.decode_pic_fail,
							Toast.LENGTH_SHORT).show();
					// This early return also skips the thumbnail setup and initCircleChoice below.
					return;
				}
				// astrictBitmap then shrinks the decoded image further if it still exceeds 600 ×
				// 800.
				srBitmap = new SoftReference<Bitmap>(b);
				if (b != null) {
					astrictBitmap();
				}
			}
		}

		/** 编辑页面图片初始化 **/
		SharedPreferences mPreferences = this.getSharedPreferences(
				"PermitedLevel", MODE_PRIVATE);
		// Replaces the permit level read from the preference manager above; the default is 4 when
		// the key is missing.
		permitedLevel = mPreferences.getInt("Level", 4);
		// The picture row and its delete button are shown only while a live bitmap is held.
		if (srBitmap == null || srBitmap.get() == null) {
			btnPiaotuAlert.setVisibility(View.GONE);
			btnDeletePic.setVisibility(View.GONE);
		} else {
			mIvThumb.setImageBitmap(srBitmap.get());
			btnPiaotuAlert.setVisibility(View.VISIBLE);
			btnDeletePic.setVisibility(View.VISIBLE);
			// This call changes nothing when the bitmap already fits within the limits, as it does
			// after the scaling above.
			astrictBitmap();
		}

		// The data URI's string form becomes a boolean: "true" in any case gives true, and
		// anything else gives false.
		if (getIntent().getData() != null) {
			isFromWidget = Boolean.parseBoolean(getIntent().getData()
					.toString());
		}

		initCircleChoice();
	}

	/**
	 * Fills mCircleChoice with the circle named in the "CircleName" extra, then with the IDs of
	 * locally stored circles, skipping any already listed. When none are stored it asks the server
	 * instead, and dialogCircleChoices stays null until a reply builds it.
	 */
	private void initCircleChoice() {
		mCircleChoice = new ArrayList<String>();
		defaultCircleName = "";
		if (getIntent().getExtras() != null) {
			defaultCircleName = getIntent().getExtras().getString("CircleName");
			if (defaultCircleName != null) {
				mCircleChoice.clear();
				mCircleChoice.add(defaultCircleName);
			} else {
				defaultCircleName = "";
			}
		}
		// An empty name hides the circle row; publishMelriRel later sends an empty name as null.
		if (!defaultCircleName.equals("")) {
			layoutCircle.setVisibility(View.VISIBLE);
			tvCircle.setText(getResources().getString(R.string.belong_circle,
					defaultCircleName));
		} else {
			layoutCircle.setVisibility(View.GONE);
		}
		// Starting text for the counter, which the handler loop in initView soon overwrites with
		// the remaining count.
		tvNumLimit.setText("0/999");

		List<PiaoCircle> attendedList = PiaoaoApplication.getInstance().ds
				.getPiaoCircleList(1);
		int size = 0;
		if (attendedList != null) {
			size = attendedList.size();
		}
		// contains() makes the extra's circle appear once even if it is also stored locally.
		for (int i = 0; i < size; i++) {
			if (!mCircleChoice.contains(attendedList.get(i).getCID())) {
				mCircleChoice.add(attendedList.get(i).getCID());
			}
		}
		
		if (size != 0) {
			initCircleChoicesDialog();
		} else {
			// The reply reaches onRefresh or onException on this activity.
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls
					.getRelatedCircles(1, null, 0,
							30, this, client);
		}
	}

	/**
	 * Copies the current list into an array, so later additions show only after the dialog is
	 * rebuilt. Picking an entry sets defaultCircleName and shows the circle row.
	 */
	private void initCircleChoicesDialog() {
		String[] items = new String[mCircleChoice.size()];
		mCircleChoice.toArray(items);
		dialogCircleChoices = new AlertDialog.Builder(this)
				.setTitle(R.string.choose_a_circle).setItems(
						items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								defaultCircleName = mCircleChoice.get(which);
								layoutCircle.setVisibility(View.VISIBLE);
								tvCircle.setText(getResources().getString(
										R.string.belong_circle,
										defaultCircleName));
							}
						}).create();
	}

	/**
	 * Looks up the file path of a content URI through the media store's DATA column. Returns ""
	 * when the query gives no cursor or no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		}
		return "";
	} 

	/**
	 * Scales the held bitmap to fit within 600 by 800 while keeping its shape. Precondition:
	 * srBitmap holds a live bitmap.
	 */
	public void astrictBitmap() {
		int width = srBitmap.get().getWidth();
		int height = srBitmap.get().getHeight();
		// When both sides are too large, the smaller ratio wins. For 1200 × 1600: min(600/1200,
		// 800/1600) = 0.5, which gives 600 × 800.
		if (width > MAX_PHOTO_WIDTH && height > MAX_PHOTO_HEIGHT) {
			float scale = Math.min(
					(float) MAX_PHOTO_WIDTH / (float) width,
					(float) MAX_PHOTO_HEIGHT / (float) height);
			scaleBitmap(scale);
		} else if (width > MAX_PHOTO_WIDTH) {
			float scale = (float) MAX_PHOTO_WIDTH / (float) width;
			scaleBitmap(scale);
		} else if (height > MAX_PHOTO_HEIGHT) {
			float scale = (float) MAX_PHOTO_HEIGHT / (float) height;
			scaleBitmap(scale);
		}
	}

	/**
	 * Replaces the held bitmap with a filtered copy scaled by the same factor on both axes.
	 */
	public void scaleBitmap(float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap b = Bitmap.createBitmap(srBitmap.get(), 0, 0, srBitmap.get()
				.getWidth(), srBitmap.get().getHeight(), matrix, true);
		// The source is recycled only after the copy exists, since createBitmap reads from it.
		if (srBitmap.get() != null && !srBitmap.get().isRecycled()) {
			srBitmap.get().recycle();
			srBitmap.clear();
		}
		srBitmap = new SoftReference<Bitmap>(b);
	}

	/**
	 * When the user's level is below the permit level, shows a notice whose OK button closes this
	 * screen.
	 */
	private void checkPermitLevel() {
		if (permitedLevel > GlobalField.myUserInfo.userInfoSimple.userLevel) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.warmly_notify)
					.setMessage(
							getResources().getString(R.string.level_limit,
									permitedLevel)).setPositiveButton(
							R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UI_PublishPiao.this.finish();
								}
							}).create().show();
		}
	}
	/**
	 * Runs on an executor thread. Microdegrees become degrees by dividing by 1E6, so 39904200
	 * gives 39.9042. The URL and both coordinates go to GpsUtil for an address lookup.
	 */
	Runnable pointToPositionTask = new Runnable() {
		@Override
		public void run() {
			locationStr = GpsUtil
					.gpsToLocation(new String[] {
							AsyncTaskFactory.getGpsToLocationURL(
									myPosition.latitudeE6 / 1E6,
									myPosition.longitudeE6 / 1E6),
							myPosition.latitudeE6 / 1E6 + "",
							myPosition.longitudeE6 / 1E6 + "" });
			// The result is shown through looperHandler, because views may only be touched on the
			// thread that owns them.
			looperHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created during construction on the main thread, so it handles messages there. An empty or
	 * null lookup result keeps the old text.
	 */
	private Handler looperHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(locationStr != null && !locationStr.equals("")){
				positionDescription.setText(locationStr);
			}
			super.handleMessage(msg);
		}
	};

	private void asyncGetLocation() {
		ExecutorCenter.execute(pointToPositionTask);
	}

	/**
	 * Looks up and wires every control, builds the dialogs, and starts the word-count loop.
	 */
	private void initView() {
		createWeiboDialog();
		btnSticky = (TextView)findViewById(R.id.btn_sticky);
		txtStickyHeight = (TextView)findViewById(R.id.sticky_height);
		txtStickyTime = (TextView)findViewById(R.id.sticky_time);
		btnWeiboSync = (TextView)findViewById(R.id.btn_weibo_sync);
		layoutVoice = (RelativeLayout) findViewById(R.id.layout_voice);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		btnPiaotu = (ImageView) findViewById(R.id.btn_piaotu);
		btnFace = (ImageView) findViewById(R.id.btn_face);
		btnCircle = (ImageView) findViewById(R.id.btn_circle);
		btnVoice = (ImageView) findViewById(R.id.btn_voice);
		etContent = (EditText) findViewById(R.id.et_input);
		// Clearing focus here, together with onResume, keeps the keyboard closed when the screen
		// opens.
		etContent.clearFocus();
		tvCircle = (TextView) findViewById(R.id.tv_circle_name);
		layoutCircle = (LinearLayout) findViewById(R.id.layout_circle);
		btnPiaotuAlert = (RelativeLayout) findViewById(R.id.layout_piaotu);
		mGridView = (GridView) findViewById(R.id.grid_face);
		mGridView.setFocusable(true);
		mGridView.setFocusableInTouchMode(true);
		tvNumLimit = (TextView) findViewById(R.id.tv_word_limit);
		positionDescription = (TextView) findViewById(R.id.tv_location_dis);
		btnPublish = (ImageView) findViewById(R.id.btn_publish);
		// Not part of the layout: it is the content of the picture preview dialog built by
		// dialogUtil below.
		mIvThumb = new ImageView(this);
		btnDeletePic = (ImageView) findViewById(R.id.btn_delete_pic);
		btnRecord = (RecordButton) findViewById(R.id.btn_record);
		btnDeleteVoice = (ImageView) findViewById(R.id.btn_delete_voice);
		btnDeleteVoice.setOnClickListener(this);
		progress = (MyProgress) findViewById(R.id.progress);
		progress.setSecondText("点击播放");
		// Toggles playback of the recorded sample. The progress dialog shown here closes in
		// onPrepared, or in playMusic if the file cannot be read.
		progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					stopPlay();
				} else {
					dialogUtil.showProgressDialog();
					playMusic(mRecorder.sampleFile().getAbsolutePath());
					progress.setSecondTextColr(Color.rgb(38, 127, 157));
					progress.setSecondText("播放中，点击停止");
				}
			}
		});
		vm = (VUMeter) findViewById(R.id.vumeter);
		vm.setRecorder(mRecorder);
		vm.setPiaoVoice();

		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnPiaotu.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnCircle.setOnClickListener(this);
		btnPiaotuAlert.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnDeletePic.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		btnRecord.setFocusableInTouchMode(true);
		// Hold events come through onRepeat. Recording starts only once a hold lasts past 500 ms.
		btnRecord.setRepeatListener(this, 500L);
		btnWeiboSync.setOnClickListener(this);
		btnSticky.setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		
		txtStickyTime.setText("你的飘信不会被置顶。");
		txtStickyHeight.setText("你的飘信将从地平线飘起。");

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		// The preview dialog shows mIvThumb, so every later setImageBitmap on it updates the
		// preview.
		dialogUtil.createDialog(this, mIvThumb);
		// Picture source menu. Item 0 takes a photo with the camera, and item 1 picks from the
		// gallery but only for users at or above permitedLevel. Both need external storage to be
		// mounted.
		dialogPicChoices = new AlertDialog.Builder(this)
				.setTitle(R.string.setting).setItems(
						R.array.pic_choices,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									if (!Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast
												.makeText(
														PiaoaoApplication.globalContext,
														getResources()
																.getString(
																		R.string.check_sdcard),
														Toast.LENGTH_SHORT)
												.show();
									} else {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes to this fixed file, and the path is
										// kept so the PICK_CAMERA_PHOTO result can decode it.
										File tmpFile = new File(
												Environment
														.getExternalStorageDirectory(),
												"tmp.jpg");
										imageFilePath = tmpFile
												.getAbsolutePath();
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(tmpFile));
										startActivityForResult(intent,
												PICK_CAMERA_PHOTO);
									}

									break;
								case 1:
									if (!Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast
												.makeText(
														PiaoaoApplication.globalContext,
														getResources()
																.getString(
																		R.string.check_sdcard),
														Toast.LENGTH_SHORT)
												.show();
									} else {
										// Users below the permit level get a choice to open the
										// level-up screen instead of the gallery.
										if (permitedLevel > GlobalField.myUserInfo.userInfoSimple.userLevel) {
											new AlertDialog.Builder(
													UI_PublishPiao.this)
													.setTitle("对不起")
													.setMessage(
															UI_PublishPiao.this.getResources().getString(
																			R.string.level_limit,
																			permitedLevel)
																	+ "可以多发飘信，提升等级。购买积分请点击确定。")
													.setNegativeButton(
															"返回",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialogInterface,
																		int i) {
																}
															})
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialogInterface,
																		int i) {
																	Intent intent = new Intent(
																			UI_PublishPiao.this,
																			UI_LevelUp.class);
																	startActivityForResult(
																			intent,
																			SET_LEVELUP);
																}
															}).create().show();
										} else {
											Intent intent = new Intent(
													Intent.ACTION_GET_CONTENT,
													null);
											intent.setType("image/*");
											startActivityForResult(intent,
													PHOTO_PICKED_WITH_DATA);
										}
									}
									break;

								}
							}
						}).create();

		// Shared main-thread handler. Message 0 refreshes the remaining-character counter and
		// posts itself again after 1 ms; for 12 characters it shows "987/999". Message 1 handles a
		// storage error from the recorder.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tvNumLimit.setText(999 - etContent.getText().length() + "/999");
							handler.sendEmptyMessage(0);
						}
					}, 1);
				}
				if (msg.what == 1) {
					Toast.makeText(PiaoaoApplication.globalContext,"初始化失败，请检测您的SD存储卡设备", Toast.LENGTH_SHORT).show();
					vm.setVisibility(View.GONE);
					vm.invalidate();
					blError = true;
					btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
					btnRecord.setText(R.string.press_record);
					// The pending countdown start is dropped, so no time-limit countdown begins
					// for a recording that failed.
					handler.removeCallbacks(countTask);
				}
			};
		};
		// Starts the counter loop, which keeps rescheduling itself from here on.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Builds the dialog shown after account binding succeeds. Both share options start checked,
	 * matching the defaults in snsAction. Either button sends the chosen flags with piaoaoToken to
	 * fetch share tokens.
	 */
	private void createWeiboDialog() {
		weiboRecommendDialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_menu_more).setTitle(
				"您已成功登录飘飘").setMultiChoiceItems(
				R.array.weibo_recommend_items3,
				new boolean[] { 
						true, 
						true },
				new DialogInterface.OnMultiChoiceClickListener() {
					
					public void onClick(DialogInterface dialog,
							int whichButton, boolean isChecked) {
						// Each option owns one bit: item 0 adds 1 and item 1 adds 2, so both
						// checked give 1 | 2 = 3 and only the second gives 2.
						if (whichButton == 0) {
							snsAction[0] = isChecked ? 1 : 0;
						}
						if (whichButton == 1) {
							snsAction[1] = isChecked ? 2 : 0;
						}
					}
				}).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						dialogUtil.showProgressDialog();
						GlobalField.clientEnv.setSnsAction(snsAction[0] | snsAction[1]);
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls
								.getPiaoaoSnsTokens(piaoaoToken, 
										GlobalField.clientEnv, UI_PublishPiao.this, client);
					}

				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel still completes the token request, but with no share actions.
						dialogUtil.showProgressDialog();
						GlobalField.clientEnv.setSnsAction(0);
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls
								.getPiaoaoSnsTokens(piaoaoToken, 
										GlobalField.clientEnv, UI_PublishPiao.this, client);
					}
				}).create();
	}
	
	/**
	 * Precondition: mediaPlayer is non-null. Nulling it ends the PlayMusicTask loop, and
	 * cancel(true) interrupts its sleep and runs onCancelled to reset the progress view.
	 */
	private void stopPlay(){
		mediaPlayer.release();
		mediaPlayer = null;
		// null until a first clip has started playing
		if (playMusicTask != null) {
			playMusicTask.cancel(true);
		}
	}
	
	/**
	 * Plays the file at path asynchronously. mediaPlayer is set only after the data source is
	 * accepted, so a clip that cannot be read never counts as playing.
	 */
	private void playMusic(String path) {
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			player.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Other setDataSource errors are only logged and preparation still goes ahead.
			e.printStackTrace();
			// the clip cannot be read: nothing to prepare
			player.release();
			dialogUtil.closeProgressDialog();
			return;
		}
		mediaPlayer = player;
		// Playback and the progress poller start only once preparation finishes.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	dialogUtil.closeProgressDialog();
            	mediaPlayer.start();
            	playMusicTask = new PlayMusicTask();
        		playMusicTask.execute();
            }
      });
      // Reaching the end releases the player through the same path as a manual stop.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	stopPlay();
            }
      });
      // Asynchronous, so the UI thread is not blocked; the listeners above take over.
      mediaPlayer.prepareAsync();
	}
	
	/**
	 * True from the moment onRepeat starts recording until the recording is stopped. It keeps
	 * repeat callbacks from starting recording twice.
	 */
	boolean blStartRecord = false;
    private void stopRecord() {
    	blStartRecord = false;
    	vm.setVisibility(View.GONE);
		mRecorder.stop();
		// Zero-pads one-digit lengths: 7 becomes "00:07", and 15 becomes "00:15".
		if(mRecorder.sampleLength() < 10){
			piao.audioInfo = ("00:0" + mRecorder.sampleLength());
		}else{
			piao.audioInfo = ("00:" + mRecorder.sampleLength());
		}
	}
	
	private void startRecord(){
		// Records narrow-band AMR into a file with the ".amr" extension; errors come back through
		// onError.
		mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr", this);
		vm.setVisibility(View.VISIBLE);
		vm.invalidate();
	}

	/**
	 * Shared failure handling for transport and RPC errors, keyed by request id. Id 20 (publish)
	 * re-enables the publish button and shows a toast, id 53 reports that circle info failed, and
	 * ids 126 and 130 only close the progress dialog.
	 */
	public void postException(LogicHttpTask invocation) {
		switch (invocation.id) {
		case 126:
			dialogUtil.closeProgressDialog();
			break;
		case 20:
			postInvokePublish();
			Toast.makeText(UI_PublishPiao.this, R.string.failedToPublish,
					Toast.LENGTH_SHORT).show();
			break;
		case 53:
			Toast.makeText(UI_PublishPiao.this, R.string.get_circle_info_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case 130:
			dialogUtil.closeProgressDialog();
			break;
		default:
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

	/**
	 * Server-side errors follow the same ids as postException, but show the error code through
	 * ErrorHandler.
	 */
	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		
		switch (invocation.id) {
		case 20:
			postInvokePublish();
			ErrorHandler.show(
					getBaseContext().getString(R.string.failedToPublish),
					e.getCode());
			break;
		case 53:
			ErrorHandler.show(
					PiaoaoApplication.globalContext
							.getString(R.string.get_circle_info_fail),
					e.getCode());
			break;
		case 126:
			dialogUtil.closeProgressDialog();
			break;
		case 130:
			dialogUtil.closeProgressDialog();
			break;
		default:
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		// Id 3 rebuilds the circle choices from scratch.
		case 3:
			initCircleChoice();
			break;
		// Unlike initCircleChoice, circle IDs from this page are appended without a duplicate
		// check, and the dialog is rebuilt even when the page is empty.
		case 53://获取圈子信息
			PiaoCirclePage piaoCirclePage = (PiaoCirclePage) retval;
			if (piaoCirclePage != null && piaoCirclePage.items.length > 0) {
				for (PiaoCircle piaoCircle : piaoCirclePage.items) {
					mCircleChoice.add(piaoCircle.CID);
				}
			}
			initCircleChoicesDialog();
			break;
		case 20://发布飘信
			postInvokePublish();
			// The returned post id is stored on piao and used as the target of the sticky charge.
			PostPiaoXinResult postResult = (PostPiaoXinResult) retval;
			piao.setPid(postResult.pid);
			Toast.makeText(getBaseContext(), postResult.explaination,
					Toast.LENGTH_LONG).show();
			// The charge request is sent, and the screen then finishes straight away without
			// waiting for its reply.
			if (sticky) {
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				ChargeForParam chargeForParam = new ChargeForParam();
				chargeForParam.setAimPid(postResult.pid);
				PiaoaoApplication.getInstance().ls
						.chargeFor(1, stickyTime, chargeForParam, this, client);
			}
			if (pushAll) {
			}

			setResult(RESULT_OK);
			finish();
			break;
		case 126:
			dialogUtil.closeProgressDialog();
			OAuthReqInfo info = (OAuthReqInfo) retval;
			piaoaoToken = info.piaoaoToken;
			// Id 126 returns an authorization URL. The token is kept for the later share-token
			// request, and the web page's result comes back under request code 24.
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", info.authorizeUrl);
			intent.putExtra("flag", false);
			startActivityForResult(intent, 24);
			break;
		case 130:
			dialogUtil.closeProgressDialog();
			break;
		default:
		}
	}

	/**
	 * Routes taps by view id. Each branch either opens another screen, shows a dialog, or changes
	 * an attachment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			UI_PublishPiao.this.finish();
			break;
		case R.id.btn_home:
			// Opens the help screen and closes this one, reporting RESULT_OK to the caller.
			setResult(RESULT_OK);
			Intent intent = new Intent(this, UI_PubHelp.class);
			intent.putExtra("alert", true);
			startActivity(intent);
			UI_PublishPiao.this.finish();
			break;
		case R.id.btn_publish:
			if (precheck()) {
				publishMelriRel();
			}
			break;
		// Sends the current microdegree position to the map screen; the chosen point returns under
		// request code 21.
		case R.id.btn_location://修改 Marker 的位置
			Intent intent2 = new Intent(this, MapInsertPointActivity.class);
			intent2.putExtra("latitudeE6", myPosition.latitudeE6);
			intent2.putExtra("longitudeE6", myPosition.longitudeE6);
			startActivityForResult(intent2, 21);
			break;
		case R.id.btn_piaotu:
			dialogPicChoices.show();
			break;
		case R.id.btn_sticky:
			Intent intent3 = new Intent(this, UI_SetSticky.class);
			startActivityForResult(intent3, SET_STICKY);
			break;
		case R.id.btn_delete_voice:
			// After confirmation the voice row goes back to record mode, and the recorder clears
			// its state and deletes its sample file.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.warmly_notify)
			.setMessage(R.string.sure_to_delete)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btnDeleteVoice.setVisibility(View.GONE);
					btnRecord.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					mRecorder.clear();
					mRecorder.delete();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
		case R.id.layout_piaotu:
			dialogUtil.showDialog();
			break;
		// After confirmation the picture row is hidden and the bitmap recycled, so publishMelriRel
		// sees no picture.
		case R.id.btn_delete_pic:
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.warmly_notify)
			.setMessage(R.string.sure_to_delete)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btnPiaotuAlert.setVisibility(View.GONE);
					btnDeletePic.setVisibility(View.GONE);
					if (srBitmap != null
							&& srBitmap.get() != null
							&& !srBitmap.get()
							.isRecycled()) {
						srBitmap.get()
								.recycle();
						srBitmap.clear();
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
		// Turning sync on needs a stored share UID for account type 5. Without one, the user is
		// offered binding, which starts the authorization request handled under id 126.
		case R.id.btn_weibo_sync:
			if ( blWeiboSync ) {
				btnWeiboSync.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_check_off, 0, 0);
				blWeiboSync = false;
			} else {
				if (!PiaoaoPreferenceManager.getInstance()
						.getSnsParams(5)
						.getSnsUID().equals("")) {
					btnWeiboSync.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_check_on, 0, 0);
					blWeiboSync = true;
				} else {
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.warmly_notify)
						.setMessage("您还没有绑定新浪微博，前去绑定？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogUtil.showProgressDialog();
								HttpClient client = new HttpClient(GlobalField.END_POINT);
								PiaoaoApplication.getInstance().ls
										.getOAuthReqInfo(GlobalField.sessionID, 5,
												GlobalField.clientEnv, UI_PublishPiao.this, client);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
				}
			}
			break;
		case R.id.btn_voice:
			// Voice posts need user level 3 or above; lower levels are offered the level-up
			// screen.
			if (GlobalField.myUserInfo.userInfoSimple.userLevel < 3) {
				new AlertDialog.Builder(UI_PublishPiao.this)
				.setTitle("对不起")
				.setMessage(
						"飘语音只对3级以上用户开放。可以多发飘信，提升等级。购买积分请点击确定。")
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface,
									int i) {
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface,
									int i) {
								Intent intent = new Intent(
										UI_PublishPiao.this,
										UI_LevelUp.class);
								startActivityForResult(intent,
										SET_LEVELUP);
							}
						}).create().show();
			} else {
				// getCurrentFocus() must be non-null here to hide the keyboard.
				layoutVoice.setVisibility(View.VISIBLE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		// Shows the face grid. onItemClick hides it again, as does the back key in onKeyDown.
		case R.id.btn_face:
			mGridView.setVisibility(View.VISIBLE);
			mGridView.startAnimation(leftInAnimation);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// dialogCircleChoices stays null until circles are known, locally or from the server.
		case R.id.btn_circle:
			if (dialogCircleChoices != null) {
				dialogCircleChoices.show();
			} else {
				Toast.makeText(PiaoaoApplication.globalContext, "没有相关的圈子信息",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Turns the edit text into plain text, replacing each face image span with the matching text
	 * from GlobalField.mFaceContents.
	 */
	protected void formatContent() {
		if (Html.toHtml(etContent.getText()).indexOf("<img src=\"") != -1) {
			stringReply = Html.toHtml(etContent.getText());
			stringReply = stringReply.replaceAll("<p>", "");
			stringReply = stringReply.replaceAll("</p>", "");
			// Html.toHtml writes each face as <img src="ID">, where ID is the drawable resource id
			// inserted by onItemClick. Each pass parses one such id, finds its index among the
			// face ids, and replaces every occurrence of it, so the loop ends once each distinct
			// face has been handled.
			while (stringReply.indexOf("<img src=\"") != -1) {
				int start = stringReply.indexOf("<img src=\"");
				int end = stringReply.indexOf("\">", start);
				start += "<img src=\"".length();
				int id = Integer
						.parseInt(stringReply.substring(start, end));
				int position = findPositionById(id);
				stringReply = stringReply.replaceAll("<img src=\"" + id
						+ "\">", GlobalField.mFaceContents[position]);
			}
			// A final parse removes any markup left and turns entities back into plain characters.
			stringReply = Html.fromHtml(stringReply).toString();
		} else {
			// Without face images the raw text is used unchanged.
			stringReply = etContent.getText().toString();
		}
	}

	/**
	 * Linear search for id in GlobalField.mThumbIds; returns its index, or -1 when absent.
	 */
	private int findPositionById(int id) {
		int length = GlobalField.mThumbIds.length;
		for (int i = 0; i < length; i++) {
			if (id == GlobalField.mThumbIds[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fills piao from the screen state and sends it. With a picture or voice clip it first uploads
	 * them on an executor thread; otherwise it posts directly. The reply is handled under id 20.
	 */
	private void publishMelriRel() {

		// The publish button is disabled and the progress dialog shown before any work, so a
		// second tap cannot start another post; the id 20 handlers undo this.
		preInvokePublish();
		formatContent();

		piao.setParentPID(null);
		// An empty circle name is sent as null.
		piao.setCircle(defaultCircleName);
		if (piao.getCircle() == null || piao.getCircle().length() == 0) {
			piao.setCircle(null);
		}

		// The author falls back to the stored uid and "Unknown" when no user info is loaded.
		UserInfo hostInfo = GlobalField.myUserInfo;
		if (hostInfo != null) {
			piao.setAuthorUID(hostInfo.getUid());
			if (hostInfo.getUserInfoSimple() != null) {
				piao.setAuthorNickName(hostInfo.getUserInfoSimple()
						.getNickName());
			} else {
				piao.setAuthorNickName("Unknown");
			}
		} else {
			piao.setAuthorUID(PiaoaoPreferenceManager.getInstance()
					.getMyUid());
			piao.setAuthorNickName("Unknown");
		}

		piao.setContent(stringReply);
		// The position comes from the application's current position, not from myPosition.
		piao.setPosition(PiaoaoApplication.getInstance().getPosition());
		piao.setLocale(this.getResources().getConfiguration().locale.toString());
		piao.setPosText(PiaoaoApplication.myAddress);
		piao.setLocale(this.getResources().getConfiguration().locale.toString());
		piao.setPositionType(0);
		
		// A non-zero sample length counts as having a voice clip.
		if ((srBitmap != null
				&& srBitmap.get() != null) || mRecorder.sampleLength() > 0) {
			ExecutorCenter.execute(new UpLoadAttachmentTask());
		} else {
			// With no attachments, the share flag is set right before posting, as the upload
			// handler does in its case 0.
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			piao.setHasSnsShare(blWeiboSync);
			PiaoaoApplication.getInstance().ls
				.postPiaoXin(piao, true, this, client);
		}
	}

	/**
	 * Disables the publish button and shows the progress dialog while a post is in flight.
	 */
	protected void preInvokePublish() {
		btnPublish.setClickable(false);
		dialogUtil.showProgressDialog();
	}

	/**
	 * Undoes preInvokePublish on every outcome of a post.
	 */
	protected void postInvokePublish() {
		btnPublish.setClickable(true);
		dialogUtil.closeProgressDialog();
	}

	/**
	 * Allows publishing only for 1 to 999 characters with at least one that is not whitespace.
	 * Each inserted face counts as one character.
	 */
	protected boolean precheck() {
		if (etContent.length() > 999) {
			Toast.makeText(this, R.string.content_too_long, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (etContent.getText().toString().trim().length() == 0) {
				Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT)
						.show();
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides the grid and inserts the tapped face as an image span at the cursor. The span's source
	 * is the face's drawable resource id, which formatContent later turns into text.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mGridView.setVisibility(View.GONE);
		// Resolves the numeric source string to a drawable at its own size; a source that is not a
		// number gives no image.
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					int id = Integer.parseInt(source);
					drawable = getResources().getDrawable(id);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				} catch (NumberFormatException nfe) {
					return null;
				}
				return drawable;
			}
		};
		CharSequence cs = Html.fromHtml("<img src='"
				+ GlobalField.mThumbIds[position] + "'/>", imageGetter, null);
		// With no selection the start is -1, and at the end it equals the length; both cases
		// append.
		int index = etContent.getSelectionStart();
		if (index >= 0 && index < etContent.length()) {
			etContent.getEditableText().insert(index, cs);
		} else {
			etContent.getEditableText().append(cs);
		}
	}

	/**
	 * Handles the sticky, map, gallery, camera and account-binding results, each chosen by request
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A confirmed sticky setting records its duration and shows the chosen time and height;
		// cancelling restores the defaults and clears sticky.
		if (requestCode == SET_STICKY) {
			if (resultCode == RESULT_OK) {
				data.getIntExtra("gold", 0);
				String time = data.getStringExtra("time");
				String height = data.getStringExtra("height");
				
				data.getIntExtra("heightInt", 0);
				stickyTime = data.getIntExtra("timeInt", 0);
				
				txtStickyTime.setText("飘信将置顶"+time+"。");
				txtStickyHeight.setText("飘信将"+height+"。");
				
				btnSticky.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_check_on, 0, 0);
				sticky = true;
			} else if (resultCode == RESULT_CANCELED) {
				btnSticky.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_check_off, 0, 0);
				txtStickyTime.setText("你的飘信不会被置顶。");
				txtStickyHeight.setText("你的飘信将从地平线飘起。");
				sticky = false;
			}
		}
		// A new map point replaces myPosition and starts a fresh address lookup.
		if (requestCode == 21
				&& resultCode != RESULT_CANCELED && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				myPosition.latitudeE6 = extras.getInt("latitudeE6");
				myPosition.longitudeE6 = extras.getInt("longitudeE6");
				ExecutorCenter.execute(pointToPositionTask);
			}
		}
		// A gallery pick gives a content URI, which is resolved to a file path so it can be
		// decoded like the camera file.
		if (requestCode == PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK) {
			Uri currImageURI = data.getData();
			imageFilePath = getRealPathFromURI(currImageURI);
			if (srBitmap != null && srBitmap.get() != null
					&& !srBitmap.get().isRecycled()) {
				srBitmap.get().recycle();
				srBitmap.clear();
			}
			decodeBitmap();
			if (srBitmap == null || srBitmap.get() == null) {
				btnPiaotuAlert.setVisibility(View.GONE);
				btnDeletePic.setVisibility(View.GONE);
				Toast.makeText(this, R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			btnPiaotuAlert.setVisibility(View.VISIBLE);
			btnDeletePic.setVisibility(View.VISIBLE);
			mIvThumb.setImageBitmap(srBitmap.get());
		}
		// The camera returns no data, so this branch relies on imageFilePath having been set to
		// the capture file before the camera started.
		if (requestCode == PICK_CAMERA_PHOTO && resultCode == RESULT_OK) {
			if (srBitmap != null && srBitmap.get() != null
					&& !srBitmap.get().isRecycled()) {
				srBitmap.get().recycle();
				srBitmap.clear();
			}
			decodeBitmap();
			if (srBitmap == null || srBitmap.get() == null) {
				btnPiaotuAlert.setVisibility(View.GONE);
				btnDeletePic.setVisibility(View.GONE);
				Toast.makeText(this, R.string.decode_pic_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			btnPiaotuAlert.setVisibility(View.VISIBLE);
			btnDeletePic.setVisibility(View.VISIBLE);
			mIvThumb.setImageBitmap(srBitmap.get());
		}
		// Response "200" means binding succeeded: sync is turned on and the share options dialog
		// opens. "-916" means the account is already bound.
		if (resultCode == RESULT_OK && requestCode == 24) {
			String responseCode = data.getStringExtra("response");
			if ("-916".equals(responseCode)) {
				Toast.makeText(UI_PublishPiao.this, "绑定微博失败，此帐号已经绑定",
						Toast.LENGTH_SHORT).show();
			} else if ("200".equals(responseCode)) {
				btnWeiboSync.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.weibo_check_on, 0, 0);
				blWeiboSync = true;
				weiboRecommendDialog.show();
			}
		}
	}

	/**
	 * Decodes imageFilePath with the same two-pass sampling as initData, then fits the result with
	 * astrictBitmap. On failure srBitmap keeps whatever the caller left in it.
	 */
	private void decodeBitmap() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, opt);
		opt.inSampleSize = ThumbnailUtils.computeSampleSize(opt, -1,
				800 * 600);
		opt.inJustDecodeBounds = false;
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(imageFilePath, opt);
		} catch (OutOfMemoryError e) {
		}
		if (b == null) {
			Toast.makeText(this, R.string.decode_pic_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			srBitmap = new SoftReference<Bitmap>(b);
			if (b != null) {
				astrictBitmap();
			}
		}
	}


	/**
	 * While the face grid is open, the back key closes it instead of leaving the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mGridView.getVisibility() == View.VISIBLE) {
			mGridView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/** 语音*/
	Recorder mRecorder;
	VUMeter vm;
	/**
	 * Posted on handler 20 s after recording starts, and it then begins a 10 s countdown, so a
	 * recording is stopped about 30 s after it starts.
	 */
	private CountTask countTask = new CountTask();
	/**
	 * Built on the main thread and fed by UpLoadAttachmentTask. Message 0 posts the post, 1
	 * reports an audio upload failure, 2 a picture failure, and 3 both. Each failure also
	 * re-enables publishing.
	 */
	private Handler uploadAttachmentHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				piao.setHasSnsShare(blWeiboSync);
				PiaoaoApplication.getInstance().ls
						.postPiaoXin(piao, true, UI_PublishPiao.this, client);
				break;
			case 1:
				postInvokePublish();
				Toast.makeText(
								PiaoaoApplication.globalContext,
								R.string.upload_audio_fail,
								Toast.LENGTH_SHORT).show();
				break;
			case 2:
				postInvokePublish();
				Toast.makeText(PiaoaoApplication.globalContext,
						R.string.upload_pic_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				postInvokePublish();
				Toast.makeText(
						PiaoaoApplication.globalContext,
						R.string.upload_audio_and_pic_fail,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Share action bits: 1 for the first option and 2 for the second. Both start set, matching the
	 * preselected dialog items.
	 */
	int[] snsAction = {
			1,
			2
	};
	
	
	
	/**
	 * Called repeatedly while the record button is held. The first call past 500 ms starts
	 * recording and schedules the time limit, and blStartRecord blocks further starts.
	 */
	@Override
	public void onRepeat(View v, long duration, int repeatcount) {
		if(duration > 500L && !blStartRecord){
			startRecord();
			handler.postDelayed(countTask, 20000L);
			blStartRecord = !blStartRecord;
		}
	}
	/**
	 * On release there are three cases. A running recording is stopped and the screen switches to
	 * playback and delete. A storage error is reset. A hold too short to start recording gets a
	 * toast.
	 */
	@Override
	public void onRelease() {
		btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
		btnRecord.setText(R.string.press_record);
		// Stopping also cancels the pending countdown start and any running countdown with its
		// hint.
		if(blStartRecord && !blError){
			btnRecord.setVisibility(View.GONE);
			btnDeleteVoice.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			stopRecord();
			handler.removeCallbacks(countTask);
			countTask.cancel();
		}else if(blError){
			blStartRecord = false;
			handler.removeCallbacks(countTask);
			blError = false;
		}else{
			Toast.makeText(PiaoaoApplication.globalContext, "您按住的时间太短啦", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPress() {
		btnRecord.setBackgroundResource(R.drawable.voice_bg_press);
		btnRecord.setText(R.string.release_stop);
	}

	@Override
	public void onStateChanged(int state) {
		
	}

	/**
	 * Recorder errors are passed to the main thread through handler message 1; only storage access
	 * errors are handled.
	 */
	@Override
	public void onError(int error) {
		if(error == Recorder.SDCARD_ACCESS_ERROR){
			handler.sendEmptyMessage(1);
		}
	}
	
	
	/**
	 * Runs on an executor thread. Uploads the picture and voice clip when present, adds their URLs
	 * to piao, and reports to uploadAttachmentHandler so the post is sent only after the uploads
	 * succeed.
	 */
	class UpLoadAttachmentTask implements Runnable {

		public UpLoadAttachmentTask() {
		}

		@Override
		public void run() {
			boolean blUploadImage = false;
			boolean blUploadVoice = false;
			/** 上传图片 */
			if ((srBitmap != null
					&& srBitmap.get() != null)) {
				// The picture is uploaded from the in-memory bitmap, not from imageFilePath.
				blUploadImage = Utils.uploadImage(PiaoaoApplication.getInstance().getMyUid(), UploadFileType.TYPE_PIAO_TU,
						srBitmap.get());
			}
			/** 上传语音 */
			if (mRecorder.sampleLength() > 0) {
				blUploadVoice = Utils.uploadAudio(PiaoaoApplication.getInstance().getMyUid(), mRecorder.sampleFile());
			}
			// Each URL is read from GlobalField after its upload returns; the picture becomes an
			// img tag appended to the text.
			if (blUploadImage && blUploadVoice) {
				final String tag = "<img src=\""
						+ GlobalField.piaoxinImageUrl + "\"/>";
				piao.setContent(stringReply + tag);
				piao.audioUrl = GlobalField.piaoxinAudioUrl;
				uploadAttachmentHandler.sendEmptyMessage(0);
			} else if (blUploadImage) {
				final String tag = "<img src=\""
						+ GlobalField.piaoxinImageUrl + "\"/>";
				piao.setContent(stringReply + tag);
				// The picture succeeded, so a voice clip that exists can only have failed, which
				// is message 1; with no clip the post goes ahead.
				if(mRecorder.sampleLength() > 0){
					uploadAttachmentHandler.sendEmptyMessage(1);
				}else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			} else if (blUploadVoice) {
				piao.audioUrl = GlobalField.piaoxinAudioUrl;
				if (srBitmap != null
						&& srBitmap.get() != null) {
					uploadAttachmentHandler.sendEmptyMessage(2);
				} else {
					uploadAttachmentHandler.sendEmptyMessage(0);
				}
			} else {
				// Neither upload succeeded. Both present gives 3, no picture means the audio
				// failed (1), and otherwise the picture failed (2).
				if ((srBitmap != null
						&& srBitmap.get() != null)
						&& mRecorder.sampleLength() > 0) {
					uploadAttachmentHandler.sendEmptyMessage(3);
				} else {
					if (srBitmap == null || srBitmap.get() == null) {
						uploadAttachmentHandler.sendEmptyMessage(1);
					} else {
						uploadAttachmentHandler.sendEmptyMessage(2);
					}
				}
			}
		}
	}
	
	
	MyCount mc;
	/**
	 * Final countdown before the recording time limit. Each tick shows the whole seconds left (for
	 * example 9400 ms shows 9), and the finish ends the recording as onRelease would.
	 */
	class MyCount extends CountDownTimer {
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	 
	    /**
	     * Stops recording and switches the voice row to playback and delete mode. releaseRepeater
	     * then ends the button's hold handling.
	     */
	    @Override
	    public void onFinish() {
	        toast.cancel();
	    	stopRecord();
	        blStartRecord = true;
	        btnRecord.setVisibility(View.GONE);
	        btnRecord.releaseRepeater();
	        btnRecord.setBackgroundResource(R.drawable.voice_bg_up);
	        btnRecord.setText(R.string.press_record);
	        btnDeleteVoice.setVisibility(View.VISIBLE);
	        progress.setVisibility(View.VISIBLE);
	    }
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	if(toast != null)
	    		toast.cancel();
	    	// Each tick replaces the previous on-screen hint rather than stacking them.
	    	toast = OnScreenHint.makeText(UI_PublishPiao.this, "录音时间还剩下"+millisUntilFinished / 1000+"秒");
	    	toast.show();
	    }
	}
	
	/**
	 * Scheduled by onRepeat. run starts a 10 s countdown ticking every second, and cancel stops it
	 * and hides its hint.
	 */
	class CountTask implements Runnable{
		@Override
		public void run() {
			mc = new MyCount(10 * 1000L, 1000L);
			mc.start();
		}
		
		public void cancel(){
			if(mc != null){
				mc.cancel();
				if(toast != null)
					toast.cancel();
			}
		}
		
	}
	
	/**
	 * On-screen hint shared by MyCount's ticks and CountTask.cancel.
	 */
	private OnScreenHint toast;
	/**
	 * Main-thread handler created in initView, which also runs the word counter, the recorder
	 * error path and the recording time limit.
	 */
	Handler handler;
	
	
	/**
	 * Drives the progress view during playback. It is started in onPrepared and ended by stopPlay.
	 */
	private class PlayMusicTask extends AsyncTask<Void, Integer, Void> {

    	@Override
		protected Void doInBackground(Void... params) {
    		 // Polls every 100 ms until stopPlay nulls mediaPlayer, or until cancel(true)
    		 // interrupts the sleep.
    		 while (mediaPlayer != null) {  
			     try {  
			    	 // Percent played: at 1500 ms of 6000 ms this gives 25. Any exception, such as
			    	 // a player already released, reports 0.
			    	 int progress = (int)(((float)mediaPlayer.getCurrentPosition()/(float)mediaPlayer.getDuration())*100);
			    	 publishProgress(progress);
			     } catch (Exception e) {  
			    	 publishProgress(0);
			     }  
			     try { Thread.sleep(100); } catch (InterruptedException e) { break; }
			     
    		 }
			return null;
		}

    	@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
		}

		/**
		 * Runs on the main thread after cancel(true) and resets the view to its idle label and
		 * zero progress.
		 */
		@Override
    	protected void onCancelled() {
			progress.setSecondTextColr(Color.BLACK);
    		progress.setSecondText("点击播放");
    		progress.setProgress(0);
    		progress.invalidate();
    	};
    }
	
}
