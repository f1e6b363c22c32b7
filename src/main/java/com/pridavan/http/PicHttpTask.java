/*
 * Downloads one image on a pool thread and hands the bitmap, or null on failure, to an
 * IFActivityCallback. The bitmap goes through runOnUiThread when the callback is an Activity.
 */
package com.pridavan.http;

import android.app.Activity;
import android.graphics.Bitmap;

import com.pridavan.logic.IFActivityCallback;
import com.pridavan.util.Utils;

public class PicHttpTask implements Task {
	/** 活动回调 **/
	public IFActivityCallback activityCallback;
	/** 图片地址 **/
	public String imageUrl;
	/** 如果请求错误，是否重新请求 **/
	public boolean blRetry;
	/** 是否被取消 **/
	public boolean isCanceled;
	/** 任务标示 **/
	public int id;

	public PicHttpTask(String imageUrl, IFActivityCallback activityCallback) {
		this.imageUrl = imageUrl;
		this.activityCallback = activityCallback;
		this.blRetry = false;
		this.isCanceled = false;
	}

	@Override
	public void run() {
		// Cancellation is checked only once, before the download starts.
		if (isCanceled) {
			return;
		}
		Bitmap bitmap = Utils.downloadImage(imageUrl);
		// A failed download is retried once, and only when blRetry is true. The constructor sets
		// it to false.
		if (bitmap == null && blRetry) {
			bitmap = Utils.downloadImage(imageUrl);
		}
		final Bitmap result = bitmap;
		// Activity 回调需在 UI 线程执行
		if (activityCallback instanceof Activity) {
			((Activity) activityCallback).runOnUiThread(new Runnable() {

				public void run() {
					// Passes null in place of the task, so the receiver gets only the bitmap,
					// which is null when every attempt failed.
					activityCallback.onRefresh(null, result);
				}
			});
		} else {
			activityCallback.onRefresh(null, result);
		}
	}

}
