/*
 * Produces new ARGB_8888 bitmaps by drawing existing ones onto a fresh canvas: a rounded-corner
 * copy, a framed and tilted picture, and an icon with a caption on a background. The input bitmaps
 * are only drawn from and are never recycled here.
 */
package com.pridavan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the placeholder photo and the about screen.
 */
public class ImageUtil {

	/** Tilt of the framed placeholder, in degrees. */
	private static final float FRAME_ANGLE = -8f;

	/**
	 * Returns a copy of bitmap with its corners rounded to roundPx.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as an opaque mask, and SRC_IN then keeps bitmap
		// pixels only where the mask is; drawing in the other order would lose the rounding.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Puts a white photo frame with a light shadow around bitmap and tilts the whole by a few
	 * degrees, on a transparent background.
	 */
	public static Bitmap rotateAndFrame(Bitmap bitmap) {
		// A 320 × 240 picture gets a 15-pixel border and a 7-pixel shadow, giving 357 × 277 before
		// rotation; tiny images still get at least 2 and 1.
		int border = Math.max(2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 16);
		int shadow = Math.max(1, border / 2);
		int framedWidth = bitmap.getWidth() + border * 2 + shadow;
		int framedHeight = bitmap.getHeight() + border * 2 + shadow;

		Bitmap framed = Bitmap.createBitmap(framedWidth, framedHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(framed);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColor(Color.argb(80, 0, 0, 0));
		// The shadow is drawn first, offset by its width; the white card then covers all of it
		// except a strip along the right and bottom edges.
		canvas.drawRect(shadow, shadow, framedWidth, framedHeight, paint);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, framedWidth - shadow, framedHeight - shadow, paint);
		canvas.drawBitmap(bitmap, border, border, paint);

		Matrix matrix = new Matrix();
		matrix.setRotate(FRAME_ANGLE);
		RectF bounds = new RectF(0, 0, framedWidth, framedHeight);
		// mapRect turns bounds into the box around the rotated card, which has negative corners.
		// Translating by them moves the box to the origin, so the output, sized to the box, cuts
		// nothing off.
		matrix.mapRect(bounds);
		matrix.postTranslate(-bounds.left, -bounds.top);
		Bitmap output = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
		new Canvas(output).drawBitmap(framed, matrix, paint);
		// framed is only an intermediate, so its memory is freed here.
		framed.recycle();
		return output;
	}

	/**
	 * Draws des centred on a copy of bg and the text centred below it.
	 */
	public static Bitmap createBitmap(Bitmap bg, Bitmap des, String text) {
		int width = bg.getWidth();
		int height = bg.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bg, 0, 0, paint);

		float textSize = Math.max(12f, des.getHeight() / 4f);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		float gap = textSize / 2f;
		// The picture, gap and text line form one block centred vertically: for a 200-pixel
		// background and an 80-pixel picture, the text size is 20, the gap 10 and the top 45.
		float top = (height - des.getHeight() - gap - textSize) / 2f;
		canvas.drawBitmap(des, (width - des.getWidth()) / 2f, top, paint);
		// drawText takes the baseline, so in the example above the baseline falls at 155, and
		// Align.CENTER centres the text horizontally.
		canvas.drawText(text, width / 2f, top + des.getHeight() + gap + textSize, paint);
		return output;
	}
}
