/*
 * Draws a voice bar itself, without child views. Setters only store a value and call invalidate.
 * onDraw repaints everything from that state each time: a rounded background, a rounded fill whose
 * width follows mProgress, an optional square icon at the left, the first text after the icon, and
 * the second text aligned to the right. All sizes are dp values scaled by the density captured in
 * init.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音条: 左边图标和第一行文字 (时长), 右边第二行文字 (如"点击播放"), 背景按进度 (0~100) 填充。
 */
public class MyProgress extends View {

	private static final int BG_COLOR = Color.rgb(236, 240, 243);
	private static final int PROGRESS_COLOR = Color.rgb(182, 229, 247);
	private static final int FIRST_TEXT_COLOR = Color.rgb(80, 80, 80);

	private Drawable mIcon;
	private String mFirstText;
	private String mSecondText;
	private int mSecondTextColor = Color.rgb(52, 194, 240);
	/**
	 * Kept within 0..100 by setProgress.
	 */
	private int mProgress;

	private Paint mPaint;
	private float mDensity;
	private RectF mRect = new RectF();

	public MyProgress(Context context) {
		super(context);
		init(context);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(14 * mDensity);
	}

	/** 左边的图标 */
	public void setBitmapRes(int resId) {
		mIcon = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFirstText(String text) {
		mFirstText = text;
		invalidate();
	}

	public void setSecondText(String text) {
		mSecondText = text;
		invalidate();
	}

	public void setSecondTextColr(int color) {
		mSecondTextColor = color;
		invalidate();
	}

	/** @param progress 0~100 */
	public void setProgress(int progress) {
		// Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(progress, 100));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 200×40 dp is only the preferred size; resolveSize keeps an exact spec and caps the size
		// at an at-most spec.
		int width = resolveSize((int) (200 * mDensity), widthMeasureSpec);
		int height = resolveSize((int) (40 * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float radius = 6 * mDensity;
		float padding = 8 * mDensity;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(BG_COLOR);
		mRect.set(0, 0, width, height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		if (mProgress > 0) {
			mPaint.setColor(PROGRESS_COLOR);
			// Float division keeps partial widths: at a width of 400 px and progress 25, the fill
			// is 400 * 25 / 100f = 100 px wide.
			mRect.set(0, 0, width * mProgress / 100f, height);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}

		float left = padding;
		if (mIcon != null) {
			// The icon is a square as tall as the view minus the top and bottom padding: at
			// density 2 with an 80 px height, padding is 16, so the icon is 48 px with its top at
			// 16.
			int iconSize = (int) (height - 2 * padding);
			int top = (height - iconSize) / 2;
			mIcon.setBounds((int) left, top, (int) left + iconSize, top + iconSize);
			mIcon.draw(canvas);
			left += iconSize + padding;
		}

		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the text vertically, since ascent is negative: height 80, ascent -26 and descent
		// 7 give (80 + 26 - 7) / 2 = 49.5.
		float baseline = (height - fm.ascent - fm.descent) / 2;
		if (mFirstText != null) {
			mPaint.setColor(FIRST_TEXT_COLOR);
			canvas.drawText(mFirstText, left, baseline, mPaint);
		}
		if (mSecondText != null) {
			mPaint.setColor(mSecondTextColor);
			float textWidth = mPaint.measureText(mSecondText);
			// The right edge of the second text ends one padding in from the view's right edge.
			canvas.drawText(mSecondText, width - padding - textWidth, baseline, mPaint);
		}
	}
}
