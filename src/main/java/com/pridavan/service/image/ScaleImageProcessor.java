/*
 * Builds a new bitmap of exactly width by height from the input, either by filtered scaling or by
 * drawing the input unscaled at the centre of a transparent canvas.
 */
package com.pridavan.service.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Fits a bitmap into a width x height box. FIT_XY stretches it to the box; CENTER keeps its size
 * and centres it, cropping what overflows and leaving the rest transparent.
 */
public class ScaleImageProcessor implements ImageProcessor {

	private final int mWidth;
	private final int mHeight;
	private final ImageView.ScaleType mScaleType;

	public ScaleImageProcessor(int width, int height, ImageView.ScaleType scaleType) {
		mWidth = width;
		mHeight = height;
		mScaleType = scaleType;
	}

	@Override
	public Bitmap processImage(Bitmap bit) {
		if (mScaleType == ImageView.ScaleType.CENTER) {
			Bitmap result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// Offsets can be negative: a 100 px wide image in a 60 px box starts at -20, so 20 px
			// are cut from each side.
			float left = (mWidth - bit.getWidth()) / 2f;
			float top = (mHeight - bit.getHeight()) / 2f;
			canvas.drawBitmap(bit, Math.round(left), Math.round(top), new Paint(Paint.FILTER_BITMAP_FLAG));
			return result;
		}
		// Every scale type other than CENTER takes this path, so all of them stretch like FIT_XY
		// and ignore the aspect ratio.
		return Bitmap.createScaledBitmap(bit, mWidth, mHeight, true);
	}
}
