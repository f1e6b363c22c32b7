/*
 * Exercises sign-in, registration, password reset and change, auto login, per-user settings and
 * forced updates by driving the real screens under Robolectric against the StandIn server.
 * Accounts are made directly on the server. Waits for asynchronous replies go through
 * Screens.until with toast, finish or text conditions. Tests that change the server's seed or the
 * dispatch setting put them back in finally blocks, because every test in the sandbox shares them.
 */
package com.pridavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pridavan.R;
import com.pridavan.Screens;
import com.pridavan.StandIn;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.SystemAnnouncement;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoSimple;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Counts the accounts made by this class; together with nanoTime it keeps emails unique on the
	 * shared server.
	 */
	private static int accounts;

	@BeforeClass
	public static void server() {
		StandIn.ensureStarted();
	}

	/** A new account made on the stand-in directly; returns its email. */
	static String account(String password) throws Exception {
		String email = "user" + (++accounts) + "_" + System.nanoTime() + "@example.com";
		UserInfo info = new UserInfo();
		info.userInfoSimple = new UserInfoSimple();
		info.userInfoSimple.email = email;
		info.userInfoSimple.nickName = "nick" + accounts;
		// Registers straight on the server's ls object, bypassing the app, so each test starts
		// with a known password.
		StandIn.SERVER.ls.registerNewUser(password, info, "default", "0");
		return email;
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Conditions for Screens.until: an activity that has called finish, or a latest toast with
	 * exactly the given text.
	 */
	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The app from its launcher up to the login screen. */
	static Activity loginScreen() {
		// MainActivity is the launcher, and the login screen is the first screen it starts.
		Activity main = Screens.launch();
		assertTrue(main instanceof MainActivity);
		Activity login = Screens.next(main);
		assertTrue(login instanceof UI_Login);
		return login;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Signs in through the login screen and returns the screen it opens. */
	static Activity signIn(String email, String password, boolean auto) {
		Activity login = loginScreen();
		type(login, R.id.et_account, email);
		type(login, R.id.et_pw, password);
		((android.widget.CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(auto);
		// The click sends the login; next waits up to 20 s for the screen it opens.
		login.findViewById(R.id.btn_login).performClick();
		return Screens.next(login);
	}

	@Test
	public void startReportsToTheDispatcherAndOpensLogin() {
		Activity login = loginScreen();
		// A successful dispatcher report reaches the login screen as the success extra, and
		// END_POINT then names the login server's /ls/json address.
		assertTrue(login.getIntent().getBooleanExtra("success", false));
		assertTrue(GlobalField.END_POINT.endsWith("/ls/json"));
		// the seed's announcement is shown once on the login screen
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("欢迎使用飘信", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
		// a newer one is shown at the next start
		SystemAnnouncement[] seeded = StandIn.SERVER.seed.announcements;
		SystemAnnouncement newer = new SystemAnnouncement();
		newer.id = seeded[0].id + 1;
		newer.content = "新的公告";
		StandIn.SERVER.seed.announcements = new SystemAnnouncement[] { seeded[0], newer };
		// The seed is shared by every test in this sandbox, so the original announcements are put
		// back in finally.
		try {
			loginScreen();
			notice = ShadowDialog.getLatestDialog();
			assertEquals("新的公告", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
		} finally {
			StandIn.SERVER.seed.announcements = seeded;
		}
	}

	@Test
	public void aFailedReportOpensLoginWhichAsksTheDispatcherAgain() {
		// Points the dispatch setting at a loopback address that the report cannot reach, and
		// clears END_POINT so the later wait proves the address was fetched again.
		System.setProperty("pridavan.ds", "http://127.0.0.1:9/ds/json");
		GlobalField.END_POINT = null;
		Activity login;
		try {
			login = Screens.next(Screens.launch());
		} finally {
			// Restored in finally, so a failed launch does not leave the unreachable address for
			// the tests that follow.
			System.setProperty("pridavan.ds", GlobalField.DS_POINT);
		}
		assertFalse(login.getIntent().getBooleanExtra("success", true));
		// The login screen asks the dispatcher again by itself; once the restored address answers,
		// END_POINT is filled.
		Screens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalField.END_POINT != null;
			}
		});
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersReason() throws Exception {
		String email = account("secret");
		Activity login = loginScreen();
		// Empty fields are caught before any server call, so the toast is checked at once, without
		// waiting.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(text(R.string.inputEmail), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_account, email);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(text(R.string.inputPassword), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pw, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong password reaches the server, so the toast arrives asynchronously: the failure
		// text, a colon, then the server's reason.
		Screens.until(toast(text(R.string.loginFailed) + ":" + text(R.string.password_not_match)));
	}

	@Test
	public void loginOpensTheFrameAndAutoLoginSignsInOnTheNextStart() throws Exception {
		String email = account("secret");
		// Auto login is checked, so the credentials are kept for the next start.
		Activity frame = signIn(email, "secret", true);
		assertTrue(frame instanceof UI_TopFrame);
		assertTrue(GlobalField.isLogin);
		assertEquals(email, GlobalField.myUserInfo.userInfoSimple.email);
		GlobalField.isLogin = false;
		Activity login = loginScreen();
		assertEquals(email, ((TextView) login.findViewById(R.id.et_account)).getText().toString());
		// No click is made here: with auto login on, the login screen opens the frame by itself.
		assertTrue(Screens.next(login) instanceof UI_TopFrame);
		assertTrue(GlobalField.isLogin);
	}

	@Test
	public void theUsersSettingsStayInHisFileWhateverFileWasReadBefore() throws Exception {
		signIn(account("pw"), "pw", false);
		PiaoaoPreferenceManager prefs = PiaoaoPreferenceManager.getInstance();
		// Reading other preference files in between must not change the file getLastTab reads
		// from, so 3 must come back.
		prefs.saveLastTab(3);
		prefs.getSnsParams(5);
		prefs.getPiaoaoLoginParams();
		assertEquals(3, prefs.getLastTab());
		// with no one logged in, his file is not the one read
		UserInfo me = GlobalField.myUserInfo;
		GlobalField.myUserInfo = null;
		try {
			// -1 shows that the last tab is absent from the file used when no user is signed in.
			assertEquals(-1, PiaoaoPreferenceManager.getInstance().getLastTab());
		} finally {
			GlobalField.myUserInfo = me;
		}
	}

	@Test
	public void registerThenLogInAndSeeTheGuide() {
		Activity login = loginScreen();
		// The register button starts UI_Reg from login, so login stays the parent that later
		// receives its result.
		login.findViewById(R.id.iv_reg).performClick();
		Activity reg = Screens.next(login);
		assertTrue(reg instanceof UI_Reg);
		reg.findViewById(R.id.proxy).performClick();
		assertTrue(Screens.next(reg) instanceof ProtocolActivity);
		// The mixed case is checked below: the signed-in user's email must be the lower-cased
		// form.
		String email = "New" + System.nanoTime() + "@Example.com";
		type(reg, R.id.et_account, email);
		type(reg, R.id.et_pw, "pw1");
		type(reg, R.id.et_pw_again, "pw1");
		type(reg, R.id.et_nick_name, "newbie");
		reg.findViewById(R.id.iv_done).performClick();
		Screens.until(finishing(reg));
		// The result reg finished with reaches login only through returnResult here; login then
		// opens the guide.
		Screens.returnResult(login, reg);
		Activity guide = Screens.next(login);
		assertTrue(guide instanceof UI_Guide);
		assertEquals(email.toLowerCase(), GlobalField.myUserInfo.userInfoSimple.email);
		guide.findViewById(R.id.btn_start).performClick();
		assertTrue(Screens.next(guide) instanceof UI_TopFrame);
	}

	@Test
	public void aTakenEmailIsRefused() throws Exception {
		String email = account("pw");
		// UI_Reg is started alone, without launch, so no dispatcher report sets END_POINT; it is
		// set by hand to the /ls/ address before the click.
		Activity reg = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_Reg.class));
		GlobalField.END_POINT = StandIn.SERVER.dispatchUrl().replace("/ds/", "/ls/");
		type(reg, R.id.et_account, email);
		type(reg, R.id.et_pw, "pw");
		type(reg, R.id.et_pw_again, "pw");
		type(reg, R.id.et_nick_name, "again");
		reg.findViewById(R.id.iv_done).performClick();
		// The server refuses the duplicate email, and the toast joins the failure text and its
		// reason with a colon.
		Screens.until(toast(text(R.string.regFailed) + ":" + text(R.string.email_same_error)));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordAsksTheServerToReset() throws Exception {
		String email = account("pw");
		Activity login = loginScreen();
		login.findViewById(R.id.iv_find_pw).performClick();
		// The find-password button shows an alert dialog whose custom view is the EditText for the
		// email.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(toast(text(R.string.reset_pw_success)));
		assertTrue(StandIn.SERVER.ls.resetRequests.contains(email));
	}

	@Test
	public void activateAndChangePassword() throws Exception {
		String email = account("old");
		signIn(email, "old", false);
		String session = GlobalField.sessionID;
		GlobalField.shouldActive = true; // as a sign-in with no password (Sina, QQ) leaves it
		Activity activate = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_Activate.class));
		String newEmail = "moved" + System.nanoTime() + "@example.com";
		// UI_Activate's old-password field takes the new email here, and the two new-password
		// fields take the password to set.
		type(activate, R.id.et_old_pw, newEmail);
		type(activate, R.id.et_new_pw, "mid");
		type(activate, R.id.et_reput_new_pw, "mid");
		activate.findViewById(R.id.btn_save).performClick();
		Screens.until(finishing(activate));
		assertFalse(session.equals(GlobalField.sessionID));
		assertFalse(GlobalField.shouldActive);

		Activity change = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_ChangePw.class));
		type(change, R.id.et_old_pw, "wrong");
		type(change, R.id.et_new_pw, "new");
		type(change, R.id.et_reput_new_pw, "new");
		change.findViewById(R.id.btn_save).performClick();
		Screens.until(toast(text(R.string.change_pw_fail) + ":" + text(R.string.password_not_match)));
		// Only the old-password field changes; the new-password fields keep "new" from the refused
		// try.
		type(change, R.id.et_old_pw, "mid");
		change.findViewById(R.id.btn_save).performClick();
		Screens.until(finishing(change));
		assertEquals(text(R.string.change_pw_success), ShadowToast.getTextOfLatestToast());
		// Signs in on the server itself with the moved email and the changed password, which came
		// from the two screens.
		StandIn.SERVER.ls.login(newEmail, "new", 1, null);
	}

	@Test
	public void aForcedUpdateDownloadsTheNewReleaseAndCancelClosesLogin() throws Exception {
		// Keeps the seeded release so it can be restored in finally, since the seed is shared.
		UpdateSite release = StandIn.SERVER.seed.release;
		UpdateSite forced = new UpdateSite();
		forced.newestVersion = "9.0";
		// With these values the dialog must show the forced-update text with version 9.0.
		forced.importantLevel = 9;
		forced.downloadSiteURL = "/files/pridavan-9.0.apk";
		StandIn.SERVER.seed.release = forced;
		StandIn.SERVER.putFile("pridavan-9.0.apk", new byte[] { 'P', 'K', 3, 4 });
		try {
			final Activity login = loginScreen();
			Dialog dialog = ShadowDialog.getLatestDialog();
			final TextView tv = (TextView) dialog.findViewById(R.id.tv);
			assertEquals(login.getString(R.string.force_update_alert, "9.0"), tv.getText().toString());
			dialog.findViewById(R.id.update_dl).performClick();
			// The dialog's text view changes to the download-complete question once the file has
			// arrived.
			Screens.until(new Callable<Boolean>() {
				public Boolean call() {
					return "下载完成,是否安装?".equals(tv.getText().toString());
				}
			});
			dialog.findViewById(R.id.update_cancel).performClick();
			assertTrue(login.isFinishing());
		} finally {
			StandIn.SERVER.seed.release = release;
		}
	}

	@Test
	public void anUpdateDownloadFromAServerThatNeverAnswersFails() throws Exception {
		// Port 0 takes any free port; the socket is bound but never served, so the download
		// request gets no answer.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			UpdateSite forced = new UpdateSite();
			forced.newestVersion = "9.0";
			forced.importantLevel = 9;
			forced.downloadSiteURL = "http://127.0.0.1:" + silent.getLocalPort() + "/pridavan-9.0.apk";
			ServerInfo info = new ServerInfo();
			info.setUpdateSite(forced);
			// Login is started directly with a ServerInfo that holds the forced update, skipping
			// the dispatcher.
			Screens.start(new Intent(RuntimeEnvironment.getApplication(), UI_Login.class).putExtra("success", true).putExtra("ServerInfo", info));
			Dialog dialog = ShadowDialog.getLatestDialog();
			final TextView tv = (TextView) dialog.findViewById(R.id.tv);
			dialog.findViewById(R.id.update_dl).performClick();
			Screens.until(new Callable<Boolean>() {
				public Boolean call() {
					// Waits up to 20 s for the dialog to show the download-failure text.
					return "下载失败".equals(tv.getText().toString());
				}
			});
		} finally {
			silent.close();
		}
	}
}
