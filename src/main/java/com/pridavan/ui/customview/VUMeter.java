/*
 * Draws a column of BAR_COUNT rounded bars and lights as many, counting from the bottom, as the
 * recorder's current loudness covers. While the recorder reports RECORDING_STATE, every onDraw
 * schedules the next one ANIMATION_INTERVAL ms later, so the meter animates itself. Once recording
 * stops, the redrawing stops too. setPiaoVoice and setRecorder only change state and invalidate.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pridavan.R;
import com.pridavan.util.Recorder;

/**
 * 录音音量表: 录音期间每 70 毫秒读取 Recorder 的最大振幅, 画成一列由下往上点亮的音量格。
 */
public class VUMeter extends View {

	private static final long ANIMATION_INTERVAL = 70;
	/** 音量格数 */
	private static final int BAR_COUNT = 8;
	/** getMaxAmplitude 的最大值 */
	private static final float MAX_AMPLITUDE = 32768f;

	private Recorder mRecorder;
	private Paint mPaint;
	private float mDensity;
	private RectF mRect = new RectF();
	/** 当前音量 0~1, 下降时逐渐回落 */
	private float mLevel;
	private int mOnColor = Color.rgb(52, 194, 240);
	private int mOffColor = Color.rgb(200, 206, 212);

	public VUMeter(Context context) {
		super(context);
		init(context);
	}

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setRecorder(Recorder recorder) {
		mRecorder = recorder;
		invalidate();
	}

	/**
	 * 发布飘信语音的样式: 深色气泡背景上的白色音量格
	 */
	public void setPiaoVoice() {
		setBackgroundResource(R.drawable.vumeter_piao_bg);
		mOnColor = Color.WHITE;
		mOffColor = Color.rgb(110, 110, 110);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 60 x 100 dp by default; resolveSize lets an exact or smaller parent size win.
		int width = resolveSize((int) (60 * mDensity), widthMeasureSpec);
		int height = resolveSize((int) (100 * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean recording = mRecorder != null && mRecorder.state() == Recorder.RECORDING_STATE;
		float level = 0;
		if (recording) {
			// An amplitude of 16384 gives 0.5, which lights round(0.5 * 8) = 4 bars.
			level = Math.min(1f, mRecorder.getMaxAmplitude() / MAX_AMPLITUDE);
		}
		// 上升立即跟上, 下降逐渐回落
		mLevel = Math.max(level, mLevel * 0.7f);

		float padding = 10 * mDensity;
		float gap = 3 * mDensity;
		float left = padding;
		float right = getWidth() - padding;
		// For a 100-pixel height at density 1, each bar is (100 - 20 - 7 * 3) / 8 = 7.375 pixels.
		float barHeight = (getHeight() - 2 * padding - (BAR_COUNT - 1) * gap) / BAR_COUNT;
		// After a peak of 1.0 followed by silence, mLevel falls to 0.7, 0.49 and 0.343, lighting
		// 6, then 4, then 3 bars.
		int lit = Math.round(mLevel * BAR_COUNT);
		for (int i = 0; i < BAR_COUNT; i++) {
			// 第 0 格在最下面
			float bottom = getHeight() - padding - i * (barHeight + gap);
			mRect.set(left, bottom - barHeight, right, bottom);
			mPaint.setColor(i < lit ? mOnColor : mOffColor);
			canvas.drawRoundRect(mRect, 2 * mDensity, 2 * mDensity, mPaint);
		}

		if (recording) {
			// This call is the only thing that schedules the next frame.
			postInvalidateDelayed(ANIMATION_INTERVAL);
		}
	}
}
