/*
 * Second step of a report: a text field with OK and cancel buttons that answer through the
 * ReportCallback given to setCallback. It is the same interface ReportView uses, so one
 * implementer can handle both steps. With no callback set, clicks do nothing.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pridavan.R;

/**
 * 举报骚扰的第二步: 填写描述。确定回调 callback(描述, true), 取消回调 callback(null, false)。
 */
public class ReportSecView extends LinearLayout implements View.OnClickListener {

	private ReportView.ReportCallback mCallback;
	private EditText etContent;

	public ReportSecView(Context context) {
		super(context);
		initViews(context);
	}

	public ReportSecView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.report_sec_view, this, true);
		etContent = (EditText) findViewById(R.id.et_report_content);
		findViewById(R.id.btn_report_ok).setOnClickListener(this);
		findViewById(R.id.btn_report_cancel).setOnClickListener(this);
	}

	public void setCallback(ReportView.ReportCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		if (mCallback == null) {
			return;
		}
		if (v.getId() == R.id.btn_report_ok) {
			// The text is passed exactly as typed, possibly empty and untrimmed.
			mCallback.callback(etContent.getText().toString(), true);
		} else {
			// Any other registered view, here only the cancel button, reports a cancel.
			mCallback.callback(null, false);
		}
	}
}
