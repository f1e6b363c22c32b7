/*
 * Top-level frame that takes a tab index from the "Index" extra, starts that tab's screen, and
 * remembers the choice in GlobalField.currentTabIndex. It registers itself as the application's
 * mTopActivity. It handles both the first launch (onCreate) and re-entry (onNewIntent), which the
 * tab and home buttons trigger with CLEAR_TOP and SINGLE_TOP. addTabBar wraps the frame's or a tab
 * screen's content with one button per TABS entry that routes back here.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.MelriRelActivity;

import java.util.Arrays;

/**
 * 主框架: 顶层界面的标签栏, 由 "Index" (缺省为 GlobalField.currentTabIndex) 选择并打开其中一个界面
 */
public class UI_TopFrame extends MelriRelActivity {

	/** 各标签页的界面, 下标即 "Index"; 默认的 1 是飘信列表 **/
	private static final Class<?>[] TABS = { UI_SelfCenter.class, UI_PridaVanList.class };

	/**
	 * Parallel to TABS; addTabBar reads LABELS[i] for every TABS index, so both arrays must keep
	 * the same length.
	 */
	private static final int[] LABELS = { R.string.tab_self_center, R.string.tab_pridavan };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_top_frame);
		PiaoaoApplication.getInstance().mTopActivity = this;
		super.onCreate(savedInstanceState);
		showTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the latest Index, so later reads match the tab just shown.
		setIntent(intent);
		showTab(intent);
	}

	/**
	 * 主框架和各标签页的底部加上标签栏; 点一个标签与主页键相同: 带着它的 "Index" 回到主框架
	 */
	public static void addTabBar(final Activity screen) {
		// Any other screen is left as it is; only this frame and the classes listed in TABS get a
		// bar.
		if (!(screen instanceof UI_TopFrame) && !Arrays.asList(TABS).contains(screen.getClass())) {
			return;
		}
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		View page = content.getChildAt(0);
		content.removeView(page);
		LinearLayout frame = new LinearLayout(screen);
		frame.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the moved page fill all the space above the bar.
		frame.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout tabBar = new LinearLayout(screen);
		for (int i = 0; i < TABS.length; i++) {
			Button tab = new Button(screen);
			tab.setText(LABELS[i]);
			// The tag holds the tab index, read back as an Integer in the click handler.
			tab.setTag(i);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(screen, UI_TopFrame.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("Index", (Integer) v.getTag());
					screen.startActivity(intent);
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		frame.addView(tabBar);
		content.addView(frame);
	}

	private void showTab(Intent intent) {
		takeNotice(intent);
		// A missing extra reuses the last tab; an out-of-range value, such as 2 with two tabs,
		// opens nothing.
		int index = intent.getIntExtra("Index", GlobalField.currentTabIndex);
		if (index >= 0 && index < TABS.length) {
			open(index);
		}
	}

	/** 打开第 index 个标签页, 已打开的界面移到最前 **/
	private void open(int index) {
		GlobalField.currentTabIndex = index;
		// REORDER_TO_FRONT brings an existing instance of that tab forward instead of creating
		// another.
		startActivity(new Intent(this, TABS[index]).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
