/*
 * Drives the login screen: password login, social-network OAuth login, password-reset requests, a
 * one-time client report and the announcement or forced-update dialog that its reply can trigger.
 * Every request goes out through PiaoaoApplication's ls or HttpTaskManager with this activity as
 * callback, and the replies come back to onRefresh or one of the onException overloads, keyed by
 * the task id (10 reset, 126 OAuth URL, 127 OAuth login, 128 login, 132 report). preInvoke and
 * postInvoke bracket each user-started request by locking the login button and showing or hiding
 * the progress dialog. A successful login replaces the shared DataStorer, starts the MainService
 * timer, fetches SNS tokens and prices, then opens the next screen and finishes this one.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.HttpTaskManager;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.MainService;
import com.pridavan.service.database.DataStorer;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.ui.adapter.MyArrayAdapter;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.AsyncTaskFactory.ProgressCallback;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.Utils;
import com.melrirel.common.enums.WhatToBuy;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.SystemAnnouncement;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.service.param.ReportClientOpt;
import com.melrirel.common.sns.OAuthReqInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONRpcException;

public class UI_Login extends MelriRelActivity implements IFActivityCallback,
		OnClickListener, OnCheckedChangeListener {

	private DialogUtil dialogUtil;
	private String password;
	private String email;
	/**
	 * Token from the task-126 reply; the recommend dialog's buttons later send it to loginByOAuth
	 * to finish the same OAuth session.
	 */
	private String piaoaoToken;
	private TelephonyManager telephonyManager;

	private RelativeLayout mainLayout;
	private AutoCompleteTextView etAccount;

	private ImageView btnCloseDialog;
	private TextView btnForgetPw;
	private TextView btnReg;
	private Button btLogin;

	private LinearLayout btnLoginBySina;
	private LinearLayout btnLoginByQQ;

	private CheckBox rememberBox;
	private CheckBox autoBox;
	private EditText etPw;
	private RelativeLayout layoutSystemNotice;
	private TextView tvNoticeContent;
	private SystemAnnouncement announcement;
	/**
	 * Holds the address last sent for a password reset; only findPassword writes it.
	 */
	private String emailFindPw = "";

	/**
	 * Set from the registration result (request 23); in the task-128 reply it chooses UI_Guide
	 * over UI_TopFrame, and in the task-127 reply it is passed on as the "NewReg" extra.
	 */
	private boolean blNewReg = false;
	private ProgressDialog mProgressDialog;

	private AlertDialog weiboRecommendDialog;
	/**
	 * Guards onStart so the ServerInfo from the launching intent is handled once, even though
	 * onStart runs again after every return to this screen.
	 */
	private boolean blHasShow = false;
	/**
	 * Bit flags ORed into the SNS action: index 0 holds 1 or 0 and index 1 holds 2 or 0. Both
	 * start set, matching the dialog's two pre-checked items, so an untouched dialog sends 1 | 2 =
	 * 3.
	 */
	int[] snsAction = { 1, 2 };
	/**
	 * The SNS type chosen in loginBySns, kept until the recommend dialog completes the OAuth login
	 * with it.
	 */
	private int weiboType;
	/**
	 * Loaded from preferences in initData and cleared by the first onResume, so auto-login fires
	 * at most once per instance.
	 */
	private boolean isAuto;
	private boolean isRemember;
	/**
	 * Non-null once a download has started; showUpdateDialog uses that to turn the download button
	 * into an install button.
	 */
	AsyncTaskFactory.DownLoadUpdateAPK apk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Needed by reportClient for the device id.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Starts MainService before any login can succeed; both login replies later call
		// MainService.getIntance().startTimer().
		Intent it = new Intent(this, MainService.class);
		startService(it);

		// initView must come first: initData writes into etAccount, etPw and the check boxes that
		// initView looks up. The check-box listeners are already attached, so restoring their
		// states runs through onCheckedChanged.
		initView();
		initData();

		MobclickAgent.onError(this);
	}

	/**
	 * Sends task 132 to the DS_POINT server, describing this client by OS, language, version
	 * string, architecture, scope "1" and device id. The reply (a ServerInfo) is handled in
	 * onRefresh, which forwards any update or announcement to showAnnounceHandler. No progress
	 * dialog is shown, so its replies never need postInvoke.
	 */
	private void reportClient() {
		HttpClient httpClient = new HttpClient(GlobalField.DS_POINT);

		ReportClientOpt reportClientOpt = new ReportClientOpt();
		reportClientOpt.setClientOS("Android");
		reportClientOpt.setClientLang(Locale.getDefault().getLanguage());
		reportClientOpt.setClientVer(getResources().getString(R.string.version));
		reportClientOpt.setClientArch("ARM");
		reportClientOpt.setScope(String.valueOf(1));
		reportClientOpt.setClientUniqueNo(telephonyManager.getDeviceId());
		LogicHttpTask task = new LogicHttpTask(132, "ds.reportClient", new Object[] { reportClientOpt }, this, httpClient);
		HttpTaskManager.getInstance().doTask(task);
	}

	/**
	 * Restores the saved account into the form; result[0] is the email and result[1] the password.
	 */
	private void initData() {
		String[] old = PiaoaoPreferenceManager.getInstance().getOldPiaoaoLoginParams();
		String[] result = PiaoaoPreferenceManager.getInstance().getPiaoaoLoginParams();
		// An empty email in the current parameters means nothing was saved under them, so the
		// older stored pair is used instead.
		if ("".equals(result[0])) {
			result = old;
		}
		email = result[0];
		password = result[1];
		isAuto = PiaoaoPreferenceManager.getInstance().getPiaoaoIsAutoLogin();
		isRemember = PiaoaoPreferenceManager.getInstance().getPiaoaoIsRemberLoginPw();

		etAccount.setText(email);
		// The password is refilled only when "remember" was saved; the email is always restored.
		if (isRemember) {
			etPw.setText(password);
		} else {
			etPw.setText("");
		}
		rememberBox.setChecked(isRemember);
		autoBox.setChecked(isAuto);

		// Creates mProgressDialog here, so preInvoke must not run before initData finishes.
		dialogUtil = new DialogUtil();
		mProgressDialog = new ProgressDialog(this);

		mainLayout = (RelativeLayout) findViewById(R.id.main_base_layout);
		btnReg = (TextView) findViewById(R.id.iv_reg);
		btnForgetPw = (TextView) findViewById(R.id.iv_find_pw);
		btnReg.setOnClickListener(this);
		btnForgetPw.setOnClickListener(this);

		// Offers GlobalField.items as completions in the account field.
		MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(PiaoaoApplication.globalContext, android.R.layout.simple_dropdown_item_1line, GlobalField.items);
		etAccount.setAdapter(adapter);
	}

	private void initView() {
		// Built once and shown after the OAuth web page returns "200" (request 24). Whichever
		// button is pressed, it finishes the login through loginByOAuth (task 127) with weiboType
		// and piaoaoToken. The positive button sends the checked items as a bit mask; the negative
		// button sends 0.
		weiboRecommendDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_more).setTitle("您已成功登录飘飘")
				.setMultiChoiceItems(R.array.weibo_recommend_items3, new boolean[] { true, true }, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
						if (whichButton == 0) {
							// Writing 1 or 0 (and 2 or 0 below) keeps each item on its own bit, so
							// unchecking only the second item leaves 1 | 0 = 1.
							snsAction[0] = (isChecked ? 1 : 0);
						}
						if (whichButton == 1) {
							snsAction[1] = (isChecked ? 2 : 0);
						}
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						preInvoke();
						GlobalField.clientEnv.setSnsAction(snsAction[0] | snsAction[1]);
						HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.loginByOAuth(weiboType, piaoaoToken, GlobalField.clientEnv, UI_Login.this,
								httpClient);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						preInvoke();
						GlobalField.clientEnv.setSnsAction(0);
						HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.loginByOAuth(weiboType, piaoaoToken, GlobalField.clientEnv, UI_Login.this,
								httpClient);
					}
				}).create();

		etAccount = (AutoCompleteTextView) findViewById(R.id.et_account);
		etPw = (EditText) findViewById(R.id.et_pw);
		btLogin = (Button) findViewById(R.id.btn_login);

		btnLoginBySina = (LinearLayout) findViewById(R.id.btn_login_by_sina);
		btnLoginByQQ = (LinearLayout) findViewById(R.id.btn_login_by_qq);

		btLogin.setOnClickListener(this);
		btnLoginBySina.setOnClickListener(this);
		btnLoginByQQ.setOnClickListener(this);

		rememberBox = (CheckBox) findViewById(R.id.cb_rem_pw);
		autoBox = (CheckBox) findViewById(R.id.cb_auto_login);
		rememberBox.setOnCheckedChangeListener(this);
		autoBox.setOnCheckedChangeListener(this);

		// Inflated once and reused by showAnnouncement for every notice; its close button is
		// routed through onClick as del_btn.
		layoutSystemNotice = (RelativeLayout) View
				.inflate(PiaoaoApplication.globalContext, R.layout.system_announcement, null);
		tvNoticeContent = (TextView) layoutSystemNotice.findViewById(R.id.tv_content);
		btnCloseDialog = (ImageView) layoutSystemNotice.findViewById(R.id.del_btn);
		btnCloseDialog.setOnClickListener(this);
		etAccount.setImeActionLabel("", EditorInfo.IME_ACTION_NEXT);
		// Moves focus from the account field to the password field on the Next action. Returning
		// false leaves the keyboard's default handling in place.
		etAccount.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					etPw.requestFocus();
				}
				return false;
			}
		});
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postInvoke();
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postInvoke();
		postException(invocation);
	}

	/**
	 * when exception,call this method
	 * 
	 * @param invocation
	 */
	private void postException(LogicHttpTask invocation) {
		// Ids not listed, such as 132 for the client report, get no message; for them the caller
		// has already hidden the progress.
		switch (invocation.id) {
		case 10: // reset password
			Toast.makeText(this, R.string.reset_pw_fail, Toast.LENGTH_SHORT).show();
			break;
		case 126: // get oauth
			// url
			Toast.makeText(this, R.string.get_oauth_fail, Toast.LENGTH_SHORT).show();
			break;
		case 127: // submit oauth result
			Toast.makeText(this, R.string.login_by_sinaweibo_fail, Toast.LENGTH_SHORT).show();
			break;
		case 128: // login
			Toast.makeText(this, R.string.loginFailed, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		postInvoke();
		switch (invocation.id) {
		case 10: // reset password
			ErrorHandler.show(getResources().getString(R.string.reset_pw_fail), e.getCode());
			break;
		case 126: // get oauth
			// url
			ErrorHandler.show(getResources().getString(R.string.get_oauth_fail), e.getCode());
			break;
		case 127: // submit oauth result
			ErrorHandler.show(getResources().getString(R.string.login_by_sinaweibo_fail), e.getCode());
			break;
		case 128: // login
			ErrorHandler.show(getResources().getString(R.string.loginFailed), e.getCode());
			break;
		}
	}

	/**
	 * Shows the current announcement at most once per id. The last shown id is kept in the
	 * "AnnounceID" preferences, and -1 is the default when none is stored. The caller must set
	 * announcement first.
	 */
	private void showAnnouncement() {

		SharedPreferences mySharedPreferences = getSharedPreferences("AnnounceID",
				Activity.MODE_PRIVATE);
		long clientLastID = mySharedPreferences.getLong("ClientLastID", -1);

		if (clientLastID != announcement.id) {

			SharedPreferences preferences = getSharedPreferences("AnnounceID", Activity.MODE_PRIVATE);
			Editor e = preferences.edit();
			// The id is stored before the dialog opens, so a notice counts as seen even if the
			// activity finishes before it appears.
			e.putLong("ClientLastID", announcement.id);
			e.commit();
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil();
			}
			tvNoticeContent.setText(announcement.content);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(int) (PiaoaoApplication.getInstance().screenWidth * 0.9), RelativeLayout.LayoutParams.WRAP_CONTENT);
			dialogUtil.createDialog(this, layoutSystemNotice, layoutParams);
			// Skips showing when the activity is finishing, since a dialog cannot be attached to a
			// closing window; the id stays stored either way.
			if (!isFinishing())
				dialogUtil.showDialog();
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		case 126: { // get oauth
			postInvoke();
			OAuthReqInfo retvalReq = (OAuthReqInfo) retval;
			// The token is kept for the later task-127 login, and the authorize URL opens in
			// WebActivity. Its answer comes back to onActivityResult under request code 24.
			piaoaoToken = retvalReq.piaoaoToken;
			String url = retvalReq.authorizeUrl;
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("flag", false);
			startActivityForResult(intent, 24);
		}
			break;
		case 127: { // submit oauth result
			postInvoke();

			// The shared DataStorer is finalized before it is replaced, so the old user's store is
			// closed before a store for the new uid is made.
			if (PiaoaoApplication.getInstance().ds != null) {
				// closed the database instance manually before create other one
				// instance.
				try {
					PiaoaoApplication.getInstance().ds.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			MainService.getIntance().startTimer();

			// Task 127 takes the uid from getMyUid, while task 128 below takes it from
			// GlobalField.myUserInfo.
			PiaoaoApplication.getInstance().ds = new DataStorer(PiaoaoApplication.getInstance().getMyUid());
			// 将starter的用户信息保存到Preference
			PiaoaoPreferenceManager.getInstance().saveMyUid(PiaoaoApplication.getInstance().getMyUid());

			// Both requests run with this activity as callback even though finish() follows; their
			// replies carry other task ids, so this switch ignores them.
			getSnsTokens();
			getPrices();

			Intent intent = new Intent(this, UI_TopFrame.class);
			// After an OAuth login, blNewReg only travels as an extra; the top frame always opens.
			intent.putExtra("NewReg", blNewReg);
			startActivity(intent);
			finish();
		}
			break;
		case 10: // reset password
			postInvoke();
			Toast.makeText(this, getResources().getString(R.string.reset_pw_success), Toast.LENGTH_SHORT).show();
			break;
		case 128: // login
			postInvoke();
			// Saves the form values and check-box states before leaving, which is what initData
			// reads on the next launch.
			saveParams();
			if (PiaoaoApplication.getInstance().ds != null) {
				// closed the database instance manually before create other one
				// instance.
				try {
					PiaoaoApplication.getInstance().ds.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			MainService.getIntance().startTimer();

			PiaoaoApplication.getInstance().ds = new DataStorer(GlobalField.myUserInfo.uid);
			// 将starter的用户信息保存到Preference
			PiaoaoPreferenceManager.getInstance().saveMyUid(GlobalField.myUserInfo.uid);

			getSnsTokens();
			getPrices();
			// A login that follows a fresh registration (blNewReg from request 23) opens UI_Guide;
			// any other login opens UI_TopFrame.
			if (!blNewReg) {
				Intent intent = new Intent(this, UI_TopFrame.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UI_Guide.class);
				startActivity(intent);
			}
			finish();
			break;
		case 132: // report client
			// The reply is handed to showAnnounceHandler as a Message instead of being shown right
			// here.
			ServerInfo result = ((ServerInfo) retval);
			SystemAnnouncement[] an = result.getSysNotices();
			// When the update site's importantLevel equals 9, the update dialog wins: the break
			// skips the announcement, so only one dialog appears.
			if (result.getUpdateSite() != null && result.getUpdateSite().importantLevel.intValue() == 9) {
				Message msg = new Message();
				msg.obj = result.getUpdateSite();
				msg.what = 1;
				showAnnounceHandler.sendMessage(msg);
				break;
			}
			// Only the first notice in the array is shown.
			if (null != an && an.length > 0) {
				SystemAnnouncement a = an[0];
				Message msg = new Message();
				msg.obj = a;
				msg.what = 0;
				showAnnounceHandler.sendMessage(msg);
			}
			break;
		}

	}

	/** 价格表 (置顶, 等级, 推送), 由 LogicHttpTask 存入 GlobalField **/
	private void getPrices() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// Starts one inquiry per item, all sharing one HttpClient; each reply comes back through
		// onRefresh under its own task id.
		for (int whatToBuy : new int[] { WhatToBuy.PiaoTop, WhatToBuy.UserLevel, WhatToBuy.PushToOther }) {
			PiaoaoApplication.getInstance().ls.inquery(whatToBuy, this, httpClient);
		}
	}

	private void getSnsTokens() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// Clears the SNS action on the shared clientEnv before the request, so a value left over
		// from the recommend dialog is not sent again.
		GlobalField.clientEnv.setSnsAction(0);
		PiaoaoApplication.getInstance().ls.getPiaoaoSnsTokens(null, GlobalField.clientEnv, this, httpClient);
	}

	/**
	 * Starts OAuth from scratch: remembers the type for the recommend dialog and requests the
	 * authorize URL (task 126).
	 */
	private void loginBySns(int socialNetworkType) {
		Log.e("socialNetworkType", "" + socialNetworkType);
		// Set before the request goes out so weiboType is ready when the web page returns.
		weiboType = socialNetworkType;
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getOAuthReqInfo(socialNetworkType, GlobalField.clientEnv, this, httpClient);
	}

	/**
	 * Sends the field contents as they are; callers run preLogin first to normalise and check
	 * them. The reply is task 128.
	 */
	private void login() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.login(etAccount.getText().toString(), etPw.getText().toString(), 1,
				GlobalField.clientEnv, this, httpClient);
	}

	@Override
	public void saveParams() {
		PiaoaoPreferenceManager.getInstance().savePiaoaoLoginParams(
				etAccount.getText().toString(),
				etPw.getText().toString(),
				rememberBox.isChecked(), autoBox.isChecked());
	}

	/**
	 * Removes all whitespace from the string.
	 * **/
	private String replaceBlank(String originStr) {

		// For example, "a b\tc" becomes "abc".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(originStr);
		return m.replaceAll("");
	}

	/**
	 * Converts the ASCII upper-case letters of the string to lower case.
	 * **/
	public static String upperStrToLowerStr(String str) {
		String after = "";
		for (int i = 0; i < str.length(); i++) {
			char c = upperCaseToLowerCase(str.charAt(i));
			after += c;
		}
		return after;
	}

	/**
	 * Converts an ASCII upper-case letter to lower case.
	 * **/
	public static char upperCaseToLowerCase(char c) {
		if (c >= 'A' && c <= 'Z') {
			// ASCII upper and lower case letters lie 32 apart, so 'A' (65) becomes 'a' (97);
			// anything outside 'A' to 'Z' comes back as it was.
			return (char) (c + 32);
		}
		return c;
	}

	/**
	 * The dialog can be cancelled, so Back closes it. The key listener then makes the login button
	 * clickable again, but the pending request is not withdrawn and its reply is still handled.
	 */
	private void showProgressDialog() {
		mProgressDialog
				.setMessage(PiaoaoApplication.getInstance().getResources().getString(R.string.pleaseWait));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					btLogin.setClickable(true);
				}
				return false;
			}
		});
		mProgressDialog.show();
	}

	/**
	 * Call before each user-started request; postInvoke undoes it in every reply or exception
	 * path.
	 */
	private void preInvoke() {
		btLogin.setClickable(false);
		showProgressDialog();
	}

	private void postInvoke() {
		// Once the activity is finishing, the dialog and button are left alone so no window is
		// touched during teardown.
		if (!isFinishing()) {
			mProgressDialog.dismiss();
			btLogin.setClickable(true);
		}
	}

	/**
	 * Normalises the account field in place, then returns true only if all checks pass; each
	 * failed check shows its own toast and returns false.
	 */
	private boolean preLogin() {
		String newEmail = etAccount.getText().toString().replace("\uff20", "@");
		newEmail = upperStrToLowerStr(replaceBlank(newEmail));
		etAccount.setText(newEmail);

		// The first failing check wins, in this order: empty account, no '@', empty password, then
		// invalid characters.
		if (etAccount.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.inputEmail, Toast.LENGTH_SHORT).show();
		} else if (etAccount.getText().toString().indexOf("@") == -1) {
			Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
		} else if (etPw.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.inputPassword, Toast.LENGTH_SHORT).show();
		} else if (etAccount.getText().toString().length() == 0 || etPw.getText().toString().length() == 0
				|| etAccount.getText().toString().indexOf(" ") != -1
				|| etAccount.getText().toString().indexOf("\n") != -1
				|| etAccount.getText().toString().indexOf("\t") != -1
				|| etPw.getText().toString().indexOf("\n") != -1
				|| etPw.getText().toString().indexOf("\t") != -1) {
			// Reached mainly when the password holds a tab or a newline; spaces are allowed in the
			// password.
			Toast.makeText(this, R.string.nameOrPasswordInvalid, Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_btn:

			dialogUtil.closeDialog();
			break;
		case R.id.iv_reg:
			// The registration result returns as request 23 in onActivityResult, which logs in
			// with the new account.
			startAnimationOut();
			Intent userinfoIntent = new Intent(this, UI_Reg.class);
			startActivityForResult(userinfoIntent, 23);

			break;

		case R.id.iv_find_pw:
			findPassword();
			break;
		case R.id.btn_login:
			// Nothing is sent and the button stays clickable when preLogin rejects the input.
			if (preLogin()) {
				preInvoke();
				login();
			}
			break;
		case R.id.btn_login_by_sina:
			// An empty stored SNS UID for type 5 means no saved account, so full OAuth starts
			// straight away. Otherwise the user is asked whether to reuse the saved nickname.
			if (PiaoaoPreferenceManager.getInstance().getSnsParams(5).getSnsUID().equals("")) {
				preInvoke();
				loginBySns(5);
			} else {
				new AlertDialog.Builder(UI_Login.this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(
						"用您的\"" + PiaoaoPreferenceManager.getInstance().getSnsParams(5).getSnsNickname() + "\"帐号登录吗？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								preInvoke();
								// Reuses the stored token and goes straight to task 127, skipping
								// the web page.
								loginBySinaWb();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								preInvoke();
								// Declining starts a fresh OAuth, so a different account can be
								// chosen.
								loginBySns(5);
							}
						}).create().show();
			}
			break;
		case R.id.btn_login_by_qq:
			if (PiaoaoPreferenceManager.getInstance().getSnsParams(1).getSnsUID().equals("")) {
				preInvoke();
				loginBySns(1);
			} else {
				new AlertDialog.Builder(UI_Login.this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(
						"用您的\"" + PiaoaoPreferenceManager.getInstance().getSnsParams(1).getSnsNickname() + "\"QQ昵称登录吗？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								preInvoke();
								loginByQQWb();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								preInvoke();
								loginBySns(1);
							}
						}).create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logs in with type 1 and its stored token; the reply is task 127.
	 */
	protected void loginByQQWb() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication
				.getInstance().ls
				.loginByOAuth(
						1,
						PiaoaoPreferenceManager.getInstance().getSnsParams(1).getPiaoaoToken(),
						GlobalField.clientEnv, this, httpClient);
	}

	/**
	 * Same as loginByQQWb but with type 5 and that type's stored token.
	 */
	protected void loginBySinaWb() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication
				.getInstance().ls
				.loginByOAuth(
						5,
						PiaoaoPreferenceManager.getInstance().getSnsParams(5).getPiaoaoToken(),
						GlobalField.clientEnv, this, httpClient);
	}

	/**
	 * Asks for an email in a dialog and, after a non-empty, '@'-containing check, requests a reset
	 * (task 10).
	 */
	private void findPassword() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(R.string.please_input_email);
		final EditText etEmail = new EditText(this);
		dlg.setView(etEmail);
		dlg.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (etEmail.getText().toString().length() == 0) {
					Toast.makeText(UI_Login.this, R.string.email_empty_error, Toast.LENGTH_SHORT).show();
				} else if (etEmail.getText().toString().indexOf("@") == -1) {
					Toast.makeText(UI_Login.this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				} else {
					// Shows the progress dialog without locking the login button; the task-10
					// reply or failure dismisses it through postInvoke.
					showProgressDialog();
					emailFindPw = etEmail.getText().toString();
					HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.requireResetPassword(emailFindPw, UI_Login.this, httpClient);
				}
			}
		});

		dlg.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_rem_pw:
			if (!isChecked) {
				isRemember = false;
				autoBox.setChecked(isRemember);
			}
			break;
		case R.id.cb_auto_login:
			if (isChecked) {
				isRemember = true;
				rememberBox.setChecked(isRemember);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A new account comes back with its email and password, which are put into the form and
		// logged in at once; a cancelled registration does nothing.
		if (requestCode == 23 && resultCode != RESULT_CANCELED
				&& data != null) { // returned from registration
			etAccount.setText(data.getStringExtra("email"));
			etPw.setText(data.getStringExtra("password"));

			blNewReg = data.getBooleanExtra("NewReg", false);
			preInvoke();
			login();
		}

		if (requestCode == 24 && resultCode == RESULT_OK) {
			String responseCode = data.getStringExtra("response");
			if (responseCode != null) {
				// "200" opens the recommend dialog, whose buttons finish the login; the two other
				// codes only show their toasts, and any other code is ignored.
				if (responseCode.equals("200")) {
					weiboRecommendDialog.show();
				} else if (responseCode.equals("-916")) {
					Toast.makeText(UI_Login.this, "绑定失败，请重新尝试",
							Toast.LENGTH_SHORT).show();
				} else if (responseCode.equals("-1501")) {
					Toast.makeText(UI_Login.this,
							"当前社交账号已经与某飘讯账号绑定，您可以直接用飘讯账号或该社交账号登录飘讯产品",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void startAnimationIn() {

		Animation am = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		mainLayout.startAnimation(am);
	}

	private void startAnimationOut() {

		Animation am = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		mainLayout.startAnimation(am);
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (isAuto) {
			// once: a later resume (back from registration or the SNS page) brings its own login
			isAuto = false;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					preInvoke();
					login();
				}
			}, 1000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean result = getIntent().getBooleanExtra("success", false);
		if (result) {
			if (!blHasShow) {
				blHasShow = !blHasShow;
				ServerInfo serverInfo = (ServerInfo) getIntent()
						.getSerializableExtra("ServerInfo");
				SystemAnnouncement[] an = serverInfo.getSysNotices();
				if (null != an && an.length > 0) {
					announcement = an[0];
				}
				UpdateSite updateSite = serverInfo.getUpdateSite();
				// A forced update takes priority over the announcement, the same rule as in the
				// task-132 reply.
				if (null != updateSite
						&& updateSite.importantLevel.intValue() == 9) {
					forceUpdate(updateSite);
				} else if (announcement != null) {
					showAnnouncement();
				}
			}
		} else
			reportClient();
	}

	private void forceUpdate(UpdateSite result) {
		showUpdateDialog(result);
	}

	/**
	 * The first tap on update_dl starts the download and hides the buttons. When progress reaches
	 * 100 the buttons come back, and the next tap installs, because apk is then non-null. Both
	 * cancel buttons finish the activity; update_cancel1 also cancels a running download.
	 */
	private void showUpdateDialog(final UpdateSite site) {
		LinearLayout view = (LinearLayout) View.inflate(this,
				R.layout.update_layout, null);
		final TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(getResources().getString(R.string.force_update_alert,
				site.newestVersion));
		tv.setTextColor(Color.WHITE);
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.down_pb);
		Button ok = (Button) view.findViewById(R.id.update_dl);
		Button cancel = (Button) view.findViewById(R.id.update_cancel);
		final Button cancel1 = (Button) view.findViewById(R.id.update_cancel1);
		final LinearLayout btns = (LinearLayout) view
				.findViewById(R.id.update_btns);
		final DialogUtil util = new DialogUtil();
		util.create(this, view);
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.update_dl) {
					if (apk == null) {
						btns.setVisibility(View.GONE);
						tv.setText("正在下载中0%...");
						cancel1.setVisibility(View.VISIBLE);
						apk = AsyncTaskFactory.getInstance().addDownLoadAPK(
								new ProgressCallback() {
									@Override
									public void resultCallback(int result) {
										// The callback reports -1 for failure and otherwise a
										// percentage; for example 42 shows "正在下载中42..." and moves
										// the bar to 42.
										if (result != -1) {
											tv.setText(new StringBuffer()
													.append("正在下载中").append(
															result).append(
															"..."));
											bar.setProgress(result);
											if (result == 100) {
												btns
														.setVisibility(View.VISIBLE);
												tv.setText("下载完成,是否安装?");
												cancel1
														.setVisibility(View.GONE);
											}
										} else {
											tv.setText("下载失败");
										}
									}
								}, site.downloadSiteURL);
					} else {
						// Installs the file named "piaoxin.apk" once the dialog is closed.
						util.closeDialog();
						Utils.installAPP(UI_Login.this, "piaoxin.apk");
					}

				} else if (v.getId() == R.id.update_cancel) {
					util.closeDialog();
					finish();
				} else if (v.getId() == R.id.update_cancel1) {
					if (apk != null)
						apk.cancel();
					util.closeDialog();
					finish();
				}
			}
		};
		ok.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
		cancel1.setOnClickListener(clickListener);
		util.showDialog();
	}

	private void getSystemAnnouncements() {
		// Reads the last shown announcement id with 0 as the default, unlike the -1 default in
		// showAnnouncement, and sends it as the sole argument of task 0 to DS_POINT.
		long clientLastID = getSharedPreferences("AnnounceID",
				Activity.MODE_PRIVATE).getLong("ClientLastID", 0);
		HttpClient httpClient = new HttpClient(
				GlobalField.DS_POINT);
		LogicHttpTask task = new LogicHttpTask(
				0,
				"ds.getSystemAnnouncements",
				new Object[] { clientLastID }, this, httpClient);
		HttpTaskManager.getInstance().doTask(task);
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the activity, the main thread. what 0 carries a SystemAnnouncement, and what 1
	 * carries an UpdateSite.
	 */
	private Handler showAnnounceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				announcement = (SystemAnnouncement) msg.obj;
				showAnnouncement();
			} else if (msg.what == 1) {
				forceUpdate((UpdateSite) msg.obj);
			}

		}
	};
}
