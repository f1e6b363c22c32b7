/*
 * Reads and writes the app's settings through Android SharedPreferences, spread over several named
 * files. There is a per-user file named from the logged-in uid and a shared "LoginData" file for
 * pre-login data, server URLs, session id and version. A "LastLoginData" file holds the last
 * credentials and login flags, and one file per SNS type holds third-party tokens. getInstance
 * hands out one instance and, on every call, re-points the static piaoaoPrefereces handle at the
 * per-user file or at "LoginData". Every write opens an editor and ends with commit, which writes
 * synchronously.
 */
package com.pridavan.logic.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.melrirel.common.geo.Point;
import com.melrirel.common.sns.PiaoaoSnsToken;

public class PiaoaoPreferenceManager {

	private static final String TAG = PiaoaoPreferenceManager.class
			.getSimpleName();

	/**
	 * Prefix of the per-user file name; the uid is appended as a decimal number, so uid 1005 gives
	 * "piaoao_preference_1005".
	 */
	private static final String PREFERENCE_NAME = "piaoao_preference_";
	/**
	 * The same key is written both to the file behind piaoaoPrefereces (saveUserId/getUid) and to
	 * "LoginData" (saveMyUid/getMyUid); because the files differ, the two values are independent.
	 */
	private static final String UID = "UID";
	private static final String WEIBO_UID = "WEIBO_UID";

	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_TOKEN_SECRET = "access_token_secret";

	private static final String UPDATE = "update";
	private static final String PUBLISH_PHOTO_LEVEL = "publish_photo_level";
	private static final String PIAOAO_TOKEN = "piaoao_token";
	private static final String SNS_TYPE = "sns_type";
	private static final String SNS_UID = "sns_uid";
	private static final String SNS_NICK_NAME = "sns_nick_name";
	private static final String SNS_NAME = "sns_name";
	/**
	 * Latitude and longitude are kept as ints, storing the Point's latitudeE6 and longitudeE6
	 * fields unchanged, so no floating-point conversion happens here.
	 */
	private static final String LAST_LATITUDE = "last_latitude";
	private static final String LAST_LONGITUDE = "last_longitude";
	private static final String MAP_LATITUDE = "map_latitude";
	private static final String MAP_LONGITUDE = "map_longitude";
	private static final String MAP_ZOOM_LEVEL = "map_zoom_level";
	private static final String SYSTEM_REMCOMMEND = "system_recommend";
	private static final String PIAOXIN_LAST_SELECTED = "piaoxin_last_selected";
	private static final String NEWS_LAST_SELECTED = "news_last_selected";
	private static final String LAST_TAB = "last_tab";

	private static final String LOGIN_PIAOAO_EMAIL = "login_piaoao_email";
	private static final String LOGIN_PIAOAO_PASSWORD = "login_piaoao_password";
	private static final String LOGIN_PIAOAO_REMEMBER_PWD = "login_piaoao_remember_pwd";
	private static final String SETTING_BANDWIDTH = "setting_bandwidth";
	private static final String SETTING_ALERT_TYPE = "setting_alert_type";
	private static final String SETTING_AUTO_LOGIN = "setting_auto_login";
	private static final String SETTING_IM = "setting_im";

	private static final String SETTING_BIRTHDAY = "setting_birthday";
	private static final String SETTING_HOMETOWN = "setting_hometown";
	private static final String SETTING_CELL_PHONE = "setting_cell_phone";
	private static final String SETTING_QQ = "setting_qq";
	private static final String SETTING_MSN = "setting_msn";
	private static final String SETTING_LIVING_PLACE = "setting_living_place";
	private static final String SETTING_WORK_EXP = "setting_work_exp";
	private static final String SETTING_STUDY_EXP = "setting_study_exp";

	// show or hide prompt keys
	private static final String LOOK_PIAOTU_PROMPT = "look_piaotu_prompt";
	private static final String LOOK_BIG_PHOTO = "look_big_photo";
	private static final String PUBLISH_PHOTO_PROMPT = "publish_photo_prompt";
	private static final String SHOW_PROMPT_MESSAGE = "show_prompt_message";
	private static final String SHORTCUT_CREATE = "shortcut_create";

	private static final String IMAGE_DOWNLOAD_URL = "image_download_url";
	private static final String IMAGE_UPLOAD_URL = "image_upload_url";
	private static final String VOICE_UPLOAD_URL = "voice_upload_url";
	private static final String VOICE_DOWNLOAD_URL = "voice_download_url";
	private static final String SERVER_URL = "server_url";
	private static final String SERVER_IP = "server_ip";
	private static final String SESSIONID = "sessionid";

	private static final String CURRENT_VERSION = "current_version";

	private static final String LAST_CIRCLE_INDEX = "last_circle_index";

	private static final String PUSH_TYPE = "PUSH_TYPE";

	private static final String CLEAR_DATE = "clear_date";
	private static final String ANNOUNCE_ID = "announce_id";

	/**
	 * Created lazily by getInstance and never replaced afterwards, so every caller shares one
	 * object.
	 */
	private static PiaoaoPreferenceManager instance;

	/**
	 * Static handle used by every method that does not open its own file; it is reassigned on each
	 * getInstance call. Methods that declare a local variable of the same name shadow it and never
	 * touch it.
	 */
	private static SharedPreferences piaoaoPrefereces;

	/**
	 * Makes the same file choice as getInstance, which repeats that choice right after
	 * construction anyway, so the result of the first call does not depend on this body alone.
	 */
	private PiaoaoPreferenceManager() {

		if (GlobalField.myUserInfo == null) {
			Log.d(TAG, "GlobalField.myUserInfo ==null");
			piaoaoPrefereces = PiaoaoApplication.globalContext
					.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		} else {
			Log.d(TAG, "GlobalField.myUserInfo != null");
			long userId = GlobalField.myUserInfo.uid;
			// With uid 1005 this opens "piaoao_preference_1005"; with no user info the branch
			// above opens "LoginData" instead.
			piaoaoPrefereces = PiaoaoApplication.globalContext
					.getSharedPreferences(PREFERENCE_NAME + userId,
							Context.MODE_PRIVATE);
		}

	}

	/**
	 * Re-selects the file on every call, not just the first, so after login or logout a new
	 * getInstance call moves all handle-based reads and writes to the right file. Because the
	 * handle is static, an instance obtained earlier also sees the switch. Callers should call
	 * this again after GlobalField.myUserInfo changes.
	 */
	public static PiaoaoPreferenceManager getInstance() {
		if (instance == null) {
			instance = new PiaoaoPreferenceManager();
		}
		if (GlobalField.myUserInfo != null) {
			piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
					.getSharedPreferences(
							PREFERENCE_NAME + GlobalField.myUserInfo.uid,
							Context.MODE_PRIVATE);
		} else {
			piaoaoPrefereces = PiaoaoApplication.globalContext
					.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		}
		return instance;
	}

	/**
	 * Each SNS type gets its own file, named from a fixed prefix plus the type number, so tokens
	 * for different types never overwrite each other. These files do not depend on the logged-in
	 * user. A new save for the same type replaces all seven values at once.
	 */
	public void saveSnsParams(PiaoaoSnsToken snsToken) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("Weibo_" + snsToken.getSnsType(),
						Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();

		preferencesEditor.putInt(SNS_TYPE, snsToken.getSnsType());
		preferencesEditor.putString(SNS_UID, snsToken.getSnsUID());
		preferencesEditor.putString(SNS_NICK_NAME, snsToken.getSnsNickname());
		preferencesEditor.putString(SNS_NAME, snsToken.getSnsName());
		preferencesEditor.putString(PIAOAO_TOKEN, snsToken.getPiaoaoToken());
		preferencesEditor.putString(ACCESS_TOKEN, snsToken.getAccessToken());
		preferencesEditor.putString(ACCESS_TOKEN_SECRET,
				snsToken.getAccessTokenSecret());

		preferencesEditor.commit();

	}

	/**
	 * Never returns null: a type that was never saved yields a token with that type and empty
	 * strings in every field. Use hasBindSns to tell a stored token from that empty one.
	 */
	public PiaoaoSnsToken getSnsParams(int snsType) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("Weibo_" + snsType, Context.MODE_PRIVATE);

		PiaoaoSnsToken snsToken = new PiaoaoSnsToken();

		snsToken.setSnsType(snsType);
		snsToken.setSnsName(piaoaoPrefereces.getString(SNS_NAME, ""));
		snsToken.setSnsNickname(piaoaoPrefereces.getString(SNS_NICK_NAME, ""));
		snsToken.setPiaoaoToken(piaoaoPrefereces.getString(PIAOAO_TOKEN, ""));
		snsToken.setAccessToken(piaoaoPrefereces.getString(ACCESS_TOKEN, ""));
		snsToken.setAccessTokenSecret(piaoaoPrefereces.getString(
				ACCESS_TOKEN_SECRET, ""));
		snsToken.setSnsUID(piaoaoPrefereces.getString(SNS_UID, ""));

		return snsToken;
	}

	/**
	 * Clears every key in that type's file, after which hasBindSns returns false and getSnsParams
	 * returns an empty token.
	 */
	public void removeSnsParams(int snsType) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("Weibo_" + snsType, Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.clear();
		preferencesEditor.commit();
	}

	/**
	 * Binding is judged only by a non-empty stored SNS uid, so a token saved with an empty uid
	 * counts as not bound even if its access token is set.
	 */
	public boolean hasBindSns(int snsType) {

		boolean isBind = false;
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("Weibo_" + snsType, Context.MODE_PRIVATE);
		String uid = piaoaoPrefereces.getString(SNS_UID, "");
		if (uid.equals("")) {
			isBind = false;
		} else {
			isBind = true;
		}
		return isBind;
	}

	/**
	 * 保存用户id
	 * 
	 * @param uid
	 */
	public void saveUserId(long uid) {
		// Writes to whichever file the last getInstance call selected: the per-user file when
		// logged in, otherwise "LoginData".
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putLong(UID, uid);
		preferencesEditor.commit();
	}

	/**
	 * get用户ID
	 * 
	 * @return
	 */
	public long getUid() {
		// Returns -1 when no uid has been saved in the currently selected file.
		return piaoaoPrefereces.getLong(UID, -1);

	}

	/**
	 * False until putUpdate runs; putUpdate only ever stores true.
	 */
	public boolean getUpdate() {
		return piaoaoPrefereces.getBoolean(UPDATE, false);

	}

	public void putUpdate() {
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putBoolean(UPDATE, true);
		preferencesEditor.commit();
	}

	/**
	 * Returns 0 when no level has been stored in the currently selected file.
	 */
	public int getPermitLevel() {
		return piaoaoPrefereces.getInt(PUBLISH_PHOTO_LEVEL, 0);

	}

	/**
	 * 保存票e网登录数据
	 * 
	 * @param email
	 * @param password
	 * @param isRemberPwd
	 * @param autoLogin
	 */
	public void savePiaoaoLoginParams(String email, String password,
			boolean isRemberPwd, boolean autoLogin) {
		// Login data goes to "LastLoginData", which does not depend on the current user, so it
		// survives logout and is readable before the next login.
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
				.getSharedPreferences("LastLoginData", Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();

		preferencesEditor.putString(LOGIN_PIAOAO_EMAIL, email);
		preferencesEditor.putString(LOGIN_PIAOAO_PASSWORD, password);
		preferencesEditor.putBoolean(LOGIN_PIAOAO_REMEMBER_PWD, isRemberPwd);
		preferencesEditor.putBoolean(SETTING_AUTO_LOGIN, autoLogin);

		preferencesEditor.commit();
	}

	/**
	 * 获取票e网登录信息
	 * 
	 * @return
	 */
	public String[] getPiaoaoLoginParams() {

		SharedPreferences piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
				.getSharedPreferences("LastLoginData", Context.MODE_PRIVATE);

		// Array layout is [email, password, remember flag, auto-login flag], with the flags as
		// "true" or "false" strings for callers to parse back. With nothing saved the result is
		// {"", "", "false", "false"}.
		return new String[] {
				piaoaoPrefereces.getString(LOGIN_PIAOAO_EMAIL, ""),
				piaoaoPrefereces.getString(LOGIN_PIAOAO_PASSWORD, ""),
				Boolean.toString(piaoaoPrefereces.getBoolean(
						LOGIN_PIAOAO_REMEMBER_PWD, false)),
				Boolean.toString(piaoaoPrefereces.getBoolean(
						SETTING_AUTO_LOGIN, false)) };
	}

	/**
	 * 获取票e网登录信息
	 * 
	 * @return
	 */
	public String[] getOldPiaoaoLoginParams() {

		// Reads the same four keys as getPiaoaoLoginParams, but from "LoginData" instead of
		// "LastLoginData".
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		return new String[] {
				piaoaoPrefereces.getString(LOGIN_PIAOAO_EMAIL, ""),
				piaoaoPrefereces.getString(LOGIN_PIAOAO_PASSWORD, ""),
				Boolean.toString(piaoaoPrefereces.getBoolean(
						LOGIN_PIAOAO_REMEMBER_PWD, false)),
				Boolean.toString(piaoaoPrefereces.getBoolean(
						SETTING_AUTO_LOGIN, false)) };
	}

	/**
	 * 获取自动登录
	 * 
	 * @return
	 */
	public boolean getPiaoaoIsAutoLogin() {
		// Shares its key with savePiaoaoLoginParams and savePiaoaoIsAutoLogin, so whichever wrote
		// last decides the result; false when never written.
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
				.getSharedPreferences("LastLoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getBoolean(SETTING_AUTO_LOGIN, false);
	}

	/**
	 * 保存自动登录
	 * 
	 * @param isAutoLogin
	 */
	public void savePiaoaoIsAutoLogin(boolean isAutoLogin) {
		// Updates only the auto-login flag; email, password and the remember flag in the same file
		// stay unchanged.
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
				.getSharedPreferences("LastLoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putBoolean(SETTING_AUTO_LOGIN, isAutoLogin);
		preferencesEditor.commit();
	}

	/**
	 * 获取是否记住登录密码
	 * 
	 * @return
	 */
	public boolean getPiaoaoIsRemberLoginPw() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
				.getSharedPreferences("LastLoginData", Context.MODE_PRIVATE);

		// Defaults to true when nothing is stored, while getPiaoaoLoginParams reports the same
		// missing key as "false".
		return piaoaoPrefereces.getBoolean(LOGIN_PIAOAO_REMEMBER_PWD, true);
	}

	/**
	 * 获取最后一次点飘位置
	 * 
	 * @return
	 */
	public int[] getLastLocationParams() {

		// Returns {-1, -1} when no location has been saved; saveLocation always writes both values
		// in one commit.
		return new int[] {
				piaoaoPrefereces.getInt(LAST_LATITUDE, -1),
				piaoaoPrefereces.getInt(LAST_LONGITUDE, -1) };
	}

	/**
	 * 保存最后点飘位置
	 * 
	 * @param mPoint
	 */
	public void saveLocation(Point mPoint) {

		// mPoint must not be null, since both of its fields are read directly.
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putInt(LAST_LATITUDE, mPoint.latitudeE6);
		preferencesEditor.putInt(LAST_LONGITUDE, mPoint.longitudeE6);
		preferencesEditor.commit();
	}
	
	/**
	 * 保存新闻类型选择状态
	 * @param position
	 */
	public void saveNewsSelected(int position) {
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putInt(NEWS_LAST_SELECTED, position);
		preferencesEditor.commit();
	}
	
	/**
	 * 获取新闻类型选择状态
	 * @return
	 */
	public int getNewsSelected() {
		// Returns 0 when no selection has been saved in the currently selected file.
		return piaoaoPrefereces.getInt(NEWS_LAST_SELECTED, 0);
	}

	/**
	 * Replaces only the stored password in "LastLoginData"; the email and both flags keep their
	 * previous values.
	 */
	public void changePiaoaoLoginPw(String pw) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.getInstance().getBaseContext()
				.getSharedPreferences("LastLoginData", Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();

		preferencesEditor.putString(LOGIN_PIAOAO_PASSWORD, pw);

		preferencesEditor.commit();
	}

	public boolean getSystemRecommend() {

		// False when never saved in the currently selected file.
		return piaoaoPrefereces.getBoolean(SYSTEM_REMCOMMEND, false);
	}

	public void saveSystemRecommend(boolean isRecommend) {

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putBoolean(SYSTEM_REMCOMMEND, isRecommend);
		preferencesEditor.commit();
	}

	/**
	 * The three int settings go to the file behind piaoaoPrefereces, while the auto-login flag
	 * goes to "LastLoginData" through savePiaoaoIsAutoLogin. These are two separate commits, so
	 * the first can succeed while the second is still pending.
	 */
	public void saveSystemSetting(int bandwidth, int alertType, int im,
			boolean autoLogin) {
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putInt(SETTING_BANDWIDTH, bandwidth);
		preferencesEditor.putInt(SETTING_ALERT_TYPE, alertType);
		preferencesEditor.putInt(SETTING_IM, im);
		preferencesEditor.commit();

		savePiaoaoIsAutoLogin(autoLogin);
	}

	/**
	 * Stored in the currently selected file, so each logged-in user keeps their own last tab.
	 */
	public void saveLastTab(int tab) {
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putInt(LAST_TAB, tab);
		preferencesEditor.commit();

	}

	public int getLastTab() {
		// Returns -1 when no tab has been saved.
		return piaoaoPrefereces.getInt(LAST_TAB, -1);
	}

	public String getSessionID() {
		// The session id always lives in "LoginData", whoever is logged in; it returns "" when
		// absent or after clearSessionID.
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(SESSIONID, "");
	}

	public void saveSessionID() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Stores GlobalField.sessionID as it is at call time, so that field must be set before
		// this is called.
		preferencesEditor.putString(SESSIONID, GlobalField.sessionID);
		preferencesEditor.commit();
	}

	public void clearSessionID() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Removes the key rather than storing an empty string, so getSessionID falls back to its
		// "" default.
		preferencesEditor.remove(SESSIONID);
		preferencesEditor.commit();
	}

	public String getImageDownloadUrl() {
		// Server URLs are kept in "LoginData" so they are available before any user has logged in;
		// each getter returns "" when nothing is stored.
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(IMAGE_DOWNLOAD_URL, "");
	}

	public void saveImageDownloadUrl(String url) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Overwrites any earlier value; the matching getter reads the same key from the same file.
		preferencesEditor.putString(IMAGE_DOWNLOAD_URL, url);
		preferencesEditor.commit();
	}

	public String getImageUploadUrl() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(IMAGE_UPLOAD_URL, "");
	}

	public void saveImageUploadUrl(String url) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Same file and pattern as the download URL; getImageUploadUrl returns whatever was last
		// committed here.
		preferencesEditor.putString(IMAGE_UPLOAD_URL, url);
		preferencesEditor.commit();
	}

	public String getVoiceUploadUrl() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(VOICE_UPLOAD_URL, "");
	}

	public void saveVoiceUploadUrl(String url) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Stored in "LoginData" alongside the other server URLs.
		preferencesEditor.putString(VOICE_UPLOAD_URL, url);
		preferencesEditor.commit();
	}

	public String getVoiceDownloadUrl() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(VOICE_DOWNLOAD_URL, "");
	}

	public void saveVoiceDownloadUrl(String url) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Stored in "LoginData" alongside the other server URLs.
		preferencesEditor.putString(VOICE_DOWNLOAD_URL, url);
		preferencesEditor.commit();
	}

	public String getServerIp() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(SERVER_IP, "");
	}

	public void saveServerIp(String url) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// The parameter is named url, but its value is stored under the SERVER_IP key that
		// getServerIp reads.
		preferencesEditor.putString(SERVER_IP, url);
		preferencesEditor.commit();
	}

	public long getMyUid() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		// Reads UID from "LoginData" only, whatever file getInstance has selected. It defaults to
		// 1 when absent, whereas getUid defaults to -1.
		return piaoaoPrefereces.getLong(UID, 1);
	}

	public String getCurrentVersion() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getString(CURRENT_VERSION, "");
	}

	public void saveCurrentVersion() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Stores the version string resource as it is at call time; comparing getCurrentVersion
		// with that resource shows whether the stored value is from a different build.
		preferencesEditor.putString(CURRENT_VERSION,
				PiaoaoApplication.globalContext.getResources().getString(
						R.string.version));
		preferencesEditor.commit();
	}

	public void saveMyUid(long uid) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Writes UID into "LoginData" directly, which is where getMyUid reads it; this stays
		// separate from the per-user value written by saveUserId.
		preferencesEditor.putLong(UID, uid);
		preferencesEditor.commit();
	}

	public void saveMySnsUid(long uid) {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		// Kept as a long in "LoginData", separate from the string SNS uid stored in each per-type
		// token file.
		preferencesEditor.putLong(WEIBO_UID, uid);
		preferencesEditor.commit();
	}

	public void saveLastCircleIndex(int index) {
		// Stored in the currently selected file; getLastCircleIndex returns -1 until this is
		// called.
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putInt(LAST_CIRCLE_INDEX, index);
		preferencesEditor.commit();

	}

	public int getLastCircleIndex() {
		return piaoaoPrefereces.getInt(LAST_CIRCLE_INDEX, -1);
	}

	public void saveLastPersonPushSetting(int pushType) {
		// The push type lives in "LoginData", so one value is shared by all users on the device;
		// getLastPersonPushType returns 0 when it was never saved.
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = piaoaoPrefereces.edit();
		preferencesEditor.putInt(PUSH_TYPE, pushType);
		preferencesEditor.commit();
	}

	public int getLastPersonPushType() {
		SharedPreferences piaoaoPrefereces = PiaoaoApplication.globalContext
				.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		return piaoaoPrefereces.getInt(PUSH_TYPE, 0);
	}
}
