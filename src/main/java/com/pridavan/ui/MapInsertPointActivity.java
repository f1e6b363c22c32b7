/*
 * Point picker built on the custom MapView. onCreate reads the starting E6 position, converts it
 * to degrees for the map's centerPoint, and turns on point-picking mode before the first layout.
 * The OK button reads the flag's position back from the map and converts it to E6 ints for the
 * caller; the back button finishes without setting a result. The map is released in onDestroy,
 * before the base class unregisters its receiver.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.ui.customview.MapView;
import com.pridavan.util.GpsUtil;

/**
 * 选择新飘信的位置: UI_PublishPiao 以请求码 21 启动, 给出当前的 "latitudeE6"/"longitudeE6"。
 * 点击地图把标记移到点击处, 确定后以 RESULT_OK 返回标记处的 "latitudeE6"/"longitudeE6";
 * 返回键不带结果 (RESULT_CANCELED)。
 */
public class MapInsertPointActivity extends MelriRelActivity implements View.OnClickListener {

	private ImageView btnBack;
	private Button btnOk;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class's onPostCreate later skins btnBack and btnOk, so they have to be found by
		// then.
		setContentView(R.layout.map_insert_point);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map_view);

		// Without extras the map starts at the current position.
		Intent intent = getIntent();
		// The default argument is evaluated even when the extra exists, so
		// PiaoaoApplication.myPosition is read in every case.
		int latitudeE6 = intent.getIntExtra("latitudeE6", PiaoaoApplication.myPosition.latitudeE6);
		int longitudeE6 = intent.getIntExtra("longitudeE6", PiaoaoApplication.myPosition.longitudeE6);

		// The first layout initialises the map around centerPoint and puts the flag there.
		mapView.centerPoint = new GpsUtil.Point(longitudeE6 / 1E6, latitudeE6 / 1E6);
		// An inflated ViewGroup skips onDraw unless told otherwise.
		mapView.setWillNotDraw(false);
		// 选点模式: 点击地图把标记移到点击处, 拖动不要求重新加载
		mapView.setLocation(true);
		mapView.setZoomControls((ZoomControls) findViewById(R.id.zoom_controls));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnOk.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_setting_save_bg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// The flag's tip in degrees, back to the E6 ints of com.melrirel.common.geo.Point.
			GpsUtil.Point p = mapView.getFlagPointOnMap();
			Intent data = new Intent();
			// The value is rounded rather than truncated: 39.9087199 degrees becomes 39908720,
			// where a plain cast would give 39908719.
			data.putExtra("latitudeE6", (int) Math.round(p.latitude * 1E6));
			data.putExtra("longitudeE6", (int) Math.round(p.longitude * 1E6));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
