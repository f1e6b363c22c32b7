/*
 * Wraps one ImageLoader load. load starts it at most once through a static loader, which every
 * request shares and which is created lazily from the first context passed in. InnerCallback
 * forwards the loader's events to this request's callback unless cancel has already run, so
 * mCancelled gates every event after cancel, including a result already under way.
 */
package com.pridavan.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.Future;

/**
 * One load of an ImageBean through the shared ImageLoader. The outcome is reported to an
 * ImageRequestCallback on the thread that called load, which must have a Looper.
 */
public class ImageRequest {

	public static interface ImageRequestCallback {

		void onImageRequestStarted(ImageRequest request);

		void onImageRequestFailed(ImageRequest request, Throwable throwable);

		void onImageRequestEnded(ImageRequest request, Bitmap image);

		void onImageRequestCancelled(ImageRequest request);
	}

	/**
	 * Created on the first load and reused after that; contexts from later calls are not passed to
	 * it.
	 */
	private static ImageLoader sImageLoader;

	private ImageBean mBean;
	private ImageRequestCallback mCallback;
	private BitmapFactory.Options mOptions;
	private Future<?> mFuture;
	private boolean mCancelled;

	/**
	 * options may be null; ImageLoader then decodes with its defaults.
	 */
	public ImageRequest(ImageRequestCallback callback, ImageBean bean, BitmapFactory.Options options) {
		mCallback = callback;
		mBean = bean;
		mOptions = options;
	}

	public ImageBean getBean() {
		return mBean;
	}

	/**
	 * Starts the load once; later calls on the same request, or after cancel, do nothing.
	 */
	public void load(Context context) {
		// A non-null mFuture means the load has already started, and mCancelled blocks any start
		// after cancel.
		if (mFuture == null && !mCancelled) {
			if (sImageLoader == null) {
				sImageLoader = new ImageLoader(context);
			}
			// A new InnerCallback for each load; it checks this request's mCancelled each time an
			// event arrives.
			mFuture = sImageLoader.loadImage(new InnerCallback(), mBean, mOptions);
		}
	}

	/**
	 * Stops the load if it has not run yet and reports onImageRequestCancelled once; the
	 * callback hears nothing more from this request.
	 */
	public void cancel() {
		if (!mCancelled) {
			mCancelled = true;
			if (mFuture != null) {
				// false means a load that is already running is not interrupted; the mCancelled
				// checks drop its result instead.
				mFuture.cancel(false);
			}
			if (mCallback != null) {
				// Reported at once on the calling thread, so the callback sees the cancellation
				// before cancel returns.
				mCallback.onImageRequestCancelled(this);
			}
		}
	}

	private class InnerCallback implements ImageLoader.ImageLoaderCallback {

		@Override
		public void onImageLoadingStarted(ImageLoader loader) {
			// mCallback may be null, in which case the request runs without reporting anything.
			if (mCallback != null && !mCancelled) {
				mCallback.onImageRequestStarted(ImageRequest.this);
			}
		}

		@Override
		public void onImageLoadingFailed(ImageLoader loader, Throwable throwable) {
			if (mCallback != null && !mCancelled) {
				mCallback.onImageRequestFailed(ImageRequest.this, throwable);
			}
		}

		@Override
		public void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap) {
			if (mCallback != null && !mCancelled) {
				mCallback.onImageRequestEnded(ImageRequest.this, bitmap);
			}
		}
	}
}
