/*
 * A RelativeLayout declared in XML that binds its image, content, count and time child views once
 * inflation finishes, then fills them from a bitmap, a drawable resource, a timestamp or a PiaoXin
 * message. Every setter writes to fields bound in onFinishInflate, so none may be called before
 * that callback has run.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridavan.R;
import com.pridavan.util.Utils;
import com.melrirel.common.msg.PiaoXin;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PiaotuViewer extends RelativeLayout {
	
	/** 图片*/
	public ImageView image;
	/** 内容*/
	private TextView content;
	/** 回复数*/
	private TextView replyNum;
	/** 发布时间*/
	private TextView publishTime;

	public PiaotuViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after inflation completes, so the lookups have to happen here; a
		// setter called earlier would find its field still null.
		initView();
	}

	private void initView() {
		image = (ImageView) findViewById(R.id.iv_image);
		content = (TextView) findViewById(R.id.tv_content);
		replyNum = (TextView) findViewById(R.id.tv_reply_num);
		publishTime = (TextView) findViewById(R.id.tv_publish_time);
		
	}

	public void setImage(Bitmap bm) {
		image.setImageBitmap(bm);
	}
	
	public void setImage(int resId) {
		image.setImageResource(resId);
	}
	
	/**
	 * The Long is unboxed when the Date is built, so a null time throws a NullPointerException.
	 */
	public void setPublishTime(Long time) {
		// The pattern gives month-day hour:minute with no year, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String strDate = sdf.format(new Date(time));
		
		publishTime.setText(strDate);

	}
	
	public void setReplyNum(int num) {
		replyNum.setText(num + "");

	}
	
	public void setContent(PiaoXin pxMsg) {
		// The reply-count view shows the message's score, truncated to an int by intValue().
		replyNum.setText(pxMsg.score.intValue() + "");
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String strDate = sdf.format(new Date(pxMsg.publishDate));
		publishTime.setText(strDate);
		content.setText(Utils.parsePiaoxinContent(pxMsg.retrieveTextContent()));

	}

}
