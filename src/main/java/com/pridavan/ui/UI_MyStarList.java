/*
 * Reuses UI_MyFansList, changing only the relation sent (2), the layout and the failure text.
 */
package com.pridavan.ui;

import com.pridavan.R;

/**
 * 我的追随: 我追随的人 (getRelatedUsers 关系 2) 分页, 与 UI_MyFansList 同构.
 */
public class UI_MyStarList extends UI_MyFansList {

	public UI_MyStarList() {
		relation = 2;
		layout = R.layout.my_star_list;
		failText = R.string.get_follow_list_fail;
	}
}
