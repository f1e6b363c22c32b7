/*
 * Read-only map view of a position. onCreate converts the E6 extras to degrees for the map's
 * centre and flag. When a circle is requested, it collects the flag and the rectangle corners into
 * circlePoints and defers showCircle to the first global layout. Missing corner extras fall back
 * to the flag's own coordinates, which collapses the rectangle onto the flag.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.pridavan.R;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.ui.customview.MapView;
import com.pridavan.util.GpsUtil;

/**
 * 飘信或圈子的位置: 地图以 "latitudeE6"/"longitudeE6" 为中心并在那里画标记。
 * UI_CircleDetail 给出 "showCirclePosition", UI_PridavanDetail 可给出 "shouldShowCircle";
 * 两者都带圈子的外接矩形 ("minLatitudeE6" ... "maxLongitudeE6"), 地图缩放到矩形可见并画出圈子范围。
 */
public class MapPiaoXinPositionActivity extends MelriRelActivity implements View.OnClickListener {

	private ImageView btnBack;
	private MapView mapView;
	/** 标记、矩形最小角、矩形最大角; 不显示圈子时为 null **/
	private GpsUtil.Point[] circlePoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.map_piaoxin_position);

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map_view);

		Intent intent = getIntent();
		// Both default to 0, so without extras the map centres on latitude 0, longitude 0.
		int latitudeE6 = intent.getIntExtra("latitudeE6", 0);
		int longitudeE6 = intent.getIntExtra("longitudeE6", 0);
		// showCirclePosition changes the title and turns on the circle, while shouldShowCircle
		// only turns on the circle.
		boolean showCirclePosition = intent.getBooleanExtra("showCirclePosition", false);
		if (showCirclePosition) {
			((TextView) findViewById(R.id.tv_title)).setText(R.string.map_circle_position);
		}

		// The first layout initialises the map around centerPoint and puts the flag there, so it
		// is set before layout; setCenterPoint would initialise before the map knows its size.
		mapView.centerPoint = new GpsUtil.Point(longitudeE6 / 1E6, latitudeE6 / 1E6);
		// An inflated ViewGroup skips onDraw unless told otherwise.
		mapView.setWillNotDraw(false);
		// Drags and zooms ask the owner to reload its messages; this screen shows only the flag.
		mapView.setHandler(new Handler());
		mapView.setZoomControls((ZoomControls) findViewById(R.id.zoom_controls));

		if (showCirclePosition || intent.getBooleanExtra("shouldShowCircle", false)) {
			// The order is fixed: flag first, then the minimum corner, then the maximum corner; a
			// missing corner extra falls back to the flag's value, so no minLatitudeE6 gives the
			// flag's latitude.
			circlePoints = new GpsUtil.Point[] {
					new GpsUtil.Point(longitudeE6 / 1E6, latitudeE6 / 1E6),
					new GpsUtil.Point(intent.getIntExtra("minLongitudeE6", longitudeE6) / 1E6,
							intent.getIntExtra("minLatitudeE6", latitudeE6) / 1E6),
					new GpsUtil.Point(intent.getIntExtra("maxLongitudeE6", longitudeE6) / 1E6,
							intent.getIntExtra("maxLatitudeE6", latitudeE6) / 1E6) };
			// Fitting the rectangle needs the map's size, known only after the first layout.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed at once, so showCircle runs after the first layout only and not
					// after every relayout.
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					showCircle();
				}
			});
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Zooms out until both corners of the circle's rectangle are on screen, then draws the circle
	 * around the flag out to the farther corner.
	 */
	private void showCircle() {
		// Starts from the current zoom level and passes all three points.
		mapView.moveToPosition(mapView.getZoomLevel(), circlePoints);
		// moveToPosition turns on point picking; here a tap must not move the flag.
		mapView.setLocation(false);
		mapView.isShowCircle(true);
		mapView.countCirCleRadius();
		// Requests a redraw so the new zoom and the circle appear without waiting for another
		// event.
		mapView.invalidate();
	}

	@Override
	protected void refreshUI(Resources resources) {
		// Called by the base class in onPostCreate, after onCreate has set the title text; only
		// colours and backgrounds change here.
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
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
