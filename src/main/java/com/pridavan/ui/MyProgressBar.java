/*
 * Draws a horizontal progress bar with range 0 to 100, with an optional text string centred over
 * the bar after the normal bar drawing. setText stores the string and invalidates the view so
 * onDraw repaints it; a null text draws only the bar.
 */
package com.pridavan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 等级进度条: 横向进度条 (0~100), 中间显示文字 (当前积分)。
 */
public class MyProgressBar extends ProgressBar {

	private String mText;
	private Paint mPaint;

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		// Passes the horizontal style attribute, so the bar is drawn horizontal even when built
		// from code.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.rgb(40, 40, 40));
		// 12 is scaled by screen density, e.g. 24 pixels at density 2.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
		setIndeterminate(false);
		setMax(100);
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mText != null) {
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float x = (getWidth() - mPaint.measureText(mText)) / 2;
			// ascent is negative, so this centres the glyph box vertically. With height 40, ascent
			// -10 and descent 3, the baseline is (40 + 10 - 3) / 2 = 23.5.
			float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
			canvas.drawText(mText, x, baseline, mPaint);
		}
	}
}
