/*
 * Activity that shows a received push message in a dialog and lets the user either open the Intent
 * carried with it or report the message as harassment. onCreate cancels the push notification when
 * a non-zero pushTag is present, and then showPushContent builds the first dialog. confirmComplain
 * asks for confirmation and sends the report through the ls service, and onRefresh shows the
 * message from the server's reply.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ComplainPushResult;
import com.melrirel.common.util.MyStringUtil;

import org.json.JSONRpcException;

public class JumpActivity extends Activity implements IFActivityCallback{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a non-zero pushTag clears the notification with id PUSH_NOTI_CODE; a missing extra
		// reads as 0.
		if(getIntent().getIntExtra("pushTag",0)!=0)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(GlobalField.PUSH_NOTI_CODE);
		}
		
		showPushContent();
	}
	
	private void showPushContent(){	
		final String content = getIntent().getStringExtra("pushContent");
		final String pushId = getIntent().getStringExtra("pushId");
		// The Intent to open is the first element of the "innerIntent" parcelable array.
		final Intent intent = (Intent) getIntent().getParcelableArrayExtra("innerIntent")[0];
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("收到消息").setMessage(content).setPositiveButton("举报骚扰", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmComplain(pushId);
			}
		}).setNegativeButton("进去看看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opening the target also finishes this activity, so it doesn't remain underneath.
				startActivity(intent);
				finish();
			}
		}).show();
	}
	
	private void confirmComplain(final String pushId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定举报骚扰消息？").setPositiveButton("确认举报", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			// The report is sent with the current user's uid, read from preferences, and this
			// activity as the callback; the activity finishes at once, without waiting for the
			// reply.
			long uid = PiaoaoPreferenceManager.getInstance().getMyUid();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.complainPush(uid, pushId, JumpActivity.this,client);
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling returns to the original message dialog rather than closing.
				showPushContent();
			}
		}).show();
	}

	/**
	 * Failures of the report request are ignored by all three handlers.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException jre) {
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable t) {
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id)
		{
			// Only the report result is handled, and its message is shown only when it is
			// non-empty.
			case 151: // 举报骚扰推送
				ComplainPushResult cpr=(ComplainPushResult)retval;
				if(!MyStringUtil.isNullOrEmpty(cpr.getMessage()))
					Toast.makeText(this, cpr.getMessage(), Toast.LENGTH_SHORT).show();
				break;
		}
	}

}
