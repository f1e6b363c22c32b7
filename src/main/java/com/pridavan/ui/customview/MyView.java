/*
 * Image preview that draws one bitmap at offset (mX, mY) inside a region sized by initScreen.
 * initScreen has to come before setImageBitmap, because centring reads the region size. Dragging
 * moves the offset only along an axis where the bitmap is larger than the region, clamped so no
 * gap opens at either edge.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片预览: 图片居中显示在 initScreen 给出的区域内; 图片比区域大时可拖动查看, 边缘不离开区域。
 * 缩放由调用方换成缩放后的图片 (setImageBitmap)。
 */
public class MyView extends View {

	private Bitmap mBitmap;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** 显示区域 */
	private int screenWidth;
	private int screenHeight;
	/** 图片左上角坐标 */
	private float mX;
	private float mY;
	private float lastX;
	private float lastY;

	public MyView(Context context) {
		super(context);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置显示区域的大小 */
	public void initScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/** 图片回到区域中央 */
	public void initCoord() {
		if (mBitmap != null) {
			// A smaller bitmap gets a positive offset, a larger one a negative offset: a 480 px
			// region and an 800 px bitmap give (480 - 800) / 2 = -160.
			mX = (screenWidth - mBitmap.getWidth()) / 2f;
			mY = (screenHeight - mBitmap.getHeight()) / 2f;
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		initCoord();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A recycled bitmap is skipped rather than drawn.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, mX, mY, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no bitmap, touches get the default View handling.
		if (mBitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are measured from the previous event rather than the down point, so each move
			// adds only the motion since the last one.
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();
			// 只在图片超出区域的方向上移动
			if (mBitmap.getWidth() > screenWidth) {
				// Clamps mX to [screenWidth - bitmapWidth, 0]; with a 480 px region and an 800 px
				// bitmap, mX stays within [-320, 0].
				mX = Math.max(screenWidth - mBitmap.getWidth(), Math.min(mX + dx, 0));
			}
			if (mBitmap.getHeight() > screenHeight) {
				mY = Math.max(screenHeight - mBitmap.getHeight(), Math.min(mY + dy, 0));
			}
			invalidate();
			break;
		}
		// Every event is consumed while a bitmap is set, so MOVE events keep arriving after DOWN.
		return true;
	}
}
