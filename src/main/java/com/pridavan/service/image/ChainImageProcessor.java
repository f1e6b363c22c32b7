/*
 * Applies its processors in array order, passing each output to the next; with no processors,
 * processImage returns its input unchanged.
 */
package com.pridavan.service.image;

import android.graphics.Bitmap;

/**
 * Runs several processors one after another, each on the result of the one before.
 */
public class ChainImageProcessor implements ImageProcessor {

	private final ImageProcessor[] mProcessors;

	public ChainImageProcessor(ImageProcessor... processors) {
		mProcessors = processors;
	}

	@Override
	public Bitmap processImage(Bitmap bit) {
		for (ImageProcessor processor : mProcessors) {
			bit = processor.processImage(bit);
		}
		return bit;
	}
}
