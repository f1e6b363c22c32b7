package com.pridavan.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;

/**
 * 主框架: 顶层界面的标签页, 由 "Index" 选择当前页
 */
public class UI_TopFrame extends TabActivity {

	/** 各标签页的界面, 下标即 "Index" **/
	private static final Class<?>[] TABS = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PiaoaoApplication.getInstance().mTopActivity = this;
		TabHost tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(TABS[i].getSimpleName())
					.setContent(new Intent(this, TABS[i])));
		}
		showTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(intent);
	}

	private void showTab(Intent intent) {
		int index = intent.getIntExtra("Index", GlobalField.currentTabIndex);
		if (index >= 0 && index < TABS.length) {
			GlobalField.currentTabIndex = index;
			getTabHost().setCurrentTab(index);
		}
	}
}
