/*
 * A form with the old password, a new password and a confirmation of the new one. Save validates
 * locally in checkUserInput, shows a progress dialog and sends changePassword with the old and new
 * passwords, with this activity as the callback. On success it shows a toast, stores the new
 * password through the preference manager and closes. On failure it closes the dialog and shows a
 * toast, or passes the server code to ErrorHandler. refreshUI restyles the views and needs the
 * fields that onCreate assigns.
 */
package com.pridavan.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * change password setting
 * 
 */
public class UI_ChangePw extends MelriRelActivity implements View.OnClickListener, IFActivityCallback {

	private EditText etOldPw; // old password field
	private EditText etNewPw; // new password field
	private EditText etNewPwAgain; // confirmation password field
	private Button btnSave; // save button
	private ImageView btnBack;
	private DialogUtil dialogUtil;

	/**
	 * initialize
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_changepw);

		etOldPw = (EditText) findViewById(R.id.et_old_pw);
		etNewPw = (EditText) findViewById(R.id.et_new_pw);
		etNewPwAgain = (EditText) findViewById(R.id.et_reput_new_pw);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		// All views and the progress dialog are set up before the base class onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnSave.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_setting_save_bg));
		findViewById(R.id.layout_change_pw_area).setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
	}

	/**
	 * setup click method
	 */
	@Override
	public void onClick(View v) {
		// There is no default branch, so clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_save:
				// Check user input
				if (checkUserInput()) {
					// The progress dialog opens before the request, and each callback closes it
					// again.
					dialogUtil.showProgressDialog();
					HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
					// Both passwords are sent exactly as typed, with no trimming.
					PiaoaoApplication.getInstance().ls.changePassword(etOldPw.getText().toString(), etNewPw.getText().toString(), this, httpClient);
				}

				break;
		}
	}

	/**
	 * Check user's input
	 */
	private boolean checkUserInput() {
		// The checks run in order: new password empty, old password empty, confirmation empty,
		// then mismatch; only the first failure is shown. For example, new "abc", old "" and
		// confirmation "abc" shows the old-password message. A password made only of spaces counts
		// as non-empty.
		boolean result = false;

		if (etNewPw.getText().toString().equals("")) {
			// The toasts use the application context rather than this activity.
			Toast.makeText(PiaoaoApplication.globalContext, R.string.passwordEmptyError, Toast.LENGTH_SHORT).show();
		}
		// no input for old password
		else if (etOldPw.getText().toString().equals("")) {
			Toast.makeText(PiaoaoApplication.globalContext, R.string.input_wrong_old_pw, Toast.LENGTH_SHORT).show();
		}
		// no input for confirmation password
		else if (etNewPwAgain.getText().toString().equals("")) {
			Toast.makeText(PiaoaoApplication.globalContext, "请再次输入新密码", Toast.LENGTH_SHORT).show();
		} else if (!etNewPw.getText().toString().equals(etNewPwAgain.getText().toString())) {

			Toast.makeText(PiaoaoApplication.globalContext, R.string.passwordNotMatch, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.change_pw_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.change_pw_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		ErrorHandler.show(getResources().getString(R.string.change_pw_fail), e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.change_pw_success, Toast.LENGTH_SHORT).show();
		// The password to store is read from the field when the response arrives, not when the
		// request was sent, so the field must still hold the submitted value at that point.
		PiaoaoPreferenceManager.getInstance().changePiaoaoLoginPw(etNewPw.getText().toString());
		finish();

	}

}
