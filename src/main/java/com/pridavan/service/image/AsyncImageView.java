/*
 * mRequest holds at most one live ImageRequest, and mBitmap holds the image shown for mBean.
 * setUrl cancels the old request before anything else, and each callback compares the request with
 * mRequest, so a late answer for an earlier bean never replaces the current image. load is
 * guarded, so repeated calls from setUrl and setPaused start only one request.
 */
package com.pridavan.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 异步加载图片的 ImageView: setUrl 给出 ImageBean, 先查内存缓存, 未命中时显示默认图并通过
 * ImageRequest (ImageLoader 的文件缓存、下载与按类型处理) 加载。暂停时 (列表快速滑动) 只用内存缓存,
 * 恢复后再加载。
 */
public class AsyncImageView extends ImageView implements ImageRequest.ImageRequestCallback {

	/** 默认图片资源 */
	private int mDefaultResId;
	/** 默认图片, 优先于 mDefaultResId */
	private Bitmap mDefaultBitmap;

	private ImageBean mBean;
	private ImageRequest mRequest;
	/** 已加载的图片; 为 null 表示还在显示默认图 */
	private Bitmap mBitmap;
	/**
	 * While this is true, setUrl shows only cached images and load is deferred until
	 * setPaused(false).
	 */
	private boolean mPaused;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 暂停或恢复加载; 恢复时补上还没加载到的图片
	 */
	public void setPaused(boolean paused) {
		if (mPaused != paused) {
			mPaused = paused;
			// A null mBitmap means the current bean has not loaded yet; load returns at once when
			// there is no URL or a request is already running.
			if (!paused && mBitmap == null) {
				load();
			}
		}
	}

	public void setDefaultImageResource(int resId) {
		mDefaultResId = resId;
		// The default bitmap is cleared so the resource can take effect, because setDefaultImage
		// prefers a bitmap.
		mDefaultBitmap = null;
		if (mBitmap == null) {
			setDefaultImage();
		}
	}

	public void setDefaultImageBitmap(Bitmap bitmap) {
		mDefaultBitmap = bitmap;
		if (mBitmap == null) {
			setDefaultImage();
		}
	}

	public void setUrl(ImageBean bean) {
		setUrl(bean, true);
	}

	/**
	 * @param showDefault
	 *            加载期间是否换成默认图; false 时保留当前显示的图片直到新图到达
	 */
	public void setUrl(ImageBean bean, boolean showDefault) {
		if (mRequest != null) {
			// The old request is cancelled before mBean changes, so its result cannot land on the
			// new bean.
			mRequest.cancel();
			mRequest = null;
		}
		mBean = bean;
		mBitmap = null;
		if (bean == null || TextUtils.isEmpty(bean.imageUrl)) {
			setDefaultImage();
			return;
		}
		// On a cache hit the image shows at once and no request is made, even while paused.
		Bitmap cached = GDUtils.getImageCache(getContext()).get(bean.getCachKey());
		if (cached != null) {
			mBitmap = cached;
			setImageBitmap(cached);
			return;
		}
		if (showDefault) {
			setDefaultImage();
		}
		// When paused, the request waits for setPaused(false), which calls load because mBitmap is
		// still null.
		if (!mPaused) {
			load();
		}
	}

	private void load() {
		if (mRequest == null && mBean != null && !TextUtils.isEmpty(mBean.imageUrl)) {
			mRequest = new ImageRequest(this, mBean, null);
			mRequest.load(getContext());
		}
	}

	private void setDefaultImage() {
		if (mDefaultBitmap != null) {
			setImageBitmap(mDefaultBitmap);
		} else if (mDefaultResId != 0) {
			setImageResource(mDefaultResId);
		} else {
			setImageDrawable(null);
		}
	}

	@Override
	public void onImageRequestStarted(ImageRequest request) {
	}

	@Override
	public void onImageRequestFailed(ImageRequest request, Throwable throwable) {
		// 失败时保留默认图
		if (request == mRequest) {
			// Only the current request is cleared; because mBitmap stays null, a later pause and
			// resume tries the load again.
			mRequest = null;
		}
	}

	@Override
	public void onImageRequestEnded(ImageRequest request, Bitmap image) {
		// Results from a replaced request are ignored, for example a recycled list row that got a
		// new bean before the old image arrived.
		if (request == mRequest) {
			mRequest = null;
			mBitmap = image;
			setImageBitmap(image);
		}
	}

	@Override
	public void onImageRequestCancelled(ImageRequest request) {
		if (request == mRequest) {
			mRequest = null;
		}
	}
}
