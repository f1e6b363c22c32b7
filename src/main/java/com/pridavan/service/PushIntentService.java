/*
 * Runs background push polling and turns server notices into system notifications. Each incoming
 * intent cancels the shared timer kept in GlobalField and, unless operatorType is 2, schedules
 * PushTask with stored credentials. Replies come back to onRefresh keyed by task id. A SyncResult
 * with a notice either becomes a notification, or is held in result while a client report (task
 * 132) leads to a login, after which it is shown. handlerNotice maps the notice's jumpType to a
 * target screen, wraps it in JumpActivity and posts it under one fixed notification id.
 */
package com.pridavan.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.HttpTaskManager;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.database.DataStorer;
import com.pridavan.ui.ChatFriendActivity;
import com.pridavan.ui.JumpActivity;
import com.pridavan.ui.MessageActivity;
import com.pridavan.ui.UI_CircleDetail;
import com.pridavan.ui.UI_DetailInfoEdit;
import com.pridavan.ui.UI_MutiLayerPiao;
import com.pridavan.ui.UI_PridavanDetail;
import com.pridavan.ui.UI_PublishPiao;
import com.pridavan.ui.UI_TopFrame;
import com.pridavan.ui.UI_UserHomePage;
import com.pridavan.util.SyncHelp;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.notice.Notice;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.result.SyncResult;
import com.melrirel.common.service.param.ReportClientOpt;
import com.melrirel.common.service.param.SyncAssistant;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONRpcException;

/**
 * onHandleIntent runs on the IntentService worker thread. The Timer it schedules is held in
 * GlobalField, so it keeps firing after this service instance stops.
 */
public class PushIntentService extends IntentService implements IFActivityCallback
{

	public PushIntentService(String name)
    {
        super(name);
    }
	
	public PushIntentService()
	{
        // Android instantiates the service through this no-argument constructor; the string only
        // names the worker thread.
        super("name");
    }
	
	
	/**
	 * Holds a notice received while logged out; case 128 shows it and then clears it so it appears
	 * once.
	 */
	private SyncResult result;
	
	/**
	 * Built while the service is constructed on the main thread, so messages are handled there.
	 * Message 0 polls every 500 ms until MainService exists, then starts its timer.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				if(MainService.getIntance() != null)
					MainService.getIntance().startTimer();
				else
				{
					mHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
			
		}
	
	
	};


	@Override
	protected void onHandleIntent(Intent intent)
	{
		
		// Any intent stops the current polling; operatorType 2 leaves it stopped, every other
		// value schedules a new timer below.
		if (GlobalField.pushTimer != null)
		{
			GlobalField.pushTimer.cancel();
			GlobalField.pushTimer.purge();
		}
		// The intent must carry extras, otherwise getExtras() is null here.
		final int operatorType = intent.getExtras().getInt("operatorType");
		if (operatorType != 2)
		{
			if (GlobalField.pushTimer != null)
			{
				GlobalField.pushTimer.cancel();
				GlobalField.pushTimer.purge();
			}
			String[] account = PiaoaoPreferenceManager.getInstance()
					.getPiaoaoLoginParams();
			String password = account[1];
			String email = account[0];
			// Polling starts only when the stored uid is not 1 and both email and password are
			// non-empty.
			if (PiaoaoPreferenceManager.getInstance().getMyUid() != 1L)
			{
				if (!TextUtils.isEmpty(password)
						&& !TextUtils.isEmpty(email))
				{
					GlobalField.pushTimer = new Timer();
					// First run after 10000 ms, then every 1000*60*10 = 600000 ms, i.e. every ten
					// minutes.
					GlobalField.pushTimer.schedule(new PushTask(), 10000, 1000 * 60 * 10);
				}
			}
		}
		
	}
	
	/**
	 * Runs on the Timer thread. It builds a fresh client from the stored server address on each
	 * tick and passes this service as callback, so the reply lands in onRefresh.
	 */
	class PushTask extends TimerTask
	{

        @Override
        public void run()
        {
            HttpClient client = new HttpClient(PiaoaoPreferenceManager.getInstance().getServerIp());
            long uid = PiaoaoPreferenceManager.getInstance().getMyUid();
            SyncAssistant syncAss = new SyncHelp().getSyncAssistant(false);
            PiaoaoApplication.getInstance().ls.syncBackground(uid, ClientEnv.getSimpleClientEnv(GlobalField.clientEnv), syncAss, PushIntentService.this, client);
        }

    }

	/**
	 * Failures are dropped; the timer keeps its schedule, so the next tick simply tries again.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e)
	{

	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e)
	{

	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e)
	{

	}
	
	
	/**
	 * jumpVal must hold a decimal user id; SINGLE_TOP reuses a MessageActivity already on top
	 * instead of stacking another.
	 */
	private Intent jumpToIM(SyncResult sync)
	{
		Intent oneIntent = new Intent(this, MessageActivity.class);
		oneIntent.putExtra("IM_UID", Long.valueOf(sync.notice.getJumpTo().jumpVal));
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return oneIntent;
	}
	
	/**
	 * Shared by jump types 4, 6 and 8: only the push tag and clickHandle are passed, no jumpVal.
	 */
	private Intent jumpToTalkList(SyncResult sync, Class activityClass)
	{
		Intent oneIntent = new Intent(this, activityClass);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		return oneIntent;
	}
	
	/**
	 * Sets the global tab and news indexes when the notification is built, not when it is clicked.
	 * For example, jumpVal "2" gives currentTabIndex 3 and currentNewsIndex 2.
	 */
	private Intent jumpToNews(SyncResult sync)
	{
		Intent oneIntent = new Intent(this, UI_TopFrame.class);
		oneIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		GlobalField.currentTabIndex = 3;
		if(sync.notice.getJumpTo().jumpVal != null)
		    GlobalField.currentNewsIndex = Integer.parseInt(sync.notice.getJumpTo().jumpVal);
		return oneIntent;
	}
	
	/**
	 * jumpVal must be a decimal post id for Long.parseLong.
	 */
	private Intent jumpToPid(SyncResult sync)
	{
		Intent oneIntent = new Intent(this, UI_PridavanDetail.class);
		oneIntent.putExtra("currentPID", Long.parseLong(sync.notice.getJumpTo().jumpVal));
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		return oneIntent;
	}
	
	private Intent jumpCircleDetail(SyncResult sync)
	{
		Intent oneIntent = new Intent(this, UI_CircleDetail.class);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.putExtra("circlename", sync.notice.getJumpTo().jumpVal);
		return oneIntent;
	}
	
	
	/**
	 * jumpVal must be a decimal user id for Long.parseLong.
	 */
	private Intent jumpToUid(SyncResult sync)
	{
		Intent oneIntent = new Intent(this, UI_UserHomePage.class);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.putExtra("USER_ID", Long.parseLong(sync.notice.getJumpTo().jumpVal));
		return oneIntent;
	}
	
	private Intent jumpToPiaoHistory(SyncResult sync)
	{
		Intent oneIntent = new Intent(this, UI_MutiLayerPiao.class);
		oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
		oneIntent.putExtra("clickHandle", sync.notice.getJumpTo().clickHandle);
		oneIntent.putExtra("currentPid", Long.parseLong(sync.notice.getJumpTo().jumpVal));
		return oneIntent;
	}
	
	
	/**
	 * Sends client OS, language, version, architecture and scope to the report endpoint; the reply
	 * arrives as case 132, which starts a login.
	 */
	public void request()
	{
		HttpClient client = new HttpClient(GlobalField.dsPoint("http://ds.push-service.example/ds/json"));
	    ReportClientOpt opt=new ReportClientOpt();  
		  opt.setClientOS("Android");  
		  opt.setClientLang(Locale.getDefault().getLanguage());  
		  opt.setClientVer(getResources().getString(R.string.version));  
		  opt.setClientArch("ARM");  
		  opt.setScope(String.valueOf(1)); 
		
	    LogicHttpTask task = new LogicHttpTask(132, "ds.reportClient", new Object[]{opt}, this, client);
		HttpTaskManager.getInstance().doTask(task);
	}


	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval)
	{
		SyncResult sync;
		switch(invocation.id)
		{
		case 128:
			// The previous DataStorer is finalized before a new one is created for the logged-in
			// uid, and that uid is saved to preferences.
			if(PiaoaoApplication.getInstance().ds != null)
			{
				try
				{
					PiaoaoApplication.getInstance().ds.finalize();
				} catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
			// MainService may not exist yet, so its timer is started through the 500 ms polling
			// handler.
			mHandler.sendEmptyMessageDelayed(0, 500);
			PiaoaoApplication.getInstance().ds = new DataStorer(GlobalField.myUserInfo.uid);
			PiaoaoPreferenceManager.getInstance().saveMyUid(GlobalField.myUserInfo.uid);
			// Delivers the notice held by case 129 while logged out, then clears it.
			handlerNotice(result);
			result = null;
			break;
		case 129:
			

			// Starts MainService if needed. Service creation is asynchronous, so the timer start
			// goes through the handler, and only when logged in.
			if(MainService.getIntance() == null)
			{
				Intent serviceIntent = new Intent(this,MainService.class);  
				startService(serviceIntent); 
				if(GlobalField.isLogin)
				{
					mHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
			sync = (SyncResult)retval;
			if(sync != null && sync.notice != null)
    		{
				// Not logged in: report the client, which leads to login. The notice is kept only
				// when the app is not in the foreground. The break skips showing it now.
				if(!GlobalField.isLogin)
				{
					request();
					if(!isSync() && sync.notice != null)
					{
						result = sync;
					}
					break;
				}
				// Logged in: show the notice only when the app is not in the foreground.
				if(!isSync() && sync.notice != null)
	    		{
					handlerNotice(sync);
	    		}
    		}
			break;
		case 132:
			String[] account = PiaoaoPreferenceManager.getInstance()
			.getPiaoaoLoginParams();
	String password = account[1];
	String email = account[0];
	// The client environment is built once from resources, device id, default locale and time
	// zone, and then reused by later logins and sync ticks.
	if(GlobalField.clientEnv == null)
	{
		GlobalField.clientEnv = new ClientEnv();
		GlobalField.clientEnv.setChannel(getResources().getString(R.string.channel_type));
		GlobalField.clientEnv.setClientType(getResources().getString(R.string.client_type));
		GlobalField.clientEnv.setClientVer(getResources().getString(R.string.version));
		GlobalField.clientEnv.setImei(((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		GlobalField.clientEnv.setLocale(Locale.getDefault().toString());
		GlobalField.clientEnv.setTimeZone(TimeZone.getDefault().toString());
		GlobalField.clientEnv.setDistrict("");
	}
	HttpClient client = new HttpClient(GlobalField.END_POINT);
	// Logs in with the stored credentials, with this service as callback.
	PiaoaoApplication.getInstance().ls.login(email, password, 1, GlobalField.clientEnv, this, client);
			break;
		}

	}

    /**
     * The target intent travels as a one-element Parcelable array extra inside the JumpActivity
     * intent. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so only
     * the latest extras stay live.
     */
    private PendingIntent openJumpActivity(Intent intent,
                                           Notice pushNotice) {
        Intent oneIntent = new Intent(this, JumpActivity.class);
        oneIntent.putExtra("pushContent", pushNotice.getContent());
        oneIntent.putExtra("pushId", pushNotice.getMyId());
        oneIntent.putExtra("pushTag", GlobalField.PUSH_NOTI_CODE);
        Parcelable[] parcelables = new Parcelable[1];
        parcelables[0] = intent;
        oneIntent.putExtra("innerIntent", parcelables);
        return PendingIntent.getActivity(this, 0,
                oneIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

	private void handlerNotice(SyncResult result)
	{
		if (result != null)
		{
		    if(result.notice == null)
		    	return;
			// A last person push type of 2 suppresses all push notifications.
			if(PiaoaoPreferenceManager.getInstance().getLastPersonPushType() == 2)
                return;
			Intent intent = null;
			// jumpType 7 is checked before the switch. Types outside 1 to 9 leave intent null, and
			// so does type 9 with a null jumpVal; then no notification is posted.
			if(result.notice.getJumpTo().jumpType == 7)
			{
				intent = jumpToIM(result);
			}
			else
			switch(result.notice.getJumpTo().jumpType)
			{
			case 1:
				intent = jumpToPid(result);
				break;
			case 2:
				intent = jumpToUid(result);
				break;
			case 3:
				intent = jumpCircleDetail(result);
				break;
			case 4:
				intent = jumpToTalkList(result, UI_DetailInfoEdit.class);
				break;
			case 5:
				intent = jumpToNews(result);
				break;
			case 6:
				intent = jumpToTalkList(result, UI_PublishPiao.class);
				break;
			case 8:
				intent = jumpToTalkList(result, ChatFriendActivity.class);
				break;
			case 9:
			    if (result.notice.getJumpTo().jumpVal != null)
				intent = jumpToPiaoHistory(result);
				break;
			}
			if(intent != null)
			{
				Notification notif = new Notification();
				notif.icon = R.drawable.btn_piao;
				PendingIntent pendingIntent = openJumpActivity(intent, result.getNotice());
				notif.setLatestEventInfo(this, "飘信",result.notice.getContent(), pendingIntent);
                notif.defaults=Notification.DEFAULT_SOUND;
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancel then notify under the same fixed id, so only the newest push notification
                // is shown at a time.
                nm.cancel(GlobalField.PUSH_NOTI_CODE);
                nm.notify(GlobalField.PUSH_NOTI_CODE, notif);
			}
		}
	}
	
	// True when the screen is unlocked and this app owns the top task.
	public boolean isSync()
    {
		ActivityManager manager = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);  
		KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(this.KEYGUARD_SERVICE);  
		final boolean activity;
		// With no task at all the app is not in the foreground. When the top activity cannot be
		// read, the app is counted as being in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if(tasks != null && tasks.isEmpty())
			activity = false;
		else if(tasks != null && tasks.get(0) != null && tasks.get(0).topActivity != null)
	    	activity = this.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
		else activity = true;
		// Both operands are evaluated; the result is true only when the keyguard is off and the
		// top task belongs to this package.
		return !keyguardManager.inKeyguardRestrictedInputMode() & activity;     
    }

}
