/*
 * Checks the settings screens reached from the "my centre" tab against the StandIn server.
 * selfCenter signs in and opens that tab, and open clicks a control and returns the screen it
 * started. The tests then check what the screens write to the server, to the app's static state
 * (GlobalField, PiaoaoApplication, PiaoaoPreferenceManager) and to shared preferences. Many steps
 * end asynchronously, so tests wait with Screens.until for a toast, a label, a dialog or a server
 * value instead of asserting at once.
 */
package com.pridavan.ui;

import static com.pridavan.ui.AccountTest.account;
import static com.pridavan.ui.AccountTest.loginScreen;
import static com.pridavan.ui.AccountTest.signIn;
import static com.pridavan.ui.MessagesTest.authorize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.StandIn;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.util.AsyncTaskFactory;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	/** Signs in and opens the frame's "my centre" tab. */
	static Activity selfCenter(String email) {
		Activity frame = signIn(email, "pw", false);
		((UI_TopFrame) frame).onNewIntent(new Intent(frame, UI_TopFrame.class).putExtra("Index", 0));
		Activity self = Screens.next(frame);
		GlobalField.currentTabIndex = 1;
		assertTrue(self instanceof UI_SelfCenter);
		return self;
	}

	static Activity open(Activity from, int id) {
		// Clicks the control and returns whatever screen the click started; the caller checks its
		// class.
		from.findViewById(id).performClick();
		return Screens.next(from);
	}

	@Test
	public void theSettingsHubOpensEachSettingsScreen() throws Exception {
		Activity hub = open(selfCenter(account("pw")), R.id.home_share);
		assertTrue(hub instanceof UI_PersonalSetting);
		// rows and screens are paired by index, so both arrays must keep the same length and
		// order.
		int[] rows = { R.id.setting_privacy, R.id.setting_skin, R.id.setting_bind_weibo, R.id.setting_change_pw,
				R.id.setting_black_list, R.id.setting_about_us, R.id.setting_release_notes };
		Class<?>[] screens = { UI_PrivacySetting.class, UI_Skin.class, UI_BindWeibo.class, UI_ChangePw.class,
				UI_RemoveBlackList.class, UI_AboutUs.class, UI_ReleaseNotes.class };
		for (int i = 0; i < rows.length; i++) {
			// Every row is opened from the same hub, so each click is checked on its own.
			Activity screen = open(hub, rows[i]);
			assertEquals(screens[i], screen.getClass());
		}
	}

	@Test
	public void privacyChoicesAreSavedOnTheServer() throws Exception {
		Activity privacy = open(open(selfCenter(account("pw")), R.id.home_share), R.id.setting_privacy);
		final long uid = GlobalField.myUserInfo.uid;
		// The value is read from the server before any change, so both the failed and the
		// successful save can be compared to it.
		final int before = StandIn.SERVER.ls.getPersonalSetting(GlobalField.sessionID, uid).qqVisibility;
		privacy.findViewById(R.id.qq_setting).performClick();
		// Picks the second choice in the visibility dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// a save that does not reach the server leaves the settings here as they were
		String server = GlobalField.END_POINT;
		// Points the client at a local port where the save is expected to fail.
		GlobalField.END_POINT = "http://127.0.0.1:9/ls/json";
		try {
			privacy.findViewById(R.id.btn_save).performClick();
			Screens.until(AccountTest.toast(privacy.getString(R.string.modify_privacy_setting_fail)));
		} finally {
			// The real endpoint is put back in finally, so later steps and tests still reach the
			// server when the wait above fails.
			GlobalField.END_POINT = server;
		}
		// A failed save must leave the app's local copy of the settings unchanged.
		assertEquals(before, PiaoaoApplication.personalSetting.qqVisibility);
		privacy.findViewById(R.id.btn_save).performClick();
		Screens.until(AccountTest.toast(privacy.getString(R.string.modify_privacy_setting_success)));
		int saved = StandIn.SERVER.ls.getPersonalSetting(GlobalField.sessionID, uid).qqVisibility;
		// The successful save must change the server's value, and the local copy must follow it.
		assertTrue(saved != before);
		assertEquals(saved, PiaoaoApplication.personalSetting.qqVisibility);
	}

	@Test
	public void skinsFromTheServerCanBeChosenOrDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo blue = new PackageInfo();
		blue.packageName = "com.pridavan.skin.blue";
		blue.versionName = "5.5.0";
		blue.applicationInfo = new android.content.pm.ApplicationInfo();
		blue.applicationInfo.packageName = blue.packageName;
		blue.applicationInfo.nonLocalizedLabel = "蓝色";
		// Only the blue skin is installed as a package, so it can be used at once while the pink
		// one must be downloaded.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blue);
		signIn(account("pw"), "pw", false);
		final Activity skins = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_Skin.class));
		final ListView grid = (ListView) skins.findViewById(R.id.list_skins);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		// two skins a row: the server's blue and pink, then the built-in wood
		android.view.ViewGroup row = (android.view.ViewGroup) grid.getAdapter().getView(0, null, grid);
		Button blueUse = (Button) row.getChildAt(0).findViewById(R.id.btn_use);
		Button pinkUse = (Button) row.getChildAt(1).findViewById(R.id.btn_use);
		android.view.ViewGroup last = (android.view.ViewGroup) grid.getAdapter().getView(1, null, grid);
		Button wood = (Button) last.getChildAt(0).findViewById(R.id.btn_use);
		// The wood skin's button shows the in-use label, and the pink skin's button shows the
		// download label.
		assertEquals("正在使用", wood.getText().toString());
		assertEquals("下载安装", pinkUse.getText().toString());
		pinkUse.performClick();
		// The download is expected under AsyncTaskFactory's folderAPK with this file name.
		final File apk = new File(AsyncTaskFactory.getInstance().folderAPK, "粉色5.5.0.apk");
		// The download has ended once the screen starts an ACTION_VIEW intent; only then is the
		// file checked.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(skins).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		assertTrue(apk.exists());
		// Using an installed skin finishes the screen and stores its package name under
		// themePackage in the "Skin" preferences.
		blueUse.performClick();
		assertTrue(skins.isFinishing());
		assertEquals("com.pridavan.skin.blue", skins.getSharedPreferences("Skin", 0).getString("themePackage", null));
	}

	@Test
	public void signInWithSinaThenUnbindIt() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btn_login_by_sina).performClick();
		WebActivity web = (WebActivity) Screens.next(login);
		// authorize completes the login on the web screen, whose result is then handed back to the
		// login screen.
		authorize(web);
		Screens.returnResult(login, web);
		// Confirming the dialog signs in and opens UI_TopFrame.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity frame = Screens.next(login);
		assertTrue(frame instanceof UI_TopFrame);
		assertTrue(GlobalField.isLogin);
		assertTrue(GlobalField.myUserInfo.userInfoSimple.nickName.startsWith("微博用户"));
		// The binding is recorded asynchronously after sign-in, so the test waits for
		// hasBindSns(5) to turn true.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return PiaoaoPreferenceManager.getInstance().hasBindSns(5);
			}
		});

		Activity bind = Screens.start(new Intent(frame, UI_BindWeibo.class));
		bind.findViewById(R.id.btn_cancel_bind).performClick();
		// Confirming the unbind dialog clears the binding, again asynchronously.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return !PiaoaoPreferenceManager.getInstance().hasBindSns(5);
			}
		});
	}

	@Test
	public void buyingCoinsGoesToThePayServiceWhichAnswersUnpaid() throws Exception {
		Activity commodity = open(selfCenter(account("pw")), R.id.charge);
		assertTrue(commodity instanceof UI_Commodity);
		final TextView pack = (TextView) commodity.findViewById(R.id.buydesc0);
		// The packs have loaded once the first one's description contains "50"; clicking earlier
		// would hit an empty row.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return pack.getText().toString().contains("50");
			}
		});
		pack.performClick();
		// The pay service's answer shows as an alert whose message contains "6001".
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && String.valueOf(shadowOf(d).getMessage()).contains("6001");
			}
		});
		// A payment that did not go through must leave the account's coins at 0.
		assertEquals(0, StandIn.SERVER.people.getUserStatistics(GlobalField.sessionID, GlobalField.myUserInfo.uid).coin.intValue());
	}

	@Test
	public void levelUpSpendsCoinsOnScore() throws Exception {
		String email = account("pw");
		long uid = StandIn.SERVER.ls.login(email, "pw", 1, null).getUserInfo().uid;
		// Pays pack 2 on the server, so the level-up screen should show 120 coins.
		StandIn.pay(uid, 2, "10.00");
		final Activity up = open(selfCenter(email), R.id.tv_level);
		assertTrue(up instanceof UI_LevelUp);
		final TextView balance = (TextView) up.findViewById(R.id.tvvip);
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "120".equals(balance.getText().toString());
			}
		});
		((SeekBar) up.findViewById(R.id.seekBar)).setProgress(1);
		up.findViewById(R.id.btn_sure).performClick();
		// The purchase ends asynchronously; the test waits until the server reports userLevel 2.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return StandIn.SERVER.ls.getUserInfo(GlobalField.sessionID, uid).userInfoSimple.userLevel == 2;
			}
		});
		// One step costs 40 coins: 120 paid minus 80 left.
		assertEquals(80, StandIn.SERVER.people.getUserStatistics(GlobalField.sessionID, uid).coin.intValue());
	}
}
