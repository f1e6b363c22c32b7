package com.pridavan.ui.customview;

import android.view.View;

/**
 * 按住 RecordButton 期间的回调
 */
public interface RepeatListener {

	/**
	 * 按住期间每隔一段时间回调一次
	 * 
	 * @param duration
	 *            从按下到现在的毫秒数
	 * @param repeatcount
	 *            第几次回调, 从 0 开始
	 */
	public void onRepeat(View v, long duration, int repeatcount);

	/** 松开 (或 releaseRepeater) */
	public void onRelease();

	/** 按下 */
	public void onPress();
}
