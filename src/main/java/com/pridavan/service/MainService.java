package com.pridavan.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.pridavan.R;

/**
 * Background service of the app. The repeating sync timer itself (GlobalField.pushTimer) is
 * owned by PushIntentService: any intent to it cancels the running timer, and every operatorType
 * except 2 schedules a new one.
 */
public class MainService extends Service {

	private static MainService instance;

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
	 * (Re)starts the background sync timer.
	 */
	public void startTimer() {
		pushOperator(0);
	}

	private void stopTimer() {
		pushOperator(2);
	}

	private void pushOperator(int operatorType) {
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
