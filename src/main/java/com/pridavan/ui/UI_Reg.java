/*
 * Collects an email, the password twice, a nickname and an agreement tick for a new account,
 * validates them, and sends a registration request through the application's ls service with this
 * activity as the callback. The done button runs checkAndPrompt, which normalizes the email in
 * place and shows the first failing rule as a toast. Only when every rule passes do preInvoke and
 * registerNewUser run. Every callback calls postInvoke to close the progress dialog and re-enable
 * the button. When the task with id 11 completes, the email, the password and a NewReg flag go
 * back to the calling activity as RESULT_OK, and the screen closes.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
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
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.ui.adapter.MyArrayAdapter;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoSimple;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONRpcException;

public class UI_Reg extends MelriRelActivity implements IFActivityCallback,
		View.OnClickListener {
	
	/**
	 * The current register user password
	 */
	private EditText passWord;
	
	/**
	 * Must hold exactly the same text as passWord; checkAndPrompt compares the two without
	 * trimming.
	 */
	private EditText password_again;

	/**
	 * The current register user nick name
	 */
	private EditText nickName;

	/**
	 * The current register user email
	 */
	private AutoCompleteTextView email;

	/**
	 * Disabled between preInvoke and postInvoke, so a second tap cannot send another request while
	 * one is pending.
	 */
	private Button done;
	
	private ImageView cBox;
	
	/**
	 * Agreement tick state. It starts true, so the form can be submitted without touching the box;
	 * onClick flips it together with the box image.
	 */
	private boolean isChecked = true;
	
	/**
	 * Underlined text that opens ProtocolActivity when tapped.
	 */
	private TextView proxyView;
	
	private Button cancel;
	
	private DialogUtil dialogUtil;
	
	/**
	 * Called just before registerNewUser. The matching postInvoke runs from each callback, so the
	 * dialog and button are restored whether the request succeeds or fails.
	 */
	private void preInvoke() {
		
		dialogUtil.showProgressDialog();
		done.setClickable(false);
		
	}

	private void postInvoke() {
		
		dialogUtil.closeProgressDialog();
		done.setClickable(true);
		
	}

	private void initView() {

		passWord = (EditText) this.findViewById(R.id.et_pw);
		password_again = (EditText) this.findViewById(R.id.et_pw_again);
		nickName = (EditText) this.findViewById(R.id.et_nick_name);
		email = (AutoCompleteTextView) this.findViewById(R.id.et_account);
		// Suggestions for the email field come from GlobalField.items and appear in a one-line
		// dropdown while typing.
		MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(PiaoaoApplication.globalContext,
				android.R.layout.simple_dropdown_item_1line,GlobalField.items);
		
		email.setAdapter(adapter);
		
		done = (Button) this.findViewById(R.id.iv_done);
		cancel = (Button) this.findViewById(R.id.iv_cancel);
		cBox = (ImageView) this.findViewById(R.id.clickbox);
		proxyView = (TextView) this.findViewById(R.id.proxy);
		
		proxyView.getPaint().setUnderlineText(true);
		
		proxyView.setOnClickListener(this);
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);
		cBox.setOnClickListener(this);
		
		// Gives the keyboard action the IME_ACTION_NEXT id with an empty label, so the listener
		// below can recognise it.
		email.setImeActionLabel("", EditorInfo.IME_ACTION_NEXT);
		
		// "Next" on the email field moves focus to the password field
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId==EditorInfo.IME_ACTION_NEXT){  
					passWord.requestFocus();
                }  
				// Returning false leaves the action unconsumed, so the keyboard's default handling
				// still runs after the focus move.
				return false;
			}
		});
		
		
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postInvoke();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postInvoke();
	}

	/**
	 * Only this failure type shows a message, built from the registration-failed string and the
	 * error's code; the other two overloads only restore the UI.
	 */
	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		
		postInvoke();
		ErrorHandler.show(this.getResources().getString(R.string.regFailed),
				e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		
		switch (invocation.id) {
		case 11:

			postInvoke();
			

			// The values are read back from the fields, which already hold the normalized email
			// written by checkAndPrompt; the caller receives them as result data.
			Intent data = new Intent();
			data.putExtra("email", email.getText().toString());
			data.putExtra("password", passWord.getText().toString());
			data.putExtra("NewReg", true);
			this.setResult(RESULT_OK, data);
			this.finish();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Returns true only when every rule passes, checked in this order: email present, contains @,
	 * password non-empty, both passwords equal, email matches the pattern, nickname non-empty,
	 * agreement ticked. The first failure shows its toast and stops the checks.
	 */
	private boolean checkAndPrompt() {
		boolean flag = false;
		String emailAddr = email.getText().toString();
		emailAddr = emailAddr.replace("＠", "@");
		emailAddr = replaceBlank(emailAddr);
		emailAddr = upperStrToLowerStr(emailAddr);
		email.setText(emailAddr);
		if (email.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.please_input_email, Toast.LENGTH_SHORT)
					.show();
		}else if(email.getText().toString().indexOf("@") == -1){
			Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT)
			.show();
		} else if (password_again.getText()==null||passWord.getText()==null||passWord.getText().toString().length()==0) {
			Toast.makeText(this, R.string.passwordEmptyError,
					Toast.LENGTH_SHORT).show();
		}
		else if (!passWord.getText().toString().equals(password_again.getText().toString())) {
			Toast.makeText(this, R.string.passwordNotMatch, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The local part must start with a word character and may then contain word
			// characters, plus, hyphen or dot. The domain needs at least one dot before its last
			// label, so "a.b+c@mail-x.co" passes and "ab@host" fails.
			String regEx = "^[\\w]+[\\w\\+\\-\\.]*@[\\w]+([\\.\\-][\\w]+)*\\.[\\w]+$";  
	        Pattern p = Pattern.compile(regEx);                      
	        Matcher m = p.matcher(email.getText().toString());  
	        if(!m.matches()){
	        	Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT)
				.show();
	        }else if (nickName.getText().toString().length() == 0) {
				Toast.makeText(this, R.string.please_input_nickname,
						Toast.LENGTH_SHORT).show();
			}
	        else if(!isChecked){
	        	Toast.makeText(this, R.string.please_read_and_agree_agreement,
						Toast.LENGTH_SHORT).show();
	        }
			else {

				flag = true;
			}
		}

		return flag;
	}
	
	/**
	 * Removes every whitespace character. The \s* alternative also matches empty positions, but
	 * replacing those with "" changes nothing, so only real whitespace is dropped.
	 */
	private String replaceBlank(String originStr){
		String dest = null;
		
		  Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		  Matcher m = p.matcher(originStr);
		  dest = m.replaceAll("");
		
		return dest;
	}
	
	public static String upperStrToLowerStr(String upperstr){  
        char[] ampstr = upperstr.toCharArray();  
        String returnstr = "";  
        for (int m = 0; m < ampstr.length; m ++){
            returnstr = returnstr + upperCaseToLowerCase(ampstr[m]);
        }  
        return returnstr;  
    }  
      
    
    /**
     * Only ASCII A to Z are shifted, by the distance between 'a' and 'A' (32), so 'Q' (81) becomes
     * 'q' (113). Characters outside that range, accented letters included, pass through unchanged.
     */
    public static char upperCaseToLowerCase(char a) {   
        if( a>='A' && a<='Z')          
            return    (char)(a+('a'-'A'));           
        return    a;   
    } 

	/**
	 * Register a new user
	 */
	private void registerNewUser() {
		// The email is trimmed again and the password is sent as typed. The phone number is left
		// null, and the device id from TelephonyManager goes with the channel type string. The
		// result arrives later through onRefresh or an onException overload, because this activity
		// is passed as the callback.
		UserInfo userInfo = new UserInfo();
		String emailaddr = email.getText().toString().trim();
		String nickname = nickName.getText().toString().trim();
		String password = passWord.getText().toString();
		UserInfoSimple userInfoSimple = new UserInfoSimple();
		userInfoSimple.setEmail(emailaddr);
		userInfoSimple.setPhoneNum(null);
		userInfoSimple.setNickName(nickname);
		userInfo.setUserInfoSimple(userInfoSimple);

		HttpClient client = new HttpClient(GlobalField.END_POINT);
		
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		
		PiaoaoApplication.getInstance().ls.registerNewUser(password, userInfo,
				this.getResources().getString(R.string.channel_type), 
				telephonyManager.getDeviceId(), this, client);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		initView();
		// The progress dialog is built after initView. It is used only from click handlers, which
		// cannot run before onCreate returns on the main thread.
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.clickbox:
			
			// The image chosen reflects the new state, because isChecked is flipped only
			// afterwards.
			if (isChecked) {
				
				cBox.setImageResource(R.drawable.login_check_off);
				
			}else{
				
				cBox.setImageResource(R.drawable.login_check_on);
				
			}
			
			isChecked = !isChecked;
			
			break;

		case R.id.proxy:
			
			Intent i = new Intent();
			i.setClass(this, ProtocolActivity.class);
			startActivity(i);
			break;
		case R.id.iv_done:

			// Validation may rewrite the email field; the request goes out only when every rule
			// passes.
			boolean checkPass = checkAndPrompt();
			if (checkPass) {
				preInvoke();
				registerNewUser();
			}
			break;
			
		case R.id.iv_cancel:
			this.finish();
			// Called right after finish, so the closing screen uses the push_right_out exit
			// animation and no enter animation.
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

}
