/*
 * Reuses UI_MyFansList with relation 4, its own layout and failure text, and the visitor flag set.
 */
package com.pridavan.ui;

import com.pridavan.R;

/**
 * 我的访客: 来访者 (getRelatedUsers 关系 4) 分页, 列表显示来访时间; 与 UI_MyFansList 同构.
 */
public class UI_MyVisitors extends UI_MyFansList {

	public UI_MyVisitors() {
		relation = 4;
		layout = R.layout.my_visitors;
		failText = R.string.get_visitor_list_fail;
		visitor = true;
	}
}
