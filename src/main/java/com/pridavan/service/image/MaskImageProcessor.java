/*
 * Returns a new ARGB bitmap the same size as the input. A rounded rectangle is drawn first as the
 * mask, then the input is drawn with SRC_IN so it shows only inside the mask; the input bitmap
 * itself is left as it was.
 */
package com.pridavan.service.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a bitmap through a rounded-rectangle mask of the given corner radius; radius 0 keeps
 * square corners.
 */
public class MaskImageProcessor implements ImageProcessor {

	/** Corner radius used by the no-argument constructor (list photos). */
	private static final float DEFAULT_RADIUS = 5f;

	private final float mRadius;

	public MaskImageProcessor() {
		this(DEFAULT_RADIUS);
	}

	public MaskImageProcessor(float radius) {
		mRadius = radius;
	}

	@Override
	public Bitmap processImage(Bitmap bit) {
		int width = bit.getWidth();
		int height = bit.getHeight();
		// ARGB_8888 gives the corners an alpha channel, so they come out transparent.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRoundRect(new RectF(rect), mRadius, mRadius, paint);
		// SRC_IN keeps source pixels only where the destination, the rounded rectangle, is opaque;
		// anti-aliasing leaves the edge partly transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bit, rect, rect, paint);
		return result;
	}
}
