/*
 * Keeps a static reference to its live instance, which getIntance returns; it is null before
 * onCreate and after onDestroy. startTimer asks PushIntentService to restart the background timer
 * (operatorType 0), then runs ls.sync at once and every minute on a Timer thread, with this
 * service as the callback. onRefresh drops the reported clicks from GlobalField.toReportStrs and
 * may raise the chat flag. The exit prompt's positive button stops both timers (operatorType 2)
 * and then the service.
 */
package com.pridavan.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.util.SyncHelp;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.notice.JumpTo;
import com.melrirel.common.result.SyncResult;
import com.melrirel.common.service.param.SyncAssistant;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONRpcException;

/**
 * Background service of the app. The repeating background sync timer (GlobalField.pushTimer) is
 * owned by PushIntentService: any intent to it cancels the running timer, and every operatorType
 * except 2 schedules a new one. This service runs the foreground sync (ls.sync): it reports the
 * notices clicked (GlobalField.toReportStrs) and flags new chat messages for UI_SelfCenter.
 */
public class MainService extends Service implements IFActivityCallback {

	/** 前台同步的间隔 */
	private static final long SYNC_PERIOD = 60 * 1000;

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private static MainService instance;

	/** 前台同步的定时器, 只有一个 */
	private static Timer syncTimer;

	public static MainService getIntance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * (Re)starts the background sync timer, and the foreground sync at once and then every
	 * SYNC_PERIOD.
	 */
	public void startTimer() {
		pushOperator(0);
		// Cancelling the previous timer first keeps a single foreground sync running however often
		// startTimer is called; because syncTimer is static, this also holds across service
		// instances.
		if (syncTimer != null) {
			syncTimer.cancel();
		}
		syncTimer = new Timer();
		syncTimer.schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread with a fresh client each time;
				// getSyncAssistant(true) builds the SyncAssistant whose click reports onRefresh
				// later reads back.
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.sync(new SyncHelp().getSyncAssistant(true), MainService.this, client);
			}
		}, 0, SYNC_PERIOD);
	}

	private void stopTimer() {
		// operatorType 2 makes PushIntentService cancel the background timer without scheduling a
		// new one.
		pushOperator(2);
		// syncTimer stays non-null after cancel; a later startTimer cancels it again, which Timer
		// allows.
		if (syncTimer != null) {
			syncTimer.cancel();
		}
	}

	/**
	 * The clicks sent are reported; a notice of new chat messages lights the chat button.
	 */
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// params[1] is the SyncAssistant sent with this sync, so only clicks that went to the
		// server are removed; clicks added while the request was in flight stay queued for the
		// next sync.
		String[] reported = ((SyncAssistant) invocation.params[1]).getClickReports();
		if (reported != null) {
			// removeAll drops every equal entry, so a click string queued twice is cleared by a
			// single report.
			GlobalField.toReportStrs.removeAll(Arrays.asList(reported));
		}
		SyncResult sync = (SyncResult) retval;
		if (sync != null && sync.notice != null && sync.notice.getJumpTo() != null) {
			Integer type = sync.notice.getJumpTo().jumpType;
			// type is an Integer, and the null test guards the unboxing in the comparisons.
			if (type != null && (type == JumpTo.JUMP_TO_IM_TALK || type == JumpTo.JUMP_TO_TALKER_LIST)) {
				GlobalField.hasIMMsg = true;
				// Receivers of this action are told about new chat messages; hasIMMsg keeps the
				// flag set after the broadcast.
				sendBroadcast(new Intent("com.piaoao.immsg.broadcast"));
			}
		}
	}

	/** A failed sync is tried again at the next period. */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
	}

	public void onException(LogicHttpTask invocation, PiaoException e) {
	}

	private void pushOperator(int operatorType) {
		// Each call is a separate startService, and PushIntentService reads operatorType from the
		// extras.
		Intent intent = new Intent(this, PushIntentService.class);
		intent.putExtra("operatorType", operatorType);
		startService(intent);
	}

	/**
	 * Asks whether to leave the app; on yes the sync timer and this service stop and the activity
	 * finishes (a child activity also finishes its parent).
	 */
	public void promptExitApp(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.warmly_notify)
				.setMessage(R.string.sure_to_exit)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Both timers are stopped before the service itself, so no new
								// sync is scheduled after exit.
								stopTimer();
								stopSelf();
								activity.finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

}
