/*
 * Wraps a fixed inflated layout and exposes setters for its title and content text, plus a
 * recolouring method; it does not handle clicks itself.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridavan.R;

/**
 * 设置页的一行选择项: 左边标题, 右边当前选中的内容和箭头, 点击由外部处理。
 */
public class SystemSettingItemSelect extends RelativeLayout {

	private TextView tvTitle;
	private TextView tvContent;
	private ImageView ivArrow;

	public SystemSettingItemSelect(Context context) {
		super(context);
		initViews(context);
	}

	public SystemSettingItemSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// With attachToRoot true, the inflated views become children of this layout, so the
		// findViewById calls below must come after it.
		LayoutInflater.from(context).inflate(R.layout.system_setting_item_select, this, true);
		tvTitle = (TextView) findViewById(R.id.tv_setting_title);
		tvContent = (TextView) findViewById(R.id.tv_setting_content);
		ivArrow = (ImageView) findViewById(R.id.iv_setting_arrow);
	}

	public void setTitle(int resId) {
		tvTitle.setText(resId);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	/**
	 * 按皮肤资源刷新文字颜色和箭头
	 */
	public void refreshUI(Resources resources) {
		// The colours and the arrow are looked up by this app's resource ids in whatever Resources
		// is passed, so that object must define the same ids.
		tvTitle.setTextColor(resources.getColor(R.color.setting_item_title));
		tvContent.setTextColor(resources.getColor(R.color.setting_item_content));
		ivArrow.setImageDrawable(resources.getDrawable(R.drawable.setting_item_arrow));
	}
}
