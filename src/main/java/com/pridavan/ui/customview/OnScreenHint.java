/*
 * Shows a hint view as a panel window centred on screen until cancelled. makeText inflates the
 * view into mNextView. show and cancel only post Runnables to mHandler, so the window is added and
 * removed on the thread that created the hint, in the order the calls were made. handleShow takes
 * down any current view before adding the next, and the window flags let touches pass through the
 * hint.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pridavan.R;

/**
 * 屏幕中央的提示, 像 Toast 但一直显示到 cancel。需以 Activity 为 Context (作为其窗口的子窗口显示)。
 */
public class OnScreenHint {

	private final WindowManager mWM;
	/**
	 * The handler binds to the Looper of the constructing thread, so an OnScreenHint must be built
	 * on a thread that has one.
	 */
	private final Handler mHandler = new Handler();
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	/** 正在显示的 View */
	private View mView;
	/** show 时要显示的 View */
	private View mNextView;

	public OnScreenHint(Context context) {
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so key and touch input keep going to the window
		// underneath.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mParams.gravity = Gravity.CENTER;
		mParams.setTitle("OnScreenHint");
	}

	/**
	 * Each call builds a new instance whose inflated view has no parent until show.
	 */
	public static OnScreenHint makeText(Context context, CharSequence text) {
		OnScreenHint result = new OnScreenHint(context);
		View v = LayoutInflater.from(context).inflate(R.layout.on_screen_hint, null);
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText(text);
		result.mNextView = v;
		return result;
	}

	public void show() {
		mHandler.post(mShow);
	}

	public void cancel() {
		mHandler.post(mHide);
	}

	private synchronized void handleShow() {
		// Calling show again while the same view is up does nothing.
		if (mView != mNextView) {
			handleHide();
			mView = mNextView;
			// WindowManager.addView needs a view without a parent, so any leftover attachment is
			// removed first.
			if (mView.getParent() != null) {
				mWM.removeView(mView);
			}
			mWM.addView(mView, mParams);
		}
	}

	/**
	 * Only mView is cleared, and mNextView is kept, so a later show adds the same view again.
	 */
	private synchronized void handleHide() {
		if (mView != null) {
			if (mView.getParent() != null) {
				mWM.removeView(mView);
			}
			mView = null;
		}
	}

	private final Runnable mShow = new Runnable() {
		public void run() {
			handleShow();
		}
	};

	private final Runnable mHide = new Runnable() {
		public void run() {
			handleHide();
		}
	};
}
