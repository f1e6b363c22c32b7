/*
 * First step of a report: every reason button routes to onClick, which maps the clicked id to a
 * TYPE_ constant and passes it to ReportCallback.callback(int). The reason values are distinct
 * single bits, so they could be combined into a mask, while TYPE_CANCEL, 0, carries no bit.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pridavan.R;

/**
 * 举报对话框内容: 每个举报原因一个按钮, 点击后以原因类型回调 callback(int);
 * 取消回调类型 0, "骚扰"回调 TYPE_HARASS (需再填写描述, 见 ReportSecView)。
 */
public class ReportView extends LinearLayout implements View.OnClickListener {

	/**
	 * 举报的回调: callback(int) 来自本视图, callback(String, boolean) 来自 ReportSecView
	 */
	public interface ReportCallback {
		/** @param type 举报原因类型, 0 为取消 */
		public void callback(int type);

		/** @param isOk true 为确定提交, false 为取消 */
		public void callback(String content, boolean isOk);
	}

	/** 取消 */
	public static final int TYPE_CANCEL = 0;
	/** 举报原因类型, 每种一位 */
	public static final int TYPE_PORN = 1;
	public static final int TYPE_AD = 2;
	public static final int TYPE_VIOLENCE = 4;
	public static final int TYPE_POLITICS = 8;
	public static final int TYPE_ABUSE = 16;
	public static final int TYPE_FALSE = 32;
	/** 骚扰: 需要文字描述 */
	public static final int TYPE_HARASS = 64;

	private ReportCallback mCallback;

	public ReportView(Context context) {
		super(context);
		initViews(context);
	}

	public ReportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.report_view, this, true);
		findViewById(R.id.btn_report_porn).setOnClickListener(this);
		findViewById(R.id.btn_report_ad).setOnClickListener(this);
		findViewById(R.id.btn_report_violence).setOnClickListener(this);
		findViewById(R.id.btn_report_politics).setOnClickListener(this);
		findViewById(R.id.btn_report_abuse).setOnClickListener(this);
		findViewById(R.id.btn_report_false).setOnClickListener(this);
		findViewById(R.id.btn_report_harass).setOnClickListener(this);
		findViewById(R.id.btn_report_cancel).setOnClickListener(this);
	}

	public void setCallback(ReportCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		int type;
		// An id not listed, including btn_report_cancel, falls to TYPE_CANCEL.
		switch (v.getId()) {
		case R.id.btn_report_porn:
			type = TYPE_PORN;
			break;
		case R.id.btn_report_ad:
			type = TYPE_AD;
			break;
		case R.id.btn_report_violence:
			type = TYPE_VIOLENCE;
			break;
		case R.id.btn_report_politics:
			type = TYPE_POLITICS;
			break;
		case R.id.btn_report_abuse:
			type = TYPE_ABUSE;
			break;
		case R.id.btn_report_false:
			type = TYPE_FALSE;
			break;
		case R.id.btn_report_harass:
			type = TYPE_HARASS;
			break;
		default:
			type = TYPE_CANCEL;
			break;
		}
		// With no callback set, the click is dropped after the type is worked out.
		if (mCallback != null) {
			mCallback.callback(type);
		}
	}
}
