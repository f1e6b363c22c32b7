/*
 * Shows one message in detail: its text, author, optional picture and voice clip, its parent
 * message and a paged list of replies, with buttons to reply, favorite, share, hide or report it.
 * The activity starts either from a message id, which it fetches, or from a serialized message in
 * the Intent, and then requests the parent, the first page of replies and the author's profile.
 * Each server request shown here passes this activity as the callback, so replies come back
 * through onRefresh and failures through the onException overloads, each switching on the task id
 * and, for relation changes, on the relation code in the task's params. State shared across these
 * steps lives in detail, currentPiao, currentPID and the paging fields, and the voice clip uses
 * mediaPlayer together with a PlayMusicTask that polls its position.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.gps.Geo;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.ui.adapter.PridaVanListAdapter;
import com.pridavan.ui.customview.MyProgress;
import com.pridavan.ui.customview.ReportSecView;
import com.pridavan.ui.customview.ReportView;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.ExecutorCenter;
import com.pridavan.util.GpsUtil;
import com.pridavan.util.Utils;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.result.GetCircleInfoResult;
import com.melrirel.common.sns.OAuthReqInfo;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONRpcException;

public class UI_PridavanDetail extends MelriRelActivity implements
        IFActivityCallback, View.OnClickListener, ReportView.ReportCallback {
    /**
     * Event label sent to MobclickAgent each time the page is created.
     */
    private static final String VIEW_TAG = "飘信详情页面";
    private ImageView btnBack;
    private TextView btnDislike;
    private TextView btnForward;
    private TextView btnFav;
    private TextView btnReply;
    private ImageView btnHome;
    Button btnMore;
    private AsyncImageView userHead;
    LinearLayout layoutHead;
    private LinearLayout layoutParent;
    private TextView tvParent;
    private TextView tvNickName;
    private TextView tvCircleName;
    private TextView btnLocation;
    private TextView tvLocationDis;
    private TextView tvContent;
    private TextView replyNum;
    private TextView tvScore;
    private TextView tvPublishTime;
    private AsyncImageView piaotu;
    private ListView mListView;
    private PridaVanListAdapter mAnswerListAdapter;
    private RelativeLayout layoutMore;
    private TextView btnHistory;
    /**
     * Accumulates what server replies deliver for this page; its fields stay null until the
     * matching reply arrives, so several handlers check them before use.
     */
    private PiaoXinDetail detail = new PiaoXinDetail();
    private AsyncTaskFactory.IResultCallback callback;
    private AsyncTaskFactory.IResultCallback callbackThumbnail;
    private AsyncTaskFactory.IResultCallback callbackAuthorHead;
    /**
     * Paging cursor for replies: currentPage is the last page number the server returned and
     * timeStamp the value returned with it. getMoreChildren asks for currentPage + 1 with that
     * timeStamp, and both start at 0 and null for the first request.
     */
    private int currentPage = 0;
    private Long timeStamp = null;
    /**
     * Replies shown in the list, in arrival order and without duplicates; handed to
     * mAnswerListAdapter after each change.
     */
    private ArrayList<PiaoXin> mPridaVanList = new ArrayList<PiaoXin>();
    /**
     * Set after a reply was posted so that the next page of replies replaces mPridaVanList instead
     * of being appended; fillChildrenPiao clears it again.
     */
    private boolean blRefresh = false;
    /**
     * Id of the message this page shows, -1 until known. onRefresh compares fetched messages
     * against it to tell the shown message from its parent.
     */
    private long currentPID;
    private PiaoXin currentPiao;
    private DialogUtil dialogUtil;
    private MyProgress progress;
    private MediaPlayer mediaPlayer;
    /**
     * Token from the OAuth request reply, kept for the later getPiaoaoSnsTokens call made from the
     * weibo dialog.
     */
    private String piaoaoToken;
    private static String NEW_BROADCAST = "com.piaoao.PIAO_MSG_BROADCAST";
    private AlertDialog weiboRecommendDialog;
    /**
     * SNS action bits chosen in the weibo dialog: slot 0 holds 1 or 0 and slot 1 holds 2 or 0, and
     * they are OR'd together, so both checked gives 3 and only the second gives 2.
     */
    int[] snsAction = new int[] { 1, 2 };
    /**
     * Polls playback progress; a fresh instance is made for each playback because an AsyncTask can
     * execute only once.
     */
    private PlayMusicTask playMusicTask;
    /**
     * Position of the shown message, set in fillCurrentPiao and read when opening the map.
     */
    private Point point;

    /**
     * Views are built before initData, because initData may fill them at once from a message
     * passed in the Intent. The superclass onCreate runs last, after the layout and data are set
     * up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.piao_detail);
        initView();
        initData();
        int pushTag = getIntent().getIntExtra("pushTag", 0);
        // A nonzero pushTag means the page was opened from a push notification, so that
        // notification is cancelled.
        if (pushTag != 0) {
            NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationMgr.cancel(GlobalField.PUSH_NOTI_CODE);
        }
        // The global report list is created lazily; the clickHandle extra is moved into it once
        // and removed from the Intent so a later read of that same Intent does not add it again.
        if (GlobalField.toReportStrs == null) {
            GlobalField.toReportStrs = new ArrayList<String>();
        }
        String toReport = getIntent().getStringExtra("clickHandle");
        if (toReport != null) {
            getIntent().removeExtra("clickHandle");
            GlobalField.toReportStrs.add(toReport);
        }
        MobclickAgent.onEvent(this, VIEW_TAG);
        super.onCreate(savedInstanceState);
    }

    /**
     * Plays the voice clip, downloading it first when no cached file exists. The cache path is
     * folderVoice plus piao_<pid>.amr, and the download is requested under the same piao_<pid>
     * name with the message's audioUrl. The callback receives a file path, or null when the
     * download failed, in which case a toast is shown and the control returns to its idle play
     * state.
     */
    private void playRecord() {
        String fileName;
        fileName = AsyncTaskFactory.getInstance().folderVoice + "/piao_"
                + detail.current.pid + ".amr";
        File voiceFile = new File(fileName);
        if (voiceFile.exists()) {
            playMusic(fileName);
        } else {
            dialogUtil.showProgressDialog();
            Log.e("UI_PridavanDetail", "audio url is: "+detail.current.audioUrl);
            AsyncTaskFactory.getInstance().addVoiceTask(
                    new AsyncTaskFactory.ILocationStrCallback() {
                        @Override
                        public void resultCallback(String result) {
                            // The progress dialog was shown before the download started, so it is
                            // closed on both outcomes.
                            dialogUtil.closeProgressDialog();
                            if (result != null) {
                                playMusic(result);
                            } else {
                                Toast
                                        .makeText(
                                                PiaoaoApplication.globalContext,
                                                "获取录音文件失败", Toast.LENGTH_SHORT)
                                        .show();
                                // Resets the control to the same idle look as initProgressState,
                                // but without touching mediaPlayer, which was never created on
                                // this path.
                                progress.setSecondTextColr(Color.rgb(52, 194,
                                        240));
                                progress.setFirstText(detail.current.audioInfo);
                                progress.setSecondText("点击播放");
                                progress.setProgress(0);
                                progress.invalidate();
                            }
                        }
                    }, detail.current.audioUrl, "piao_" + detail.current.pid);
        }

    }

    /**
     * Returns the control to its idle state and releases the player. It needs a non-null
     * mediaPlayer; setting the field to null also ends the PlayMusicTask polling loop, which
     * rereads the field on each pass.
     */
    private void initProgressState() {
        progress.setSecondTextColr(Color.rgb(52, 194, 240));
        progress.setFirstText(detail.current.audioInfo);
        progress.setSecondText("点击播放");
        progress.setProgress(0);
        progress.invalidate();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Creates a player and a new progress task, then prepares asynchronously so the UI thread does
     * not block. Playback and polling start only in onPrepared, while completion and errors both
     * tear the player down. A failure while setting the data source shows a toast and resets
     * through initProgressState, which releases the player just created.
     */
    private void playMusic(String fileName) {
        mediaPlayer = new MediaPlayer();
        playMusicTask = new PlayMusicTask();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            Toast.makeText(PiaoaoApplication.globalContext, "获取录音文件失败",
                    Toast.LENGTH_SHORT).show();
            initProgressState();
            return;
        } catch (IllegalStateException e) {
            Toast.makeText(PiaoaoApplication.globalContext, "获取录音文件失败",
                    Toast.LENGTH_SHORT).show();
            initProgressState();
            return;
        } catch (IOException e) {
            Toast.makeText(PiaoaoApplication.globalContext, "获取录音文件失败",
                    Toast.LENGTH_SHORT).show();
            initProgressState();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Closes the dialog opened by the progress click or download; the polling task is
                // started just before the player so progress updates run from the start of
                // playback.
                dialogUtil.closeProgressDialog();
                playMusicTask.execute();
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the clip the task is cancelled, which redraws the idle state in
                // onCancelled, and the player is released.
                stopPlay();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(PiaoaoApplication.globalContext, "播放音频出错",
                        Toast.LENGTH_SHORT).show();
                dialogUtil.closeProgressDialog();
                playMusicTask.cancel(true);
                initProgressState();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    /**
     * Stops playback from the UI thread. cancel triggers onCancelled, which redraws the idle
     * state, and nulling mediaPlayer ends the polling loop. It needs both playMusicTask and
     * mediaPlayer to be non-null, and playMusic sets the two together.
     */
    private void stopPlay() {
        playMusicTask.cancel(true);
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Plain holder for the shown message and what belongs to it: current comes from the Intent or
     * the fetch reply, parent and children from later replies, and author from the user info
     * reply.
     */
    class PiaoXinDetail {
        public PiaoCircle circle; // 所在的圈子
        public UserInfo author;
        public PiaoXin current; // 当前页的飘
        public PiaoXin parent;
        public PiaoXin[] children;
        public Integer relation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detail.current == null) {
            return;
        }
    }

    /**
     * Only a player that is still playing is stopped here; a clip that already finished has
     * released its player and left the field null.
     */
    protected void onDestroy() {
        super.onDestroy();
        // 如果没有播放完将其停止
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopPlay();
        }
    }

    /**
     * Decides how the message arrives. With a currentPID extra the message is fetched and the page
     * fills when the reply reaches onRefresh; otherwise a serialized message from the extras is
     * shown at once and refreshUI starts the follow-up requests. With neither, the page stays
     * empty.
     */
    private void initData() {
        // iv_pic加载图片回调函数
        callbackThumbnail = new AsyncTaskFactory.IResultCallback() {
            @Override
            public void resultCallback(AsyncTaskFactory.AsyncResult result) {
                // Shows the picture when bytes arrived; a null buffer means the load failed and a
                // toast reports it.
                if (result._byteBuffer != null) {
                    piaotu.setVisibility(View.VISIBLE);
                    piaotu.setImageBitmap(result._byteBuffer);
                } else {
                    Toast.makeText(UI_PridavanDetail.this,
                            R.string.get_pic_filal_ioexp, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(NEW_BROADCAST);
        dialogUtil = new DialogUtil();
        // The dialog has to exist before showProgressDialog is called just below and by later
        // clicks.
        dialogUtil.createProgressDialog(this);
        currentPID = getIntent().getLongExtra("currentPID", -1);
        if (currentPID != -1) {
            dialogUtil.showProgressDialog();
            // The fetched message comes back to onRefresh, where its pid is matched against
            // currentPID.
            HttpClient client = new HttpClient(GlobalField.END_POINT);
            PiaoaoApplication.getInstance().ls.getOnePiaoXin(currentPID, this,
                    client);
        } else {
            if (getIntent().getExtras() != null) {
                currentPiao = (PiaoXin) getIntent().getExtras().get(
                        "currentPiaoxin");
                if (currentPiao != null) {
                    // currentPID is taken from the passed message so later fetch replies can be
                    // matched against it.
                    currentPID = currentPiao.pid;
                    detail.current = currentPiao;
                    fillCurrentPiao();
                    refreshUI();
                }
            }
        }

        // 头像加载图片回调函数
        callbackAuthorHead = new AsyncTaskFactory.IResultCallback() {
            @Override
            public void resultCallback(AsyncTaskFactory.AsyncResult result) {
                // Sets the avatar bitmap only when bytes arrived; a failed load leaves whatever
                // image the view already shows.
                if (result._byteBuffer != null) {
                    userHead.setImageBitmap(result._byteBuffer);
                }
            }
        };
    }

    /**
     * Reapplies every themed background, icon and text color of this page from the given
     * Resources, so the same layout can be redrawn under another resource set.
     */
    protected void refreshUI(Resources resources) {
        findViewById(R.id.layout_main).setBackgroundDrawable(
                resources.getDrawable(R.drawable.home_background));
        findViewById(R.id.layout_title).setBackgroundDrawable(
                resources.getDrawable(R.drawable.global_bg));
        ((TextView) findViewById(R.id.tv_title)).setTextColor(resources
                .getColor(R.color.title_color));
        btnBack.setImageDrawable(resources
                .getDrawable(R.drawable.btn_back_selector));
        btnHome.setImageDrawable(resources
                .getDrawable(R.drawable.btn_home_selector));
        layoutParent.setBackgroundDrawable(resources
                .getDrawable(R.drawable.layout_parent_bg_selector));
        ((ImageView) layoutHead.findViewById(R.id.iv_parent_tag))
                .setImageDrawable(resources
                        .getDrawable(R.drawable.parent_piao_tag));
        layoutHead.findViewById(R.id.layout_piao_content).setBackgroundDrawable(
                resources.getDrawable(R.drawable.pridavan_detail_bg));
        ((ImageView) layoutHead.findViewById(R.id.iv_head_bg))
                .setImageDrawable(resources
                        .getDrawable(R.drawable.user_head_bg));
        findViewById(R.id.layout_operation_panel).setBackgroundDrawable(
                resources.getDrawable(R.drawable.operation_panel_bg));
        btnForward.setCompoundDrawablesWithIntrinsicBounds(null, resources
                .getDrawable(R.drawable.btn_forward_selector), null, null);
        btnFav.setCompoundDrawablesWithIntrinsicBounds(null, resources
                .getDrawable(R.drawable.btn_fav_selector), null, null);
        btnReply.setCompoundDrawablesWithIntrinsicBounds(null, resources
                .getDrawable(R.drawable.btn_reply_selector), null, null);
        btnDislike.setCompoundDrawablesWithIntrinsicBounds(null, resources
                .getDrawable(R.drawable.btn_dislike_selector), null, null);
        btnLocation.setCompoundDrawablesWithIntrinsicBounds(null, resources
                .getDrawable(R.drawable.btn_location_selector), null, null);
        btnForward.setTextColor(resources
                .getColor(R.color.pridavan_detail_bottom_text_color));
        btnFav.setTextColor(resources
                .getColor(R.color.pridavan_detail_bottom_text_color));
        btnReply.setTextColor(resources
                .getColor(R.color.pridavan_detail_bottom_text_color));
        btnDislike.setTextColor(resources
                .getColor(R.color.pridavan_detail_bottom_text_color));
        btnLocation.setTextColor(resources
                .getColor(R.color.pridavan_detail_bottom_text_color));
    }

    /*私有方法，刷新UI*/
    private void refreshUI() {
        // Starts the follow-up requests for the shown message: its parent when it has one, its
        // first reply page with the current cursor of size 30, and the author's profile. A parent
        // id of null or -1 means no parent, so the parent block is hidden. All replies arrive in
        // onRefresh.
        Long ppid = currentPiao.getParentPID();
        if (ppid != null && ppid != -1) {
            layoutParent.setVisibility(View.VISIBLE);
            HttpClient client = new HttpClient(GlobalField.END_POINT);
            PiaoaoApplication.getInstance().ls.getOnePiaoXin(ppid, this, client);
        } else {
            layoutParent.setVisibility(View.GONE);
        }
        HttpClient client = new HttpClient(GlobalField.END_POINT);
        PiaoaoApplication.getInstance().ls.getChildrenPiao(currentPiao.getPid(), timeStamp,
                currentPage, 30, this, client);
        // 加载作者信息
        PiaoaoApplication.getInstance().ls.getUserInfo(currentPiao.authorUID, this, client);
        
    }

    /**微博推荐选择对话框*/
    private void createWeiboDialog() {
        // Built once in initView and shown after a successful binding returns from WebActivity.
        // Both buttons request SNS tokens with the saved piaoaoToken; OK sends the chosen action
        // bits and Cancel sends 0. Both items start checked, matching the initial snsAction values
        // 1 and 2.
        weiboRecommendDialog = new AlertDialog.Builder(this).setIcon(
                android.R.drawable.ic_menu_more).setTitle("您已成功登录飘飘")
                .setMultiChoiceItems(R.array.weibo_recommend_items3,
                        new boolean[] { true, true },
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton, boolean isChecked) {
                                // Example: unchecking the first item sets slot 0 to 0, so OK then
                                // sends 0 | 2 = 2.
                                if (whichButton == 0) {
                                    snsAction[0] = isChecked ? 1
                                            : 0;
                                }
                                if (whichButton == 1) {
                                    snsAction[1] = isChecked ? 2
                                            : 0;
                                }
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialogUtil.showProgressDialog();
                                GlobalField.clientEnv
                                        .setSnsAction(snsAction[0]
                                                | snsAction[1]);
                                HttpClient client = new HttpClient(GlobalField.END_POINT);
                                PiaoaoApplication.getInstance().ls
                                        .getPiaoaoSnsTokens(piaoaoToken,
                                                GlobalField.clientEnv, UI_PridavanDetail.this, client);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialogUtil.showProgressDialog();
                                GlobalField.clientEnv.setSnsAction(0);
                                HttpClient client = new HttpClient(GlobalField.END_POINT);
                                PiaoaoApplication.getInstance().ls.getPiaoaoSnsTokens(
                                        piaoaoToken, GlobalField.clientEnv, UI_PridavanDetail.this, client);
                            }
                        }).create();
    }

    /**
     * Looks up all views and wires listeners. The header layout is inflated on its own and added
     * as the list header, so its views are found through layoutHead rather than the activity; the
     * more button lives in the list footer. It must run before initData, which writes into these
     * views.
     */
    private void initView() {
        createWeiboDialog();
        // When a reply thumbnail finishes loading, the whole list is redrawn so the adapter can
        // show it.
        callback = new AsyncTaskFactory.IResultCallback() {
            @Override
            public void resultCallback(AsyncTaskFactory.AsyncResult result) {
                if (mAnswerListAdapter != null
                        && result._byteBuffer != null)
                    // 刷新图片显示
                    mAnswerListAdapter.notifyDataSetChanged();
            }
        };
        layoutHead = (LinearLayout) View.inflate(this,
                R.layout.piao_msg_detail_head, null);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnForward = (TextView) findViewById(R.id.btn_forward);
        btnFav = (TextView) findViewById(R.id.btn_fav);
        btnReply = (TextView) findViewById(R.id.btn_reply);
        btnDislike = (TextView) findViewById(R.id.btn_dislike);
        btnHome = (ImageView) findViewById(R.id.btn_home);
        userHead = (AsyncImageView) layoutHead.findViewById(R.id.iv_head);
        btnHistory = (TextView) layoutHead.findViewById(R.id.btn_talk_history);
        btnHistory.setOnClickListener(this);
        layoutParent = (LinearLayout) layoutHead
                .findViewById(R.id.layout_parent);
        tvParent = (TextView) layoutHead.findViewById(R.id.tv_parent_content);
        tvNickName = (TextView) layoutHead.findViewById(R.id.tv_nick_name);
        tvCircleName = (TextView) layoutHead.findViewById(R.id.tv_circle_name);
        tvLocationDis = (TextView) layoutHead.findViewById(R.id.tv_location);
        btnLocation = (TextView) findViewById(R.id.btn_location);
        tvContent = (TextView) layoutHead.findViewById(R.id.tv_content);
        replyNum = (TextView) layoutHead.findViewById(R.id.tv_reply_num);
        tvScore = (TextView) layoutHead.findViewById(R.id.tv_score);
        tvPublishTime = (TextView) layoutHead.findViewById(R.id.tv_publish_time);
        piaotu = (AsyncImageView) layoutHead.findViewById(R.id.iv_pic);
        mListView = (ListView) findViewById(R.id.list);
        layoutMore = (RelativeLayout) View.inflate(
                PiaoaoApplication.globalContext, R.layout.list_item_more, null);
        btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);
        mListView.addHeaderView(layoutHead);
        mListView.addFooterView(layoutMore);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setSelector(R.color.touming);
        mAnswerListAdapter = new PridaVanListAdapter(this);
        // 这句是用来表示要不要去创建更多按钮，以及listitem按下去的时候的颜色
        mAnswerListAdapter.blChildrenPiaoList = true;
        mAnswerListAdapter.setThumbnailCallback(callback);
        // 设置适配器，这个适配器是用来在UI线程里更新PiaoMsgList
        mListView.setAdapter(mAnswerListAdapter);
        // The adapter also serves as the list's item click and scroll listener.
        mListView.setOnItemClickListener(mAnswerListAdapter);
        mListView.setOnScrollListener(mAnswerListAdapter);
        progress = (MyProgress) layoutHead.findViewById(R.id.progress);
        progress.setBitmapRes(R.drawable.voice_tag);
        progress.setSecondText("点击播放");
        // Toggles playback: an existing player means a clip is playing or preparing, so it is
        // stopped; otherwise the clip is loaded and the label switches to the playing state right
        // away, before playback actually begins.
        progress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    stopPlay();
                } else {
                    dialogUtil.showProgressDialog();
                    playRecord();
                    // 将进度条文字和颜色切换为播放中的状态
                    progress.setSecondTextColr(Color.rgb(38, 127, 157));
                    progress.setFirstText(null);
                    progress.setSecondText("播放中，点击停止");
                }
            }

        });
        btnBack.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnFav.setOnClickListener(this);
        btnReply.setOnClickListener(this);
        btnDislike.setOnClickListener(this);
        userHead.setOnClickListener(this);
        layoutParent.setOnClickListener(this);
        tvNickName.setOnClickListener(this);
        tvCircleName.setOnClickListener(this);
        piaotu.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
    }

    /**
     * Routes every clickable view of the page and its header. Buttons that start a server request
     * show the progress dialog or are disabled here, and the matching branch in onRefresh or
     * onException closes the dialog or re-enables them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_home:
            Intent intent1 = new Intent(this, UI_TopFrame.class);
            // Returns to an existing top frame instead of stacking a new one, opening the tab that
            // was current.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent1.putExtra("Index", GlobalField.currentTabIndex);
            startActivity(intent1);
            break;
        case R.id.tv_circle_name:
            Intent intent =  new Intent(this, UI_CircleDetail.class);
            intent.putExtra("circlename", detail.current.circle);
            startActivity(intent);
            break;
        case R.id.btn_more:
            getMoreChildren();
            break;
        case R.id.btn_reply:
            Intent intent3 = new Intent(this, UI_Reply.class);
            Bundle extra = new Bundle();
            extra.putSerializable("PiaoXin", currentPiao);
            intent3.putExtras(extra);
            // Request code 24 makes onActivityResult raise the reply count and reload the replies
            // when a reply was posted.
            startActivityForResult(intent3, 24);
            break;
        case R.id.iv_pic:
            photoPreview();
            break;
        case R.id.btn_forward:
            MobclickAgent.onEvent(this, "分享");
            showShareLayout();
            break;
        case R.id.btn_fav:
            // Stays disabled until the relation reply or its failure re-enables it, so repeated
            // taps send a single request.
            btnFav.setClickable(false);
            dialogUtil.showProgressDialog();
            MobclickAgent.onEvent(this, "收藏");
            HttpClient client = new HttpClient(GlobalField.END_POINT);
            PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(
                    currentPiao.pid, 3, this, client);
            break;
        case R.id.btn_dislike:
            MobclickAgent.onEvent(this, "屏蔽");
            addDislike();
            break;
        case R.id.btn_location: 
            // point is set in fillCurrentPiao, so this branch relies on the message having been
            // filled; mapType is passed only when the message has one.
            Intent intent4 = new Intent(this, MapPiaoXinPositionActivity.class);
            intent4.putExtra("latitudeE6", point.latitudeE6);
            intent4.putExtra("longitudeE6", point.longitudeE6);
            if (currentPiao.mapType != null) {
                intent4.putExtra("mapType", currentPiao.mapType);
            }
            startActivity(intent4);
            break;           
        case R.id.layout_parent:
            // Opens another instance of this page for the parent, passing it serialized so that
            // page shows it without fetching it first.
            Intent pIntent = new Intent(this, UI_PridavanDetail.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("currentPiaoxin", detail.parent);
            pIntent.putExtras(bundle);
            startActivity(pIntent);
            break;
        case R.id.tv_nick_name:
        case R.id.iv_head:
            Intent userIntent = new Intent(this, UI_UserHomePage.class);
            userIntent.putExtra("USER_ID", currentPiao.authorUID);
            startActivity(userIntent);
            break;
        case R.id.btn_talk_history:
            Intent historyIntent = new Intent(this, UI_MutiLayerPiao.class);
            Bundle historyBundle = new Bundle();
            historyBundle.putSerializable("currentPiaoxin", detail.current);
            historyIntent.putExtras(historyBundle);
            startActivity(historyIntent);
            break;
        case R.id.btn_voice:
            playRecord();
            break;
        default:
            break;
        }
    }

    /**
     * Opens the full-size image. Off Wi-Fi with bandwidthMode 1 the user confirms first; in every
     * other case the preview opens directly with the big image URL.
     */
    private void photoPreview() {
        if (!Utils.connectWifi()) {
            if (PiaoaoApplication.personalSetting.bandwidthMode == 1) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.view_big_photo_alert)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        intent.setClass(
                                                UI_PridavanDetail.this,
                                                UI_PiaotuPreview.class);
                                        bundle.putString("Url",
                                                detail.current.getBigImageUrl());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }).create().show();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(this, UI_PiaotuPreview.class);
                bundle.putString("Url", detail.current.getBigImageUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(this, UI_PiaotuPreview.class);
            bundle.putString("Url", detail.current.getBigImageUrl());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /*不喜欢的飘*/
    private void addDislike() {
        // The author of the message, the author of its parent or the circle manager may remove it
        // after confirming, which sends relation -1; anyone else gets the report dialog. Missing
        // parent or circle data leaves those ids at -1.
        if(detail.current!=null){
            Long uid = detail.current.authorUID;//飘信发送者ID
            Long fatherUid = -1L;
            Long circleManagerId = -1L; 
            if(detail.parent!=null && detail.parent.authorUID!=null){
                fatherUid = detail.parent.authorUID;//父飘发送者ID
            }
            if(detail.circle != null && detail.circle.managerID != null){
                circleManagerId = detail.circle.managerID;//圈主ID
            }
            if(uid.equals(PiaoaoApplication.getInstance().getMyUid()) ||
                    fatherUid.equals(PiaoaoApplication.getInstance().getMyUid())||
                    (circleManagerId.equals(PiaoaoApplication.getInstance().getMyUid()))){
                new AlertDialog.Builder(this)
                                .setTitle(R.string.warmly_notify)
                                .setMessage(R.string.sure_to_pickoff)
                                .setPositiveButton(getResources().getString(R.string.ok), 
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int whichButton) {
                                                dialogUtil.showProgressDialog();
                                                HttpClient client = new HttpClient(GlobalField.END_POINT);
                                                PiaoaoApplication.getInstance().ls
                                                        .changeUserPiaoRelation(
                                                                detail.current.pid,
                                                                -1, UI_PridavanDetail.this, client);
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                btnDislike.setClickable(true);
                                            }
                                        }).create().show();
            } else { 
                // ReportView answers through callback(int).
                ReportView view = new ReportView(this);
                view.setCallback(this);
                dialogUtil.create(this, view);
                dialogUtil.showDialog();
            }   
        }
    }

    /*显示分享布局*/
    private void showShareLayout() {
        // Item 0 sends relation 4, item 1 opens the SMS app with the text content plus a suffix,
        // and item 2 shares through the SNS bound under code 5, or first offers to bind it.
        // Relation results come back in onRefresh under id 28 with the same relation code.
        new AlertDialog.Builder(this).setTitle(R.string.shared).setItems(
                R.array.share_items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            HttpClient client = new HttpClient(GlobalField.END_POINT);
                            PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(
                                    detail.current.pid,
                                    4
                                            , UI_PridavanDetail.this, client);
                            break;
                        case 1:
                            if(currentPiao!=null&&currentPiao.content!=null){
                                Uri smsToUri = Uri.parse("smsto:");
                                Intent mIntent = new Intent(
                                        android.content.Intent.ACTION_SENDTO, smsToUri);
                                StringBuilder builder = new StringBuilder(currentPiao.retrieveTextContent());
                                builder.append("-来自飘信：3g.sample.example");
                                mIntent.putExtra("sms_body", builder.toString());
                                startActivity(mIntent);
                            }
                            break;
                        case 2:
                            if (PiaoaoPreferenceManager.getInstance().hasBindSns(
                                    5)) {
                                if(currentPiao!=null&&currentPiao.content!=null){
                                    dialogUtil.showProgressDialog();
                                    HttpClient client0 = new HttpClient(GlobalField.END_POINT);
                                    PiaoaoApplication.getInstance().ls
                                            .changeUserPiaoRelation(
                                                    currentPiao.pid,
                                                    5,
                                                    UI_PridavanDetail.this, client0);
                                }
                                // Leaves the switch, so the binding prompt below is reached only
                                // when no binding exists.
                                break;
                            }
                            new AlertDialog.Builder(UI_PridavanDetail.this)
                                    .setIcon(
                                            android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.warmly_notify)
                                    .setMessage("您还没有绑定新浪微博，前去绑定？")
                                    .setPositiveButton(
                                            R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialogUtil
                                                            .showProgressDialog();
                                                    HttpClient client = new HttpClient(GlobalField.END_POINT);
                                                    // The reply reaches onRefresh as an OAuthReqInfo,
                                                    // which opens the authorize page in WebActivity
                                                    // under request code 25.
                                                    PiaoaoApplication.getInstance().ls
                                                            .getOAuthReqInfo(
                                                                    GlobalField.sessionID,
                                                                    5,
                                                                    GlobalField.clientEnv, UI_PridavanDetail.this, client);

                                                }
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            }).create().show();
                            break;
                        default:
                            break;
                        }
                    }
                }).create().show();

    }

    /*获取更多评论*/
    private void getMoreChildren() {
        // Asks for the page after currentPage with the stored timeStamp. Example: once page 0 is
        // shown, this requests page 1. The more button stays disabled until the reply or its
        // failure re-enables it.
        if (detail.current != null) {
            btnMore.setClickable(false);
            dialogUtil.showProgressDialog();
            HttpClient client = new HttpClient(GlobalField.END_POINT);
            PiaoaoApplication.getInstance().ls.getChildrenPiao(detail.current.pid, timeStamp,
                    currentPage + 1, 30, this, client);
        }
    }

    /**
     * Shared handler for transport and RPC failures, switching on the task id as onRefresh does.
     * For relation changes the button that sent the request is re-enabled and a matching message
     * shown. A failure under id 21 closes the page, since there is then no message to show.
     */
    private void postInvokeException(LogicHttpTask invocation) {
        switch (invocation.id) {
        case 21:
            dialogUtil.closeProgressDialog();
            Toast.makeText(this,
                    getResources().getString(R.string.get_one_piaoxin_failed),
                    Toast.LENGTH_SHORT).show();
            finish();
            break;
        case 22:
            dialogUtil.closeProgressDialog();
            btnMore.setClickable(true);
            Toast.makeText(
                    this,
                    getResources().getString(R.string.get_children_piao_failed),
                    Toast.LENGTH_SHORT).show();
            break;
        case 28:
            dialogUtil.closeProgressDialog();
            // params[2] is the relation code passed to changeUserPiaoRelation, for example 3 from
            // the favorite button.
            switch ((Integer) invocation.params[2]) {
            case -1:
                btnDislike.setClickable(true);
                Toast.makeText(
                        this,
                        getResources().getString(R.string.pick_off_piao_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                btnDislike.setClickable(true);
                Toast.makeText(
                        this,
                        getResources().getString(R.string.moveToDislikeFailed),
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                btnFav.setClickable(true);
                Toast.makeText(
                        this,
                        getResources()
                                .getString(R.string.addToFavorFailed),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this,
                        getResources().getString(R.string.share_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        case 126:
            dialogUtil.closeProgressDialog();
            break;
        // Id 130 goes on to the share even on failure, the same as on success.
        case 130:
            snsShare();
        }
    }

    @Override
    public void onException(LogicHttpTask invocation, JSONRpcException e) {
        postInvokeException(invocation);
    }

    @Override
    public void onException(LogicHttpTask invocation, Throwable e) {
        postInvokeException(invocation);
    }

    /**
     * Server-reported errors show their code through ErrorHandler. Unlike postInvokeException, a
     * failure under id 21 does not close the page here, and id 51 still opens the map at the
     * message position, only without the circle outline.
     */
    @Override
    public void onException(final LogicHttpTask invocation,
            final PiaoException e) {
        switch (invocation.id) {
        case 21:
            dialogUtil.closeProgressDialog();
            ErrorHandler.show(
                    getResources().getString(R.string.get_one_piaoxin_failed),
                    e.getCode());
            break;
        case 22:
            dialogUtil.closeProgressDialog();
            btnMore.setClickable(true);
            ErrorHandler.show(
                    getResources()
                            .getString(R.string.get_children_piao_failed),
                    e.getCode());
            break;
        case 28:
            dialogUtil.closeProgressDialog();
            switch ((Integer) invocation.params[2]) {
            case -1:
                btnDislike.setClickable(true);
                ErrorHandler.show(
                        getResources().getString(R.string.pick_off_piao_fail),
                        e.getCode());
                break;
            case 2:
                btnDislike.setClickable(true);
                ErrorHandler.show(getResources().getString(
                        R.string.moveToDislikeFailed), e.getCode());
                break;
            case 3:
                btnFav.setClickable(true);
                ErrorHandler.show(getResources().getString(
                        R.string.addToFavorFailed), e.getCode());
                break;
            case 5:
                ErrorHandler.show(
                        getResources().getString(R.string.share_fail),
                        e.getCode());
                break;
            }
            break;
        case 51:
            Intent intent1 = new Intent(this, MapPiaoXinPositionActivity.class);
            intent1.putExtra("latitudeE6", point.latitudeE6);
            intent1.putExtra("longitudeE6", point.longitudeE6);
            startActivity(intent1);
            break;
        case 111:
            Toast.makeText(this, R.string.submit_fail, Toast.LENGTH_SHORT).show();
            break;
        case 126:
            dialogUtil.closeProgressDialog();
            break;
        case 130:
            snsShare();
            break;
        }
    }

    /**
     * Shares the shown message by sending relation 5; the outcome arrives under id 28.
     */
    private void snsShare() {
        HttpClient client = new HttpClient(GlobalField.END_POINT);
        PiaoaoApplication.getInstance().ls.changeUserPiaoRelation(
                detail.current.pid,
                5,
                this, client);
    }
    
    /**
     * Applies each successful reply, chosen by task id. Id 21 serves both the shown message and
     * its parent, told apart by comparing the fetched pid with currentPID.
     */
    @Override
    public void onRefresh(LogicHttpTask invocation, Object retval) {
        switch (invocation.id) {
        case 2:
            detail.author = (UserInfo) retval;
            fillCurrentAuthor();
            break;
        case 21:
            PiaoXin piao = (PiaoXin) retval;
            // Example: with currentPID 100, a reply with pid 100 fills the page and starts the
            // follow-up fetches, while one with pid 42 is stored and shown as the parent.
            if (currentPID == piao.pid) {
                currentPiao = piao;
                if (currentPiao != null) {
                    detail.current = currentPiao;
                    fillCurrentPiao();
                    refreshUI();
                }
            } else {
                detail.parent = piao;
                // 解析Json的UI界面填充
                fillParentPiao();
            }
            break;
        case 22:
            dialogUtil.closeProgressDialog();
            btnMore.setClickable(true);
            PiaoXinPage page = (PiaoXinPage) retval;
            // The footer is removed first because fillChildrenPiao adds it back; it is removed
            // again below when fewer than 30 items came, so the more button disappears after the
            // last page. Example: 30 items keep it, 12 items hide it, and a null page leaves it
            // off.
            mListView.removeFooterView(layoutMore);
            if (page != null) {
                detail.children = page.items;
                // 解析Json的UI界面填充
                fillChildrenPiao();
                // The cursor moves only on a non-null page, so a null page leaves the next request
                // unchanged.
                currentPage = page.currentPage;
                timeStamp = page.timeStamp;
            }
            // 如果返回的array长度不够说明没有更多的请求了
            if (page != null && page.items.length < 30)
                mListView.removeFooterView(layoutMore);
            break;
        case 28:
            /*飘信 主页面, 飘信详情页，飘信回复页动作中收藏、不喜欢*/
            dialogUtil.closeProgressDialog();
            // params[1] is the message id and params[2] the relation code. Relations -1 and 2 both
            // hand that id back to the caller with RESULT_OK and close the page; 3, 4 and 5 only
            // show a message.
            Long pid = (Long) invocation.params[1];
            switch ((Integer) invocation.params[2]) {
            case -1:
                btnDislike.setClickable(true);
                Toast.makeText(getBaseContext(),
                        R.string.pick_off_piao_success, Toast.LENGTH_SHORT)
                        .show();
                Intent i = new Intent();
                i.putExtra("PID", pid);
                setResult(RESULT_OK, i);
                finish();
                break;
            case 2:
                btnDislike.setClickable(true);
                Toast.makeText(getBaseContext(), R.string.moveToDislike,
                        Toast.LENGTH_SHORT).show();
                Intent j = new Intent();
                j.putExtra("PID", pid);
                setResult(RESULT_OK, j);
                finish();
                break;
            case 3:
                btnFav.setClickable(true);
                Toast.makeText(getBaseContext(), R.string.addToFavor,
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, R.string.recommend_ok, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this,
                        R.string.share_success, Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        case 51:
            // Opens the map at the message; when the circle has both an outer rectangle and a
            // center, their bounds are passed and shouldShowCircle is true so the map can draw the
            // circle.
            GetCircleInfoResult getCircleInfoResult = (GetCircleInfoResult) retval;
            Rectangle mOutRect = getCircleInfoResult.getPiaoCircle().getOutRect();
            Point mCenter = getCircleInfoResult.getPiaoCircle().getCenter();
            Intent intent2 = new Intent(this, MapPiaoXinPositionActivity.class);
            intent2.putExtra("latitudeE6", point.latitudeE6);
            intent2.putExtra("longitudeE6", point.longitudeE6);
            if (mOutRect != null && mCenter != null) {
                intent2.putExtra("minLatitudeE6", mOutRect.minLatitudeE6);
                intent2.putExtra("minLongitudeE6", mOutRect.minLongitudeE6);
                intent2.putExtra("maxLatitudeE6", mOutRect.maxLatitudeE6);
                intent2.putExtra("maxLongitudeE6", mOutRect.maxLongitudeE6);
                intent2.putExtra("circleCenterLatitudeE6", mCenter.latitudeE6);
                intent2.putExtra("circleCenterLongitudeE6", mCenter.longitudeE6);
                intent2.putExtra("shouldShowCircle", true);
            } else {
                intent2.putExtra("shouldShowCircle", false);
            }
            startActivity(intent2);
            break;
        case 111:
            /*飘信回复页提交第一条飘信*/
            Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
            Long pidTemp = (Long) invocation.params[1];
            Intent k = new Intent();
            k.putExtra("PID", pidTemp);
            setResult(RESULT_OK, k);
            finish();
            break;
        case 126:
            dialogUtil.closeProgressDialog();
            // The token is kept for getPiaoaoSnsTokens, and request code 25 brings the binding
            // result back to onActivityResult.
            OAuthReqInfo info = (OAuthReqInfo) retval;
            piaoaoToken = info.piaoaoToken;
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", info.authorizeUrl);
            intent.putExtra("flag", false);
            startActivityForResult(intent, 25);
            break;
        case 130:
            snsShare();
            break;
        }
    }

    /*填充当前作者用于UI上的显示*/
    private void fillCurrentAuthor() {
        // Gives the adapter the author's uid as a string and loads the avatar through an ImageBean
        // built from the profile's avatar URL.
        if (detail.author != null) {
            mAnswerListAdapter.authorUid = detail.author.uid.toString();
            userHead.setUrl(new ImageBean(ImageType.USER_HEAD,
                    detail.author.uid, detail.author.userInfoSimple.avatarURL, true));
        }
    }

    /*填充评论用于UI上的显示*/
    private void fillChildrenPiao() {
        // Appends the latest reply page to mPridaVanList, skipping items already present, or
        // replaces the list when blRefresh was set after posting a reply. Example: a page
        // repeating two earlier items adds only the new ones. The footer is re-added each time,
        // and onRefresh removes it again for a short page.
        if (blRefresh) {
            blRefresh = !blRefresh;
            mPridaVanList.clear();
        }
        for (PiaoXin piaoxin : detail.children) {
            if (!mPridaVanList.contains(piaoxin)) {// 过滤数据重复显示
                mPridaVanList.add(piaoxin);
            }
        }
        mAnswerListAdapter.setData(mPridaVanList);
        mAnswerListAdapter.notifyDataSetChanged();
        mListView.addFooterView(layoutMore);
    }

    /*填充报文用于UI上的显示*/
    private void fillCurrentPiao() {
        // Writes the shown message into the header: author, location text, voice control, time,
        // count, circle, content, picture and the layer label from its score.
        tvNickName.setText(detail.current.authorNickName);
        point = detail.current.getPosition();
        Point myLocation = PiaoaoApplication.getInstance().getPosition();
        if (myLocation == null) {
            myLocation = PiaoaoApplication.myPosition;
        }
        // Distance from the user's position, taken from the application or, when that is null,
        // from its stored myPosition.
        int distance = Geo.GetDistance(myLocation, point);
        // A stored place name is reused only when it was resolved under the same locale string the
        // device uses now. Otherwise the distance text is shown and pointToPositionTask resolves a
        // name in the background, which mHandler writes over the distance when it arrives.
        if (detail.current.posText != null
                && detail.current.posText.trim().length() > 0
                && getResources().getConfiguration().locale.toString().equals(
                        detail.current.locale)) {
            tvLocationDis.setText(getResources().getString(
                    R.string.publish_location, currentPiao.posText));
        } else {
            String address = "";
            ExecutorCenter.execute(pointToPositionTask);
            if (address.equals("")) {
                // Integer division drops the remainder, so a distance of 2500 shows as 2 followed
                // by the kilometers label.
                address = getResources()
                        .getString(R.string.distance_for_news)
                        + distance / 1000
                        + " "
                        + getResources()
                                .getString(R.string.kilometers);
            }
            tvLocationDis.setText(getResources().getString(
                    R.string.publish_location, address));
        }
        if (detail.current.hasAudio != null && detail.current.hasAudio) { // 若存在音频文件则显示播放和进度条按钮
            progress.setVisibility(View.VISIBLE);
            progress.setFirstText(detail.current.audioInfo);
            progress.setProgress(0);
        } else {
            progress.setVisibility(View.GONE);
        }
        // Shows month-day and hour:minute, without a year.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        String strTime = formatter.format(new Date(detail.current
                .getPublishDate()));
        tvPublishTime.setText(strTime);
        // The count shown is the score field, and a null score shows 0.
        if (detail.current.score == null) {
            replyNum.setText("0");
        } else {
            replyNum.setText(detail.current.score + "");
        }
        if (detail.current.circle != null && !detail.current.circle.equals("")) {
            tvCircleName.setText(detail.current.circle);
            tvCircleName.setVisibility(View.VISIBLE);
        } else {
            tvCircleName.setVisibility(View.GONE);
        }
        String contentString = detail.current.retrieveTextContent();
        tvContent.setText(Utils.parsePiaoxinContent(contentString));
        tvContent.setAutoLinkMask(Linkify.WEB_URLS);
        boolean blContainImage = detail.current.containsImage();
        // The picture is hidden when hasPickoff reports true, even if the message has an image.
        if (blContainImage && !detail.current.hasPickoff()) {
            mAnswerListAdapter.thumbnail = detail.current.retrieveThumbImageUrl();
            piaotu.setVisibility(View.VISIBLE);
            piaotu.setUrl(new ImageBean(ImageType.PHOTO_ON_PIAO_DETAIL, detail.current.pid, detail.current.retrieveThumbImageUrl(), true));
        } else {
            piaotu.setVisibility(View.GONE);
        }
        String positionDisc;
        // The score maps to a layer name: below -20 is buried, -20 to 19 horizon, 20 to 49
        // troposphere, 50 to 99 stratosphere, 100 to 499 mesosphere, 500 to 1999 exosphere, and
        // 2000 or more deep space. For example, 75 gives stratosphere. A null score counts as 0.
        int score = currentPiao.getScore() == null ? 0 : currentPiao.getScore();
        if (score < -20) {
            positionDisc = getResources().getString(
                    R.string.buried);
        } else if (score < 20) {
            positionDisc = getResources().getString(
                    R.string.horizon);
        } else if (score < 50) {
            positionDisc = getResources().getString(
                    R.string.troposphere);
        } else if (score < 100) {
            positionDisc = getResources().getString(
                    R.string.stratosphere);
        } else if (score < 500) {
            positionDisc = getResources().getString(
                    R.string.mesosphere);
        } else if (score < 2000) {
            positionDisc = getResources().getString(
                    R.string.exosphere);
        } else {
            positionDisc = getResources().getString(
                    R.string.deepSpace);
        }
        tvScore.setText(positionDisc);

    }

    /**
     * Handles three request codes. 24 is a posted reply: the count rises by one, a null score
     * counting as 0, and the first reply page is reloaded with a null cursor, replacing the list
     * through blRefresh. 0 with a PID removes that reply from the list and lowers the count. 25 is
     * the binding page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 24) {
            blRefresh = true;
            // 增加一个回复
            if (detail.current != null) {
                // 回复数目自增1
                detail.current.score = (detail.current.score == null ? 0 : detail.current.score) + 1;
                replyNum.setText(detail.current.score + "");
                HttpClient client = new HttpClient(GlobalField.END_POINT);
                PiaoaoApplication.getInstance().ls.getChildrenPiao(detail.current.pid,
                        null, 0, 30, this, client);
            }
        }
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (detail.current != null) {
                // 回复数目自减1
                detail.current.score = (detail.current.score == null ? 0 : detail.current.score) - 1;
                replyNum.setText(detail.current.score + "");
            }
            Iterator<PiaoXin> it = mPridaVanList.iterator();
            // Only the first reply with the returned id is removed.
            Long pid = data.getLongExtra("PID", -1);
            while (it.hasNext()) {
                PiaoXin onePiao = it.next();
                if (onePiao.getPid().equals(pid)) {
                    it.remove();
                    break;
                }
            }
            mAnswerListAdapter.setData(mPridaVanList);
            mAnswerListAdapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_OK && requestCode == 25) {
            String responseCode = data.getStringExtra("response");
            // Response -916 shows an already-bound message and 200 opens the weibo dialog built in
            // initView; other responses do nothing.
            if ("-916".equals(responseCode)) {
                Toast.makeText(this, "绑定微博失败，此帐号已经绑定", Toast.LENGTH_SHORT).show();
            } else if ("200".equals(responseCode)) {
                weiboRecommendDialog.show();
            }
        }
    }

    /*填充父飘*/
    private void fillParentPiao() {
        // The parent text and the history button are shown only together, once a parent has been
        // fetched.
        if (detail.parent == null) {
            layoutParent.setVisibility(View.GONE);
            btnHistory.setVisibility(View.GONE);
        } else {
            layoutParent.setVisibility(View.VISIBLE);
            btnHistory.setVisibility(View.VISIBLE);
            tvParent.setText(Utils.parsePiaoxinContent(detail.parent
                    .retrieveTextContent()));
        }
    }

    /**
     * 举报的回调函数
     */
    @Override
    public void callback(int type) {
        // The dialog closes first for every type. Cancel ends here, harassment opens a second view
        // for free text, and any other type is reported at once with empty content.
        dialogUtil.closeDialog();
        if (type == ReportView.TYPE_CANCEL) { // 取消
            return;
        }
        if (type == ReportView.TYPE_HARASS) {
            ReportSecView secView = new ReportSecView(this);
            secView.setCallback(this);
            dialogUtil.create(this, secView);
            dialogUtil.showDialog();
            return;
        }
        HttpClient client = new HttpClient(GlobalField.END_POINT);
        PiaoaoApplication.getInstance().ls.suspectPiaoMessage(currentPID,
                detail.current.authorUID, type, "", this, client);
    }

    /**
     * 举报骚扰的回调函数
     */
    @Override
    public void callback(String content, boolean isOk) {
        // Blank content keeps the dialog open with a prompt; non-blank content is reported as
        // harassment with that text, and cancelling just closes the dialog.
        if (isOk) {
            if (content != null && content.trim().length() > 0) {
                dialogUtil.closeDialog();
                HttpClient client = new HttpClient(GlobalField.END_POINT);
                PiaoaoApplication.getInstance().ls.suspectPiaoMessage(currentPID,
                        detail.current.authorUID,
                        ReportView.TYPE_HARASS, content, this, client);
            } else {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
            }
        } else {
            dialogUtil.closeDialog();
        }
    }

    /**
     * Polls the player every 100 ms and pushes a percentage from 0 to 100 to the progress control
     * on the UI thread; cancellation resets the control.
     */
    private class PlayMusicTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The loop runs until stopPlay() or initProgressState() sets mediaPlayer to null,
            // which is how playback ends this task. Those run on the UI thread, so each pass
            // reads the field once and stops when the player it read has been released.
            MediaPlayer player = mediaPlayer;
            while (player != null) {
                int progress;
                try {
                    // Example: 3000 ms into a 12000 ms clip gives 25. An IllegalStateException
                    // from a player released meanwhile ends the loop.
                    progress = (int) ((float) player.getCurrentPosition()
                            / (float) player.getDuration() * 100f);
                } catch (IllegalStateException e) {
                    break;
                }
                publishProgress(progress);
                // cancel(true) interrupts the sleep, which also ends the loop.
                try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                player = mediaPlayer;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so the view can be updated here.
            progress.setProgress(values[0]);
        }

        /**
         * Called on the UI thread after cancel, from stopPlay or the error listener; it restores
         * the same idle look as initProgressState.
         */
        @Override
        protected void onCancelled() {
            progress.setSecondTextColr(Color.rgb(52, 194, 240));
            progress.setFirstText(detail.current.audioInfo);
            progress.setSecondText("点击播放");
            progress.setProgress(0);
            progress.invalidate();
        }

    }

    /**
     * Runs on the executor thread, turning the message's micro-degree coordinates into degrees,
     * for example 39904200 becomes 39.9042, and asking GpsUtil for a place name. A non-empty name
     * is posted to mHandler as what 3; otherwise what 4 is sent, which mHandler ignores.
     */
    Runnable pointToPositionTask = new Runnable() {
        @Override
        public void run() {
            String[] urlAndLatLng = new String[3];
            urlAndLatLng[0] = AsyncTaskFactory.getGpsToLocationURL(currentPiao.position.latitudeE6 / 1000000.0,
                    currentPiao.position.longitudeE6 / 1000000.0);
            urlAndLatLng[1] = currentPiao.position.latitudeE6 / 1000000.0 + "";
            urlAndLatLng[2] = currentPiao.position.longitudeE6 / 1000000.0 + "";
            String posText = GpsUtil.gpsToLocation(urlAndLatLng);
            if (posText != null && !"".equals(posText)) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = posText;
                // arg1 and arg2 carry whole degrees only, because the cast truncates.
                msg.arg1 = (int) (currentPiao.position.latitudeE6 / 1E6);
                msg.arg2 = (int) (currentPiao.position.longitudeE6 / 1E6);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(4);
            }
        }
    };

    /**
     * Created with the activity on the UI thread, so messages from the background task are handled
     * there and may touch views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                // Storing posText with the current locale lets the next fillCurrentPiao reuse the
                // name instead of resolving it again.
                currentPiao.posText = (String) msg.obj;
                currentPiao.locale = getResources().getConfiguration().locale
                        .toString();
                tvLocationDis.setText(getResources().getString(
                        R.string.publish_location, currentPiao.posText));
                break;
            default:
                break;

            }
        }
    };

}
