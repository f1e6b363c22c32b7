/*
 * Settings menu in which each row listed in ROWS opens one settings screen through a single click
 * handler. refreshUI repaints the title and every row with the current skin's drawables. Adding a
 * row means adding its id to ROWS and a matching case in onClick; a row with no case is ignored by
 * the default branch.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavan.R;
import com.pridavan.logic.MelriRelActivity;

/**
 * 设置: 一行一项, 进入隐私设置、皮肤、微博绑定、修改密码、黑名单、关于和版本说明
 */
public class UI_PersonalSetting extends MelriRelActivity implements View.OnClickListener {

	/** 各行的 id, 与 refreshUI 中按皮肤重设背景的行一致 */
	private static final int[] ROWS = { R.id.setting_privacy, R.id.setting_skin, R.id.setting_bind_weibo,
			R.id.setting_change_pw, R.id.setting_black_list, R.id.setting_about_us, R.id.setting_release_notes };

	private ImageView btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_personal_setting);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// Every id in ROWS must exist in this layout, since each one is looked up and given the
		// click listener.
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		// Each row gets item_bg from the resources passed in, so the rows follow the current skin.
		for (int id : ROWS) {
			findViewById(id).setBackgroundDrawable(res.getDrawable(R.drawable.item_bg));
		}
	}

	@Override
	public void onClick(View v) {
		// Back returns early and the default case also returns, so a click never reaches
		// startActivity with a null target.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			return;
		case R.id.setting_privacy:
			target = UI_PrivacySetting.class;
			break;
		case R.id.setting_skin:
			target = UI_Skin.class;
			break;
		case R.id.setting_bind_weibo:
			target = UI_BindWeibo.class;
			break;
		case R.id.setting_change_pw:
			target = UI_ChangePw.class;
			break;
		case R.id.setting_black_list:
			target = UI_RemoveBlackList.class;
			break;
		case R.id.setting_about_us:
			target = UI_AboutUs.class;
			break;
		case R.id.setting_release_notes:
			target = UI_ReleaseNotes.class;
			break;
		default:
			return;
		}
		// This settings screen is not finished, so Back from the opened screen returns here.
		startActivity(new Intent(this, target));
	}
}
