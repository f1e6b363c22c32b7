/*
 * Every instance records itself as PiaoaoApplication.currentActivity on create and on resume. It
 * listens for the SESSION_TIMEOUT broadcast through an EventReceive from onCreate until onDestroy.
 * onPostCreate runs after a subclass's whole onCreate, so refreshUI can use views the subclass
 * found there. The skin resources come from the package named in the Skin preferences.
 */
package com.pridavan.logic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;
import com.pridavan.service.receive.EventReceive;
import com.pridavan.ui.UI_Login;
import com.pridavan.ui.UI_TopFrame;

/**
 * 界面基类: 子类的 onCreate 结束后按当前皮肤刷新界面 (refreshUI), 这时界面上的控件都已就绪;
 * 主框架和标签页再加上标签栏 (UI_TopFrame.addTabBar);
 * 会话超时时回到登录界面 (handlerEvent)
 */
public abstract class MelriRelActivity extends Activity {

	/**
	 * Broadcast action this activity's receiver is registered for; one broadcast reaches every
	 * live instance of a subclass.
	 */
	public static final String SESSION_TIMEOUT = "com.piaoao.session_timeout";

	private EventReceive eventReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PiaoaoApplication.currentActivity = this;
		eventReceive = new EventReceive(this);
		registerReceiver(eventReceive, new IntentFilter(SESSION_TIMEOUT));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		refreshUI(getSkinResources());
		UI_TopFrame.addTabBar(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes a resumed activity current again, since another activity's onCreate may have
		// replaced the value.
		PiaoaoApplication.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(eventReceive);
		super.onDestroy();
	}

	/** 当前皮肤包的资源; 未安装时用本应用的资源 **/
	protected Resources getSkinResources() {
		// The default is this app's own package, so with no saved skin createPackageContext
		// returns this app's resources.
		String themePackage = getSharedPreferences("Skin", Context.MODE_PRIVATE).getString("themePackage",
				getPackageName());
		try {
			return createPackageContext(themePackage, 0).getResources();
		} catch (Exception e) {
			return getResources();
		}
	}

	/** 以给定资源刷新界面的换肤部分 **/
	protected void refreshUI(Resources resources) {
	}

	/** 从通知进入时 ("pushTag", "clickHandle"): 取消通知, 记下点击待上报 **/
	protected void takeNotice(Intent intent) {
		// A pushTag of 0, or no pushTag at all, means the activity was not opened from the push
		// notification, so nothing is cancelled.
		if (intent.getIntExtra("pushTag", 0) != 0) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(GlobalField.PUSH_NOTI_CODE);
		}
		String toReport = intent.getStringExtra("clickHandle");
		if (toReport != null) {
			// With the extra removed, a later call with the same intent object does not queue the
			// click a second time.
			intent.removeExtra("clickHandle");
			GlobalField.toReportStrs.add(toReport);
		}
	}

	/** 会话超时: 重新登录 **/
	public void handlerEvent() {
		Intent intent = new Intent(this, UI_Login.class);
		intent.putExtra("success", false);
		// CLEAR_TOP finishes the activities above an existing UI_Login in the task; this activity
		// also finishes itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/** 保存界面参数 **/
	public void saveParams() {
	}
}
