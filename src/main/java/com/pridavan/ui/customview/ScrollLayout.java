/*
 * Lays out its children side by side, each one container wide, and moves between them by scrolling
 * the container itself rather than moving the children. Touches first pass through
 * onInterceptTouchEvent, which takes over a drag only once it is clearly horizontal. onTouchEvent
 * then follows the finger and, on release, picks a screen from the fling speed or the nearest
 * position. snapToScreen starts a Scroller animation that computeScroll plays out frame by frame.
 * mCurScreen and the callback change as soon as a new screen is chosen, before the animation ends.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pridavan.ui.IFScreenChangeCallback;

/**
 * 横向分屏容器: 每个子 View 占满一屏, 左右滑动或 snapToScreen 切换屏幕,
 * 屏幕改变时回调 callback.screenChanged。竖向拖动留给子 View (列表)。
 */
public class ScrollLayout extends ViewGroup {

	/** 屏幕切换回调 */
	public IFScreenChangeCallback callback;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/** 快速滑动切屏的速度 (像素/秒) */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the screen last chosen by snapToScreen; onLayout uses it to realign the scroll
	 * position.
	 */
	private int mCurScreen = 0;
	/**
	 * REST while no horizontal drag belongs to this view; SCROLLING once it has taken over, or
	 * when a touch lands during an unfinished animation.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the container's own specs, so every child is as large as the
			// container.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int width = r - l;
		int height = b - t;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Visible children are placed one width apart: with a width of 480, child 0 sits
				// at 0, child 1 at 480 and child 2 at 960.
				child.layout(childLeft, 0, childLeft + width, height);
				childLeft += width;
			}
		}
		// Realigns to the current screen after a relayout such as a width change, but not while an
		// animation runs, which this would cut off.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** 松手后滑到离当前位置最近的一屏 */
	private void snapToDestination() {
		int screenWidth = getWidth();
		// Before the first layout the width is 0, and the division below would throw.
		if (screenWidth == 0) {
			return;
		}
		// Rounds the scroll position to the nearest screen: with width 480, scrollX 250 gives (250
		// + 240) / 480 = 1, while scrollX 230 gives 0.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	/**
	 * 滑到指定屏幕; 屏幕改变时回调 callback
	 */
	public void snapToScreen(int whichScreen) {
		// Out-of-range indexes are clamped to the first or last child.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// The duration is 2 ms per pixel, so a full 480-pixel screen takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The callback fires only when the index changes, even when no scrolling was needed.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (callback != null) {
				callback.screenChanged(whichScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps frames coming until computeScrollOffset reports that the animation has
			// finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once scrolling, every move is claimed without being checked again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch that lands during an animation is taken at once, so the user can catch a
			// moving screen.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值且大于竖向移动时接管
			float xDiff = Math.abs(x - mLastMotionX);
			float yDiff = Math.abs(y - mLastMotionY);
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Restarting from the takeover point keeps the first drag step from jumping by the
				// touch slop.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
		// child.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created lazily and recycled on UP or CANCEL, so each gesture measures its own velocity.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不超出第一屏和最后一屏
			int maxScrollX = (getChildCount() - 1) * getWidth();
			int newScrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
			// Units of 1000 give pixels per second, the unit of SNAP_VELOCITY; a positive velocity
			// means the finger moved right, towards the previous screen.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// A slow release, or a fling at either end, snaps to the nearest screen instead.
				snapToDestination();
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
