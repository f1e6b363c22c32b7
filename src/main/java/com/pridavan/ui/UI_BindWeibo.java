/*
 * Lets the user unbind a Sina Weibo account. Opening the screen logs an analytics event named by
 * VIEW_TAG. The unbind button opens a confirmation dialog. Confirming shows a progress dialog and
 * sends removePiaoaoSnsToken with the token read from the SNS params stored under 5, with this
 * activity as the callback. Every callback closes the progress dialog. Success removes those
 * stored params and closes the screen; failures show the unbind-failure message.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;

import org.json.JSONRpcException;

/**
 * Sina Weibo binding screen, lets the user unbind the account
 * 
 * 
 */
public class UI_BindWeibo extends MelriRelActivity implements View.OnClickListener, IFActivityCallback {

	private Button btnUnbind;
	/**
	 * Sent to MobclickAgent as the event name each time the screen is created.
	 */
	private static final String VIEW_TAG = "新浪微博绑定";

	private ImageView btnBack;
	private ImageView btnHome;

	/**
	 * Created in initView; every callback closes this dialog, so it must exist before any request
	 * is sent.
	 */
	private DialogUtil dialogUtil;

	/**
	 * initialize
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, the listeners and the analytics event all come before the base class
		// onCreate.
		setContentView(R.layout.ui_bind_weibo);
		initView();
		MobclickAgent.onEvent(this, VIEW_TAG);
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		btnUnbind = (Button) findViewById(R.id.btn_cancel_bind);
		btnUnbind.setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_home:
				intent = new Intent(this, UI_TopFrame.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing UI_TopFrame on the back stack is
				// reused and every screen above it, this one included, is finished. The "Index"
				// extra carries the current tab index so the home screen can show it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("Index", GlobalField.currentTabIndex);
				startActivity(intent);
				break;
			case R.id.btn_cancel_bind:
				canCelBind();
				break;
			default:
				break;
		}
	}

	private void canCelBind() {
		new AlertDialog.Builder(UI_BindWeibo.this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getResources().getString(R.string.sure_to_unbind_weibo)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The progress dialog is shown before the request starts; each of the four
				// callbacks closes it.
				dialogUtil.showProgressDialog();
				removePiaoSnsToken();
			}

		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			// Cancel only dismisses the dialog, and nothing is sent.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	protected void removePiaoSnsToken() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.removePiaoaoSnsToken(PiaoaoPreferenceManager.getInstance().getSnsParams(5).getPiaoaoToken(), this, httpClient);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(UI_BindWeibo.this, R.string.unbind_sns_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(UI_BindWeibo.this, R.string.unbind_sns_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		ErrorHandler.show(getResources().getString(R.string.unbind_sns_fail), e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(UI_BindWeibo.this, R.string.unbind_sns_success, Toast.LENGTH_SHORT).show();
		// The locally stored params are removed only after the server confirms the unbind, so a
		// failed request leaves the local binding in place.
		PiaoaoPreferenceManager.getInstance().removeSnsParams(5);
		finish();
	}

}
