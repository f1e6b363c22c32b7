/*
 * Screen for publishing a help post, built on the base publishing screen. On create it sends a
 * pre-push request; when launched with the "alert" extra, it opens UI_PushToOther on resume so the
 * user can pick how many people to broadcast to, and leaving that picker without confirming closes
 * this screen. Publishing runs precheck, fills the shared piao object, and then either uploads
 * attachments in the background or sends a push request carrying the chosen count. Server replies
 * and errors come back through the callback methods and are split by invocation id: 147 is the
 * publish and 149 the pre-push.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.util.ExecutorCenter;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.PrepushToOtherResult;
import com.melrirel.common.result.PushToOtherResult;
import com.melrirel.common.service.param.ChargeForParam;
import com.melrirel.common.service.param.PushToOtherParam;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.util.MyStringUtil;

import java.util.Locale;

import org.json.JSONRpcException;

/**
 * 发布求助的UI界面。
 */
public class UI_PubHelp extends UI_PublishPiao implements IFActivityCallback {

	/**
	 * Broadcast count returned by UI_PushToOther under "pushnum"; stays null until the picker
	 * returns RESULT_OK, and is read by pubHelp when building the push request.
	 */
	private Integer pushnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// This activity is passed as the callback, so the pre-push reply or error arrives in
		// onRefresh or onException below.
		PiaoaoApplication.getInstance().ls.prepushToOther(null, this, client);

		title = (TextView) findViewById(R.id.tv_title);
		title.setText("发布求助");
		title.setTextColor(getResources().getColor(R.drawable.red));
		 // onResume runs after onCreate, so the flag is set before it is first checked.
		 alert=getIntent().getBooleanExtra("alert", false);
	}

	/**
	 * While true, every resume reopens the count picker; it is cleared only by an OK result from
	 * the picker.
	 */
	boolean alert;
	@Override
	protected void onResume() {
		super.onResume();
		 if (alert) {
		 Intent intent = new Intent(this, UI_PushToOther.class);
		 // Request code 1111 is the one matched in onActivityResult.
		 startActivityForResult(intent, 1111);
		
		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1111:// 通知选择广播人数
			if (resultCode == Activity.RESULT_OK) {
				pushnum = data.getIntExtra("pushnum", 0);
				alert=false;
			}else {
				// Any other result, such as backing out of the picker, abandons the post by
				// closing this screen.
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	protected void refreshUI(Resources resources){
		super.refreshUI(resources);
		// Reapplies the red title tint and the home button image after the base class refreshes
		// with the given resources.
		title.setTextColor(resources.getColor(R.color.solid_red));
		btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
	};

	private TextView title;

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		super.onException(invocation, e);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		super.onException(invocation, e);
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {

		// Errors are dispatched by request id; ids other than 147 and 149 go to the base handling.
		switch(invocation.id)
		{
		case 147:
			// Pairs with the preInvokePublish call in pubHelp and runs on every publish outcome
			// before anything is shown.
			postInvokePublish();
			if (!MyStringUtil.isNullOrEmpty(e.getMessage()))
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			else {
				// With no server message, falls back to the generic failure text plus the error
				// code.
				ErrorHandler.show(getBaseContext().getString(R.string.failedToPublish), e.getCode());
			}
			break;
		case 149:
			// Skips the dialog while the activity is finishing, since showing a dialog on a window
			// being torn down can fail.
			if (!this.isFinishing()) {
				new AlertDialog.Builder(UI_PubHelp.this).setMessage(e.getMessage())
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}

						}).show();
			}
			break;
		default:
			super.onException(invocation, e);
		}
	}

	@Override
	public void postException(LogicHttpTask invocation) {
		switch(invocation.id)
		{
		case 147:
			postInvokePublish();
			// Failures that carry no exception for the publish request still get the generic
			// failure toast.
			Toast.makeText(this, R.string.failedToPublish, Toast.LENGTH_SHORT).show();
			break;
		default:
			super.postException(invocation);
		}
	}
	

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		super.onRefresh(invocation, retval);
		switch(invocation.id)
		{
		case 149:
			PrepushToOtherResult result = (PrepushToOtherResult) retval;

			break;
		case 147:
			postInvokePublish();
			PushToOtherResult postResult=(PushToOtherResult) retval;
			// The new post id is stored on piao and also used as the target of the sticky charge
			// below.
			piao.setPid(postResult.getPid());

			if (!MyStringUtil.isNullOrEmpty(postResult.getMessage()))
				Toast.makeText(getBaseContext(), postResult.getMessage(), Toast.LENGTH_LONG).show();

			if (sticky) {
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				ChargeForParam chargeForParam = new ChargeForParam();
				chargeForParam.setAimPid(postResult.getPid());
				// Charges type 1 for stickyTime against the new post when the sticky option was
				// chosen.
				PiaoaoApplication.getInstance().ls.chargeFor(1, stickyTime, chargeForParam, this, client);
			}

			Intent intent = new Intent(this, UI_TopFrame.class);
			// Returns to the existing UI_TopFrame instead of stacking a new one, dropping screens
			// above it and reopening the current tab.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			finish();
			break;
		}

	};

	private void showHelpSample() {
		new AlertDialog.Builder(this)
				.setMessage(
						"1.没赶上班车，哪位哥哥还没走的帮帮载一程，我住托乐嘉。\n\n2.想在东善桥租一套房，有合租的吗？该信息本周有效。\n\n3.我家的乐乐是一只泰迪帅小伙，征一位泰迪公主。\n\n4.公司食堂国庆期间有吃的吗？\n\n5.那时我不知道自己悄悄喜欢上了那个女孩，每天她都会经过我的窗前，成了我守候的风景。我从不知道为何总是经过我的窗前，许是同情抑或别的什么。直到今天，我还不知道她的名字。直到有一天(以下省略500字)。")
				.setPositiveButton("知道了", null).show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			{Intent intent = new Intent(this, UI_TopFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex);
			startActivity(intent);
			finish();}
			break;
		case R.id.btn_publish:
			if (precheck())
				pubHelp();

			break;
		default:
			super.onClick(v);
			break;
		}
	}

	



	/**
	 * Builds the help post on piao and sends it; preInvokePublish here is matched by
	 * postInvokePublish in every reply path.
	 */
	private void pubHelp() {
		preInvokePublish();

		formatContent();
		piao.setParentPID(null);
		piao.setCircle(defaultCircleName);
		if (piao.getCircle() == null || piao.getCircle().length()==0)
			piao.setCircle(null);
		// Author comes from the logged-in user info when present; otherwise the uid is read from
		// preferences and the nickname is "Unknown".
		UserInfo hostInfo = GlobalField.myUserInfo;
		if (hostInfo != null) {
			piao.setAuthorUID(hostInfo.getUid());
			if (hostInfo.getUserInfoSimple() != null)
				piao.setAuthorNickName(hostInfo.getUserInfoSimple().getNickName());
			else
				piao.setAuthorNickName("Unknown");
		}else {
			piao.setAuthorUID(PiaoaoPreferenceManager.getInstance().getMyUid());
			piao.setAuthorNickName("Unknown");
		}

		piao.setContent(stringReply);
		piao.setPosition(myPosition);
		// 根据手机的区域设置来设置locale
		Locale locale = getResources().getConfiguration().locale;
		piao.setLocale(locale.toString());

		piao.setPosText(PiaoaoApplication.myAddress);
		locale = getResources().getConfiguration().locale;
		piao.setLocale(locale.toString());
		piao.setPositionType(0);

		// A held bitmap or a recording with positive length sends the post through the background
		// upload task; otherwise it is pushed directly with the chosen count.
		if ((srBitmap != null && srBitmap.get() != null) || mRecorder.sampleLength() > 0)
		{
			ExecutorCenter.execute(new UpLoadAttachmentTask());
		} else {
			/**
			 * 调用服务器发送
			 */
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			piao.setHasSnsShare(blWeiboSync);
			PushToOtherParam pushToOtherParam = new PushToOtherParam();

			pushToOtherParam.setNum(pushnum);
			PiaoaoApplication.getInstance().ls.pushToOther(piao, null, pushToOtherParam, this, client);

		}

	}

}
