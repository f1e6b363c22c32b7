/*
 * Reacts to package removal and installation broadcasts. When a skin package is removed, it
 * deletes that skin's APK from the sdcard folder. When a package ending in the app's own name is
 * removed, it clears the Skin preferences and sends a client report with install type 3.
 * Installing exactly the app's own package sends the same report with install type 1. Reports run
 * as LogicHttpTask jobs with this receiver as callback, whose four handlers are empty. After
 * handling, and also for any other broadcast, it starts PushIntentService unless the stored last
 * push type is 2.
 */
package com.pridavan.service.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.HttpTaskManager;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.PushIntentService;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.service.param.ReportClientOpt;

import java.io.File;
import java.util.Locale;

import org.json.JSONRpcException;

/**
 * @description 针对程序安装删除等消息 的对应操作
 *
 */
public class PackageReceiver extends BroadcastReceiver implements IFActivityCallback {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			Log.e("PackageReceiver", "package remove");
			String str = intent.getDataString();
			// The data string has the form "package:<name>", and substring(8) strips the
			// eight-character "package:" prefix; for example, "package:com.pridavan.skin.blue"
			// becomes "com.pridavan.skin.blue".
			String pathSkin = str.substring(8);
			String filePath = "";
			if(pathSkin.equals("com.pridavan.skin.blue")){
				// The file name is a prefix plus the app's version string resource, so only the
				// APK named for the current version is found and deleted.
				String version = context.getResources().getString(R.string.version);
				filePath = "清水蓝"+version+".apk";
			}else if(pathSkin.equals("com.pridavan.skin.pink")){
				String version = context.getResources().getString(R.string.version);
				filePath = "粉红"+version+".apk";
			}else if(pathSkin.endsWith("com.pridavan")){
				
				// Removes all entries of the Skin preferences file; commit writes them
				// synchronously before the report is sent.
				SharedPreferences spSkin = context.getSharedPreferences("Skin",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spSkin.edit();
				editor.clear();
				editor.commit();
				
				// The report fields match the install branch below except install type, which is 3
				// here and 1 there.
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				HttpClient httpClient = new HttpClient(GlobalField.dsPoint("http://report-server.example/ds/json"));
				ReportClientOpt opt = new ReportClientOpt();
				opt.setClientOS("Android");
				String language = Locale.getDefault().getLanguage();
				opt.setClientLang(language);
				String version =context.getResources().getString(R.string.version);
				opt.setClientVer(version);
				opt.setClientArch("ARM");
				opt.setScope(String.valueOf(1));
				// The device identifier from TelephonyManager serves as the client's unique number
				// in the report.
				opt.setClientUniqueNo(tm.getDeviceId());
				opt.setInstallType(3);
				// Task id 132 runs "ds.reportClient" through HttpTaskManager with this receiver as
				// callback; since its handlers are empty, both the result and any failure are
				// dropped.
				LogicHttpTask reportClientTask = new LogicHttpTask(132, "ds.reportClient", new Object[]{opt},this, httpClient);
				HttpTaskManager.getInstance().doTask(reportClientTask);
			}
			// Deletes the matching skin APK from the sdcard folder, if it exists. A package that
			// is not a skin leaves filePath empty and deletes nothing.
			File child = new File("/sdcard/melrirel/"+filePath);
			if (!filePath.equals("") && child.exists()) {
				child.delete();
			}
		}
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
			Log.e("PackageReceiver", "package install");
			String str = intent.getDataString();
			// Same prefix stripping as in the removal branch, but this branch uses an exact equals
			// rather than endsWith.
			str = str.substring(8);
			if(str.equals("com.pridavan")){
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				HttpClient httpClient = new HttpClient(GlobalField.dsPoint("http://report-server.example/ds/json"));
				ReportClientOpt opt = new ReportClientOpt();
				opt.setClientOS("Android");
				String language = Locale.getDefault().getLanguage();
				opt.setClientLang(language);
				String version =context.getResources().getString(R.string.version);
				opt.setClientVer(version);
				opt.setClientArch("ARM");
				opt.setScope(String.valueOf(1));
				opt.setClientUniqueNo(tm.getDeviceId());
				opt.setInstallType(1);
				LogicHttpTask reportClientTask = new LogicHttpTask(132, "ds.reportClient", new Object[]{opt},this, httpClient);
				HttpTaskManager.getInstance().doTask(reportClientTask);
			}
		}
		// Runs after every broadcast this receiver gets, including ones that match neither action;
		// the service is started with operatorType 0.
		PiaoaoPreferenceManager pre = PiaoaoPreferenceManager.getInstance();
		if(pre.getLastPersonPushType()!=2){
			Intent i = new Intent(context,
					PushIntentService.class);
			i.putExtra("operatorType", 0);
			context.startService(i);
		}
	}


	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		
	}
}
