/*
 * Lets the user buy a level boost with gold. The seek bar position indexes the sorted price keys
 * of GlobalField.levelPriceItem, and setContent turns that choice into the price and the level the
 * user would reach. Creation asks the server for user statistics, and that response stores the
 * coin balance the confirm button checks. With too few coins the user is offered UI_Commodity,
 * whose OK result re-fetches the balance. With enough coins chargeFor is sent, and the response
 * with id 162 reloads user info and finishes with RESULT_OK.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.util.Utils;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.service.param.ChargeForParam;
import com.melrirel.common.user.UserStatisticsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONRpcException;

public class UI_LevelUp extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, IFActivityCallback{
	private SeekBar seekBar;
	private Button btnSure, btnCancel;
	private TextView tvNowMark, tvMarks, tvLevel, tvGold, tvVip;
	/**
	 * Request code shared by the charge button and the dialog's buy button; onActivityResult
	 * re-fetches the balance only when a result with this code comes back OK.
	 */
	private final static int BUY = 11; 
	/**
	 * Coin balance from the statistics response; it stays null until that arrives, and the confirm
	 * check treats null as not enough.
	 */
	private Integer coins;
	/**
	 * nowMarks, boughtMarks and golds are recomputed by setContent on every seek change; golds is
	 * the price compared with coins on confirm.
	 */
	private Integer nowMarks;
	private Integer boughtMarks;
	private Integer golds;
	/**
	 * Copy of the price keys, sorted ascending in onCreate so that seek position 0 is the cheapest
	 * package and position i the i-th cheapest; sorting the copy leaves the map itself untouched.
	 */
	List<Integer> levelCoinKey = new ArrayList<Integer>(Arrays.asList(GlobalField.levelPriceItem.keySet().toArray(
			new Integer[0])));
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Puts back the seek position saved in onSaveInstanceState and redraws the labels for it;
		// onResume later applies the stored preference on top of this.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levelup);
		initViews();
		initData();
		// Must run before any setContent call, since setContent maps seek positions to keys by
		// index.
		Collections.sort(levelCoinKey);
		// 请求金币数目
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		// The response reaches onRefresh with id 13 and sets coins.
		PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, this, client);
		
		// Same restore as onRestoreInstanceState; onResume then overrides it with the value kept
		// in preferences.
		if(savedInstanceState != null) {
			Integer progress = savedInstanceState.getInt("progress");
			seekBar.setProgress(progress);
			setContent(progress);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("savedlevelup", MODE_PRIVATE);
		// commit writes synchronously, so the position is stored before the activity can be
		// killed.
		sp.edit().putInt("progress", seekBar.getProgress()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("savedlevelup", MODE_PRIVATE);
		
		// Defaults to 0, the cheapest package, when nothing was stored; since onResume runs after
		// onRestoreInstanceState, this stored value is the one finally shown.
		Integer progress = sp.getInt("progress", 0);
		
		seekBar.setProgress(progress);
		setContent(progress);
	}

	private void initData() {
	}

	private void initViews() {
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		tvNowMark = (TextView) findViewById(R.id.tvnowmarks);
		tvNowMark.setVisibility(View.GONE);
		tvMarks = (TextView) findViewById(R.id.tvmarks);
		tvMarks.setVisibility(View.GONE);
		tvLevel = (TextView) findViewById(R.id.tvlevel);
		tvGold = (TextView) findViewById(R.id.tvgold);
		tvVip = (TextView) findViewById(R.id.tvvip);
		// Positions run from 0 to size minus 1, one per price entry; four entries give a maximum
		// of 3.
		seekBar.setMax(GlobalField.levelPriceItem.size() - 1);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(0);
		
		btnCharge = (ImageButton) findViewById(R.id.charge);
		btnCharge.setOnClickListener(this);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Interpolates the current score between the minimum scores of this level and the next by
	 * upgradeProgress percent, then adds the package's marks. If level 5 starts at 100 and level 6
	 * at 200 with upgradeProgress 40, nowMarks is 100 + (int)(100 * 40 / 100.0) = 140; a 50-mark
	 * package gives 190, and the level for 190 is shown beside the price.
	 */
	private void setContent(int index) {
		golds = levelCoinKey.get(index);
		boughtMarks = GlobalField.levelPriceItem.get(golds);

		int nowLevel = GlobalField.myUserInfo.userInfoSimple.userLevel;
		nowMarks =Utils.calcMinScoreForLevel(nowLevel) + 
				(int)((double)(Utils.calcMinScoreForLevel(nowLevel + 1) - Utils.calcMinScoreForLevel(nowLevel)) * 
				GlobalField.myUserInfo.upgradeProgress / 100.d);
		
		final int marksLater = nowMarks + boughtMarks;

		tvLevel.setText(Utils.calcLevelForScore(marksLater) + "");
		tvGold.setText(golds + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A successful purchase triggers a fresh balance request so the next confirm compares
		// against the new coin count; any other result goes to the superclass.
		if(requestCode == BUY && resultCode == RESULT_OK) {
			//请求金币数目
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, this, client);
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
		case R.id.charge: {
			Intent intent = new Intent(this, UI_Commodity.class);
			startActivityForResult(intent, BUY);
			break;
		}
		case R.id.btn_sure:
			// Null coins means the balance has not arrived yet, so the purchase is refused and the
			// shop is offered instead.
			if(coins == null || coins < golds) {
				new AlertDialog.Builder(this)
				.setTitle("提示：")
				.setMessage("金币不足，是否现在就去购买？")
				.setPositiveButton("购买金币",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(UI_LevelUp.this, UI_Commodity.class);
								UI_LevelUp.this.startActivityForResult(intent, BUY);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
				// Returning here skips the charge request.
				return;
			}
			
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			// Sends the marks of the selected package; the outcome comes back through onRefresh,
			// and the button text shows that the request is running.
			PiaoaoApplication.getInstance().ls.chargeFor(3, 
					boughtMarks,
					new ChargeForParam(),
					this,
					client);
			btnSure.setText("提升等级中...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every change, whether by the user or by setProgress, recomputes the price and target
		// level.
		setContent(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private ImageButton btnCharge;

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
		// Dispatches on the task id: 13 carries the UserStatisticsInfo with the coin balance, and
		// 162 is handled as a finished level-up.
		switch(invocation.id){
		case 13:
		{
			UserStatisticsInfo userStatisticsInfo = (UserStatisticsInfo)retval;
			coins = userStatisticsInfo.getCoin();
			// A missing coin value counts as zero, so the confirm check fails instead of throwing
			// while unboxing.
			if(coins == null) {
				coins = 0;
			}
			tvVip.setText(coins + "");
			break;
		}
		case 162:{
			
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			// Reloads the user's info; the inner callback only sets GlobalField.isLogin on success
			// and ignores errors.
			PiaoaoApplication.getInstance().ls.getUserInfo(PiaoaoPreferenceManager.getInstance().getMyUid(), new IFActivityCallback() {
				
				@Override
				public void onRefresh(LogicHttpTask invocation, Object retval) {
					GlobalField.isLogin = true;
				}
				
				@Override
				public void onException(LogicHttpTask invocation, PiaoException e) {
					
				}
				
				@Override
				public void onException(LogicHttpTask invocation, Throwable e) {
					
				}
				
				@Override
				public void onException(LogicHttpTask invocation, JSONRpcException e) {
					
				}
			}, client);
			
			btnSure.setText("等级已提升");
			try {
				// Pauses one second so the completion text can be seen before the activity closes
				// with RESULT_OK.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
		}
	}

}
