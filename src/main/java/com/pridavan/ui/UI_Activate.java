/*
 * Collects an email and the password typed twice, then normalizes and validates them and sends an
 * account activation request. The request goes through the application's ls object with an
 * HttpClient on GlobalField.END_POINT. The flow is onCreate, then initView, then a click that runs
 * checkAndPrompt and, if it passes, activate. This activity is passed as the callback. On failure
 * it shows a toast or an ErrorHandler message. On success it stores the session ID in GlobalField,
 * clears shouldActive and closes. The layout's password-change fields are reused, and initView
 * relabels them for this purpose.
 */
package com.pridavan.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.service.handler.ErrorHandler;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.LoginResult;
import com.melrirel.common.user.UserInfoBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONRpcException;

public class UI_Activate extends MelriRelActivity implements IFActivityCallback {

	private TextView firstLine, secondLine, thirdLine;
	private EditText email;
	private EditText password, passwordAgain;

	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activate);
		initView();
	}

	private void initView() {
		firstLine = (TextView) findViewById(R.id.tv_first_line);
		secondLine = (TextView) findViewById(R.id.tv_second_line);
		thirdLine = (TextView) findViewById(R.id.tv_third_line);

		firstLine.setText("请输入您的邮箱：");
		secondLine.setText("请输入您的密码：");
		thirdLine.setText("请再次输入您的密码：");

		// The old-password field of the shared layout serves as the email field, and it is
		// switched to plain text so the email is visible.
		email = (EditText) findViewById(R.id.et_old_pw);
		email.setInputType(InputType.TYPE_CLASS_TEXT);
		password = (EditText) findViewById(R.id.et_new_pw);
		passwordAgain = (EditText) findViewById(R.id.et_reput_new_pw);

		btnSave = (Button) findViewById(R.id.btn_save);

		btnSave.setText("提交");
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No request is sent unless every check passes; each failing check has already
				// shown its own toast.
				if (checkAndPrompt()) {
					activate();
				}

			}
		});

	}

	protected void activate() {

		UserInfoBase baseInfo = new UserInfoBase();
		baseInfo.setEmail(email.getText().toString());
		baseInfo.setPassword(password.getText().toString());
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// The email is passed both on its own and inside baseInfo, and this activity is passed as
		// the callback that receives the result.
		PiaoaoApplication.getInstance().ls.activeAccount(email.getText().toString(), 1, baseInfo, GlobalField.clientEnv, null, this, httpClient);
	}

	private boolean checkAndPrompt() {
		boolean result = false;
		String tempemail = email.getText().toString();

		tempemail = tempemail.replace("＠", "@");
		tempemail = upperStrToLowerStr(replaceBlank(tempemail));
		email.setText(tempemail);
		
		// The checks run in order, and only the first failure is reported; result stays false
		// unless the last branch is reached.
		if (email.getText().toString().trim().length() == 0) {
			Toast.makeText(UI_Activate.this, R.string.please_input_email, Toast.LENGTH_SHORT).show();
		} else if (email.getText().toString().indexOf("@") == -1) {
			Toast.makeText(UI_Activate.this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
		} else if (passwordAgain.getText() != null && password.getText() != null && password.getText().toString().length() != 0) {
			if (password.getText().toString().equals(passwordAgain.getText().toString())) {
				// The email format check runs only after the passwords match, so a malformed email
				// with mismatched passwords reports the mismatch. For example, "a.b@c-d.com"
				// matches, while "a@b" fails because a dot and a final label are required after
				// the @.
				Pattern p = Pattern.compile("^[\\w]+[\\w\\+\\-\\.]*@[\\w]+([\\.\\-][\\w]+)*\\.[\\w]+$"); // 正则表达式
				Matcher m = p.matcher(email.getText().toString());
				if (!m.matches()) {
					Toast.makeText(UI_Activate.this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				} else {
					result = true;
				}
			} else {
				Toast.makeText(UI_Activate.this, R.string.passwordNotMatch, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(UI_Activate.this, R.string.passwordEmptyError, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private String replaceBlank(String str) {
		// Because \s* also matches empty strings, replacing with "" only deletes the whitespace
		// runs; for example "a b\t" becomes "ab".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * Each character goes through upperCaseToLowerCase, so only ASCII A to Z change and all other
	 * characters, including full-width letters, pass through unchanged.
	 */
	public static String upperStrToLowerStr(String Str) {
		String lowerStr = "";
		for (int i = 0; i < Str.length(); i++) {
			lowerStr += upperCaseToLowerCase(Str.charAt(i));
		}
		return lowerStr;
	}

	public static char upperCaseToLowerCase(char c) {
		if (c >= 'A' && c <= 'Z') {
			// The distance between 'a' and 'A' is 32, so 'Q' (81) becomes 'q' (113).
			c += ('a' - 'A');
		}
		return c;
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		Toast.makeText(PiaoaoApplication.globalContext, "激活失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		Toast.makeText(PiaoaoApplication.globalContext, "激活失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		// The server error code goes to ErrorHandler together with the failure text.
		ErrorHandler.show("激活失败", e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// retval must be a LoginResult, or the cast throws. The session ID is stored globally
		// and the account no longer asks to be activated before the screen closes.
		LoginResult result = (LoginResult) retval;
		GlobalField.sessionID = result.getSessionID();
		GlobalField.shouldActive = false;
		finish();
	}
}
