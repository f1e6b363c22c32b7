package com.pridavan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.MelriRelActivity;

/**
 * 主框架: 顶层界面的标签栏, 由 "Index" (缺省为 GlobalField.currentTabIndex) 选择并打开其中一个界面
 */
public class UI_TopFrame extends MelriRelActivity implements View.OnClickListener {

	/** 各标签页的界面, 下标即 "Index"; 默认的 1 是飘信列表 **/
	private static final Class<?>[] TABS = { UI_SelfCenter.class, UI_PridaVanList.class };

	private static final int[] LABELS = { R.string.tab_self_center, R.string.tab_pridavan };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_top_frame);
		LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		for (int i = 0; i < TABS.length; i++) {
			Button tab = new Button(this);
			tab.setText(LABELS[i]);
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		PiaoaoApplication.getInstance().mTopActivity = this;
		super.onCreate(savedInstanceState);
		showTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(intent);
	}

	public void onClick(View v) {
		open((Integer) v.getTag());
	}

	private void showTab(Intent intent) {
		takeNotice(intent);
		int index = intent.getIntExtra("Index", GlobalField.currentTabIndex);
		if (index >= 0 && index < TABS.length) {
			open(index);
		}
	}

	/** 打开第 index 个标签页, 已打开的界面移到最前 **/
	private void open(int index) {
		GlobalField.currentTabIndex = index;
		startActivity(new Intent(this, TABS[index]).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
