/*
 * Lets the user write a reply to the piao passed in the "PiaoXin" extra and send it. onCreate
 * shows who is being replied to. onClick checks the text with precheck, then postReply builds a
 * child PiaoXin and sends it through the application's postPiaoXin, with this activity as the
 * callback. Results come back through IFActivityCallback: onRefresh with id 20 closes the screen
 * with RESULT_OK, and every onException overload goes through postFail so the send button and
 * progress dialog are restored.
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
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.user.UserInfo;

import org.json.JSONRpcException;

/**
 * 回复飘信: UI_PridavanDetail 与 UI_MutiLayerPiao 以 "PiaoXin" (被回复的飘信) 用请求码 24 启动。
 * 回复以 postPiaoXin 发出, 成功后 RESULT_OK 返回, 调用方据此刷新回复列表。
 */
public class UI_Reply extends MelriRelActivity implements View.OnClickListener, IFActivityCallback {

	private ImageView btnBack;
	private Button btnSend;
	private EditText etContent;
	private TextView tvReplyTo;
	/**
	 * Created once in onCreate, shown by postReply, and closed by onRefresh or postFail.
	 */
	private DialogUtil dialogUtil;

	/** 被回复的飘信 **/
	private PiaoXin parentPiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_reply);

		// Read before any view is bound; the header and postReply both dereference it without a
		// check, so the extra must be present.
		parentPiao = (PiaoXin) getIntent().getSerializableExtra("PiaoXin");

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);
		etContent = (EditText) findViewById(R.id.et_input);
		tvReplyTo = (TextView) findViewById(R.id.tv_reply_to);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		// A message with only a photo or a voice clip has no text; the name is shown alone then.
		String text = parentPiao.retrieveTextContent();
		// The empty string stands in for a null text so the two-argument format never prints
		// "null" after the name.
		tvReplyTo.setText(getResources().getString(R.string.reply_to,
				parentPiao.getAuthorNickName(), text == null ? "" : text));

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnSend.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_setting_save_bg));
		findViewById(R.id.layout_input).setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			if (precheck()) {
				postReply();
			}
			break;
		}
	}

	/**
	 * Same limits as publishing: at most 999 characters, and not whitespace only.
	 */
	private boolean precheck() {
		// length() counts the raw text, spaces included, so a 1000-character entry fails here
		// first; "   " passes this test and is then caught by the trimmed check.
		if (etContent.length() > 999) {
			Toast.makeText(this, R.string.reply_too_long, Toast.LENGTH_SHORT).show();
		} else if (etContent.getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.reply_text_empty, Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Builds the reply the way UI_PublishPiao builds a message, with the replied message as
	 * parent. The send button stays unclickable until the id 20 result or failure.
	 */
	private void postReply() {
		PiaoXin piao = new PiaoXin();
		piao.setParentPID(parentPiao.getPid());
		// 根飘信: 被回复飘信所在楼的第一条; 它本身是第一条时就是它自己
		piao.setRootPID(parentPiao.getRootPID() != null ? parentPiao.getRootPID() : parentPiao.getPid());
		// One layer deeper than the parent, with a missing parent layer taken as 0: replying to a
		// layer-2 piao gives layer 3, and replying to one with no layer gives 1.
		piao.setLayer((parentPiao.getLayer() == null ? 0 : parentPiao.getLayer()) + 1);

		// The author comes from the cached user info when it is loaded; otherwise the uid falls
		// back to the stored preference and the nickname to "Unknown".
		UserInfo hostInfo = GlobalField.myUserInfo;
		if (hostInfo != null) {
			piao.setAuthorUID(hostInfo.getUid());
			if (hostInfo.getUserInfoSimple() != null) {
				piao.setAuthorNickName(hostInfo.getUserInfoSimple().getNickName());
			} else {
				piao.setAuthorNickName("Unknown");
			}
		} else {
			piao.setAuthorUID(PiaoaoPreferenceManager.getInstance().getMyUid());
			piao.setAuthorNickName("Unknown");
		}

		// Sent untrimmed; precheck trims only to test for emptiness.
		piao.setContent(etContent.getText().toString());
		// Position, address and locale are read at send time, not when the screen opened.
		piao.setPosition(PiaoaoApplication.getInstance().getPosition());
		piao.setPosText(PiaoaoApplication.myAddress);
		piao.setLocale(getResources().getConfiguration().locale.toString());
		piao.setPositionType(0);

		// Disabled before the request so a second tap cannot post the same reply again while the
		// first is pending; postFail re-enables it.
		btnSend.setClickable(false);
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.postPiaoXin(piao, true, this, client);
	}

	/**
	 * Shared by all three onException overloads; the typed text stays in place so the user can
	 * retry.
	 */
	private void postFail() {
		btnSend.setClickable(true);
		dialogUtil.closeProgressDialog();
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// Only id 20 is acted on here.
		switch (invocation.id) {
		case 20://发布回复
			dialogUtil.closeProgressDialog();
			// The application context keeps the toast independent of this activity, which finishes
			// right after.
			Toast.makeText(PiaoaoApplication.globalContext, R.string.reply_success, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		postFail();
		// Only PiaoException carries a server code, which ErrorHandler.show receives with the
		// failure text; the other two overloads show a plain toast.
		ErrorHandler.show(getResources().getString(R.string.reply_fail), e.getCode());
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		postFail();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.reply_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		postFail();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.reply_fail, Toast.LENGTH_SHORT).show();
	}
}
