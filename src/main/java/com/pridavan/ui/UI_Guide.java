/*
 * Shows the guide screen; its start button opens UI_TopFrame and finishes the guide, so Back from
 * the main frame does not return here.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pridavan.R;
import com.pridavan.logic.MelriRelActivity;

/**
 * 新用户首次登录后的引导, 之后进入主框架
 */
public class UI_Guide extends MelriRelActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_guide);
		findViewById(R.id.btn_start).setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}

	public void onClick(View v) {
		// Only btn_start is registered, so any click means start.
		startActivity(new Intent(this, UI_TopFrame.class));
		finish();
	}
}
