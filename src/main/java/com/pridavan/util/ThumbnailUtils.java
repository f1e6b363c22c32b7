/*
 * Helpers for image decoding: computeSampleSize turns size limits into a BitmapFactory
 * inSampleSize, and extractThumbnail scales and crops a decoded bitmap to a fixed size.
 */
package com.pridavan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Sample-size choice for decoding and centre-cropped thumbnails.
 */
public class ThumbnailUtils {

	private static final int UNCONSTRAINED = -1;

	/**
	 * Returns the inSampleSize that decodes the image measured into options so that its smaller
	 * side is at least minSideLength and it has at most maxNumOfPixels pixels; -1 leaves either
	 * limit out. Sizes up to 8 are powers of two, larger ones multiples of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// An initial size of 3 rounds up to 4 and 5 to 8, while 9 and 12 both round to 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The pixel limit sets a minimum divisor: 4000 × 3000 with at most 1,000,000 pixels gives
		// ceil(sqrt(12)) = 4.
		int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == UNCONSTRAINED && minSideLength == UNCONSTRAINED) {
			return 1;
		} else if (minSideLength == UNCONSTRAINED) {
			// With only the pixel limit, as in the 4000 × 3000 example, the result is 4, and the
			// upper bound of 128 plays no part.
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Scales source so that it covers width x height, then crops the middle to exactly that size.
	 */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		// The larger ratio makes both sides cover the target: 400 × 300 into 100 × 100 gives a
		// scale of 1/3, so 133 × 100.
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled image: the 133-pixel width is shifted by about -16.7, cropping
		// equally left and right.
		matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
