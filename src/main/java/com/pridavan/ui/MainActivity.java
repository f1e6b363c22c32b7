/*
 * Shows a welcome screen and, two seconds after each resume, sends a client report about the
 * device and app build through the HTTP task manager. Either outcome opens UI_Login and finishes
 * this activity: a ServerInfo reply is passed on with success true, and any failure passes success
 * false. The report goes out only if the screen stays resumed for the whole delay.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.HttpTaskManager;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.service.param.ReportClientOpt;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONRpcException;

public class MainActivity extends Activity implements IFActivityCallback {

	private TelephonyManager tm;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Set here so reportClient can later read the device id from it.
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer is made on every resume because a cancelled Timer cannot schedule tasks
		// again.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's background thread, not the UI thread.
				reportClient();
			}
		}, 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling drops the pending report if the user leaves within the 2000 ms delay.
		timer.cancel();
	}

	private void reportClient() {
		String address = GlobalField.dsPoint("http://dispatch.app-host.example/ds/json");
		HttpClient client = new HttpClient(address);
		ReportClientOpt opt = new ReportClientOpt();
		opt.setClientOS("Android");
		opt.setClientLang(Locale.getDefault().getLanguage());
		opt.setClientVer(getResources().getString(R.string.version));
		opt.setClientArch("ARM");
		opt.setScope(String.valueOf(1));
		opt.setClientUniqueNo(tm.getDeviceId());
		opt.setInstallType(0);
		// Passing this activity as the callback routes the reply to onRefresh or one of the
		// onException overloads.
		LogicHttpTask task = new LogicHttpTask(132, "ds.reportClient",
				new Object[] { opt }, this, client);
		HttpTaskManager.getInstance().doTask(task);

	}

	// The back key is swallowed while the welcome screen is shown.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * All three failure overloads do the same thing, so the login screen opens with no ServerInfo
	 * extra.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		Intent intent = new Intent(this, UI_Login.class);
		intent.putExtra("success", false);
		startActivity(intent);
		finish();

	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		Intent intent = new Intent(this, UI_Login.class);
		intent.putExtra("success", false);
		startActivity(intent);
		finish();

	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		Intent intent = new Intent(this, UI_Login.class);
		intent.putExtra("success", false);
		startActivity(intent);
		finish();

	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// The cast assumes the reply is a ServerInfo; any other type throws ClassCastException.
		ServerInfo sinfo = (ServerInfo) retval;
		Intent intent = new Intent(this, UI_Login.class);
		intent.putExtra("ServerInfo", sinfo);
		intent.putExtra("success", true);
		startActivity(intent);
		finish();
	}

}
