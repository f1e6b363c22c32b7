/*
 * Lets the user pick a sticky tier with a seek bar whose positions index the ascending prices of
 * GlobalField.stickyPriceItem, each price mapping to a pair of minutes and height. setContent
 * turns a position into the gold, time and height fields and their labels, and the chosen position
 * is saved to both instance state and SharedPreferences. The coin balance is fetched on creation
 * and after a successful purchase in UI_Commodity; confirming either offers that purchase when
 * coins fall short or returns the tier to the caller in a RESULT_OK intent.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserStatisticsInfo;
import com.melrirel.common.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONRpcException;

public class UI_SetSticky extends Activity implements OnSeekBarChangeListener, OnClickListener,
		IFActivityCallback {
	private SeekBar seekBar;
	private TextView tvHeight, tvTime, tvGold, tvVip, tvHeightValue;
	private Button sure, cancel;
	private ImageButton charge;
	/**
	 * Balance from the last statistics reply, 0 until one arrives, so before then any nonzero
	 * price leads to the purchase prompt.
	 */
	private Integer coins = 0;
	private int height, time, gold;
	/**
	 * Request code for UI_Commodity; only a RESULT_OK under this code re-queries the balance.
	 */
	private static final int BUY = 11;
	/**
	 * Prices copied from the map's keys in iteration order; onCreate sorts them so position 0 is
	 * the cheapest, e.g. keys {50, 10, 20} become [10, 20, 50] and position 1 means 20 gold.
	 */
	List<Integer> timeCoinKey = new ArrayList<Integer>(Arrays.asList(GlobalField.stickyPriceItem
			.keySet().toArray(new Integer[0])));

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.piao_sticky);
		// 进行初始化
		initView();
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		// 进行个人信息(金币)查询
		PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, this,
				httpClient);
		// Sorting must come before the restore below and before onResume, since setContent indexes
		// this list by position.
		Collections.sort(timeCoinKey);
		if (savedInstanceState != null) {
			Integer progress = savedInstanceState.getInt("progress");
			seekBar.setProgress(progress);
			setContent(progress);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("savedsticky", Activity.MODE_PRIVATE);
		// The position is also persisted under "progress" so it survives leaving the screen, not
		// just a configuration change.
		sp.edit().putInt("progress", seekBar.getProgress()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onRestoreInstanceState, so the stored preference, defaulting to 0,
		// is what ends up shown.
		SharedPreferences sp = getSharedPreferences("savedsticky", Activity.MODE_PRIVATE);
		Integer progress = sp.getInt("progress", 0);
		seekBar.setProgress(progress);
		// setProgress notifies the listener only when the value changes, so setContent is called
		// directly to fill the labels either way.
		setContent(progress);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Integer progress = savedInstanceState.getInt("progress");
		seekBar.setProgress(progress);
		setContent(progress);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putInt("progress", seekBar.getProgress());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Picks a label by ascending thresholds, each bound exclusive: -20 gives horizon, 75 gives
	 * stratosphere, 2000 gives deepSpace.
	 */
	private String getDescription(int height) {
		String positionDisc = null;
		if (height < -20) {
			positionDisc = getResources().getString(R.string.buried);
		} else if (height < 20) {
			positionDisc = getResources().getString(R.string.horizon);
		} else if (height < 50) {
			positionDisc = getResources().getString(R.string.troposphere);
		} else if (height < 100) {
			positionDisc = getResources().getString(R.string.stratosphere);
		} else if (height < 500) {
			positionDisc = getResources().getString(R.string.mesosphere);
		} else if (height < 2000) {
			positionDisc = getResources().getString(R.string.exosphere);
		} else {
			positionDisc = getResources().getString(R.string.deepSpace);
		}
		return positionDisc;
	}

	private void initView() {
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		tvHeight = (TextView) findViewById(R.id.tvheight);
		tvTime = (TextView) findViewById(R.id.tvtime);
		tvGold = (TextView) findViewById(R.id.tvgold);
		tvVip = (TextView) findViewById(R.id.tvvip);
		tvHeightValue = (TextView) findViewById(R.id.tvheightvalue);
		sure = (Button) findViewById(R.id.btn_sure);
		cancel = (Button) findViewById(R.id.btn_cancel);
		seekBar.setOnSeekBarChangeListener(this);
		// Max is size - 1 so every position from 0 to size - 1 is a valid index into timeCoinKey.
		seekBar.setMax(GlobalField.stickyPriceItem.size() - 1);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		charge = (ImageButton) findViewById(R.id.charge);
		charge.setOnClickListener(this);
	}

	public void setContent(int index) {
		gold = timeCoinKey.get(index);
		// The pair holds minutes on the left and height on the right.
		Pair<Integer, Integer> time_height = GlobalField.stickyPriceItem.get(gold);
		height = time_height.right;
		time = time_height.left;
		tvHeight.setText(getDescription(height));
		tvTime.setText(time + "分钟");
		tvGold.setText(gold + "");
		tvHeightValue.setText(height + "");
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Runs for programmatic changes too, since fromUser is not checked.
		setContent(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Other request codes or results fall through to the superclass.
		if (requestCode == BUY && resultCode == RESULT_OK) {
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			// 进行账户信息(金币)查询
			PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, this,
					httpClient);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.charge:
			Intent in = new Intent(this, UI_Commodity.class);

			startActivityForResult(in, BUY);
			break;
		case R.id.btn_sure:
			// coins unboxes for the comparison with the current tier's price; equal amounts count
			// as enough.
			if (coins < gold) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示：").setMessage("金币不足，是否现在就去购买？")
						.setPositiveButton("购买金币", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								Intent in = new Intent(UI_SetSticky.this, UI_Commodity.class);
								startActivityForResult(in, BUY);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
							}
						}).create().show();
			} else {
				Intent i = new Intent(UI_SetSticky.this, UI_PublishPiao.class);
				// The result carries both the numbers and the displayed labels for height and
				// time.
				i.putExtra("gold", gold);
				i.putExtra("heightInt", height);
				i.putExtra("timeInt", time);
				i.putExtra("height", tvHeight.getText());
				i.putExtra("time", tvTime.getText());
				UI_SetSticky.this.setResult(RESULT_OK, i);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Failures are ignored, leaving coins at its previous value.
	 */
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch (invocation.id) {
		// Id 13 is the statistics reply; a null coin count is treated as 0 before the balance is
		// shown in tvVip.
		case 13:
			UserStatisticsInfo userStatisticsInfo = (UserStatisticsInfo) retval;
			coins = userStatisticsInfo.getCoin();
			if (coins == null) {
				coins = 0;
			}
			tvVip.setText(coins + "");
			break;
		}
	}

}
