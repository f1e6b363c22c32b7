/*
 * A ListView subclass with only the two standard constructors and a nested OnRefreshListener
 * interface; all list behaviour is inherited unchanged.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新列表; 界面实现它的刷新回调 OnRefreshListener。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		/** 下拉刷新 */
		public void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
