/*
 * Builds an about screen whose main image is made from three parts: a background with rounded
 * corners, a logo scaled to 384 by 116 and the version string. onCreate sets the layout, builds
 * that image, wires the back button to close the screen, and only then calls the base class
 * onCreate. refreshUI reapplies backgrounds, the title color and the back icon from the Resources
 * it receives. It reads btnBack, so it needs onCreate to have assigned that field first.
 */
package com.pridavan.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavan.R;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.util.ImageUtil;
import com.pridavan.util.ThumbnailUtils;

/**
 * introduce this system
 * 
 */
public class UI_AboutUs extends MelriRelActivity {

	ImageView image_about_us;
	ImageView btnBack;

	/**
	 * initialize
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 创建一个关于窗口
		setContentView(R.layout.ui_about_melrirel);

		setAbout(); // build the about image

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The layout, the image and btnBack all exist before the base class onCreate runs.
		super.onCreate(savedInstanceState);
	}

	public void setAbout() {
		image_about_us = (ImageView) findViewById(R.id.image_about);

		// Both drawables are cast to BitmapDrawable, so either resource being another drawable
		// type throws a ClassCastException here; the background corners get a radius of 10.
		Bitmap bg = ImageUtil.getRoundedCornerBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.login_bg_new)).getBitmap(), 10.0F);
		Bitmap des = ThumbnailUtils.extractThumbnail(((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap(), 384, 116);

		// The version text comes from the string resource, so changing that resource changes the
		// rendered image without any code change.
		Bitmap about_us = ImageUtil.createBitmap(bg, des, this.getResources().getString(R.string.version));
		image_about_us.setImageBitmap(about_us);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
	}

}
