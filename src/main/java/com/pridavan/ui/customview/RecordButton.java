/*
 * A Button that reports press, hold and release to a RepeatListener. ACTION_DOWN starts a Runnable
 * that reposts itself on the view's queue and fires onRepeat with the elapsed milliseconds and a
 * count. UP, CANCEL or an outside call to releaseRepeater stop it and fire onRelease once.
 * mRepeating guards both starting and stopping.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 录音按钮: 按下回调 onPress, 按住期间每隔 interval 毫秒回调 onRepeat, 松开回调 onRelease。
 */
public class RecordButton extends Button {

	private RepeatListener mListener;
	/**
	 * Default repeat interval in milliseconds, used until setRepeatListener sets another.
	 */
	private long mInterval = 500;
	private long mStartTime;
	private int mRepeatCount;
	/** 正在按住 */
	private boolean mRepeating;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param interval
	 *            onRepeat 的间隔毫秒数
	 */
	public void setRepeatListener(RepeatListener listener, long interval) {
		mListener = listener;
		mInterval = interval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// No callbacks while the button is disabled or has no listener, and a second DOWN
			// during a hold is ignored.
			if (isEnabled() && mListener != null && !mRepeating) {
				mRepeating = true;
				mStartTime = SystemClock.uptimeMillis();
				mRepeatCount = 0;
				mListener.onPress();
				// post runs the first onRepeat almost at once with count 0; at 500 ms the counts
				// 0, 1, 2 fire at about 0, 500 and 1000 ms.
				post(mRepeater);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			releaseRepeater();
			break;
		}
		// super still handles pressed state and clicks, but true is returned regardless so every
		// event of the gesture arrives.
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * 停止重复回调并回调 onRelease; 已松开时什么也不做, 所以之后的抬起不会再回调一次
	 */
	public void releaseRepeater() {
		if (mRepeating) {
			mRepeating = false;
			// Pending repeats are removed before onRelease, so no onRepeat follows it.
			removeCallbacks(mRepeater);
			if (mListener != null) {
				mListener.onRelease();
			}
		}
	}

	private Runnable mRepeater = new Runnable() {
		public void run() {
			if (mRepeating) {
				mListener.onRepeat(RecordButton.this, SystemClock.uptimeMillis() - mStartTime, mRepeatCount++);
				postDelayed(this, mInterval);
			}
		}
	};
}
