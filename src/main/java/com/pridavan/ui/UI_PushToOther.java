/*
 * Screen where the user picks a broadcast tier with a seek bar and pays for it in coins. Tiers
 * come from GlobalField.pushPriceItem, which maps a coin price to a recipient count; its keys are
 * sorted ascending, so seek bar position i selects the i-th cheapest price. The coin balance is
 * fetched on create and again after a purchase returns OK. Confirming with enough coins sends a
 * charge request and returns the recipient count to the caller as "pushnum"; with too few coins it
 * offers the purchase screen. The seek bar position is kept in instance state and in the
 * "savedpush" preferences.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.PushToOtherResult;
import com.melrirel.common.user.UserStatisticsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONRpcException;

public class UI_PushToOther extends Activity implements IFActivityCallback,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar seekBar;
    private TextView tvPushNum;
    private TextView tvGold;
    private TextView tvVip;
    private ImageButton btnCharge;
    private Button btnSure;
    private Button btnCancel;
    /**
     * Price of the selected tier, set by setContent and compared with coins on confirm.
     */
    private Integer golds;
    /**
     * Starts at 0, so until the balance reply arrives the user counts as having no coins.
     */
    private Integer coins = 0;
    /**
     * Price keys in map order, sorted in onCreate; for example keys {50, 10, 20} become [10, 20,
     * 50], and progress 1 selects price 20.
     */
    List<Integer> pushNumCoinKey = new ArrayList<Integer>(Arrays.asList(GlobalField.pushPriceItem.keySet().toArray(new Integer[0])));
    private static final int BUY = 11;

    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushtoother);
        initViews();
        // Sorting must happen before any setContent lookup by index.
        Collections.sort(pushNumCoinKey);
        HttpClient client = new HttpClient(GlobalField.END_POINT);
        // The balance reply is handled under id 13 in onRefresh.
        PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, this, client);

        // onResume runs later and reapplies the position saved in preferences.
        if (savedInstanceState != null) {
            Integer progress = savedInstanceState.getInt("progress");
            seekBar.setProgress(progress);
            setContent(progress);
        }
    }

    private void initViews() {
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tvPushNum = (TextView) findViewById(R.id.tvpushnumber);
        tvGold = (TextView) findViewById(R.id.tvgold);
        tvVip = (TextView) findViewById(R.id.tvvip);
        // Keeps progress within 0 to size-1 so it is always a valid list index; with three tiers
        // the maximum is 2.
        seekBar.setMax(GlobalField.pushPriceItem.size() - 1);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);

        btnCharge = (ImageButton) findViewById(R.id.charge);
        btnCharge.setOnClickListener(this);

        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sp = getSharedPreferences("savedpush", Context.MODE_PRIVATE);
        // commit writes the position synchronously, so onResume on the next opening restores it.
        sp.edit().putInt("progress", seekBar.getProgress()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("savedpush", Context.MODE_PRIVATE);
        Integer progress = sp.getInt("progress", 0);
        seekBar.setProgress(progress);
        setContent(progress);
    }

    private void setContent(int index) {
        golds = pushNumCoinKey.get(index);
        // Recipient count for the selected price, shown with the people suffix.
        int number = GlobalField.pushPriceItem.get(golds);

        tvPushNum.setText(number + "人");
        tvGold.setText(golds + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request errors are ignored here; the displayed balance keeps its last value.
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
            case 147:
                PushToOtherResult pushToOther = (PushToOtherResult) retval;
                Toast.makeText(this, pushToOther.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            case 13:// 获取用户的电子款
                UserStatisticsInfo userStatisticsInfo = (UserStatisticsInfo) retval;
                coins = userStatisticsInfo.getCoin();
                // A missing coin value is treated as a zero balance.
                if (coins == null) {
                    coins = 0;
                }
                tvVip.setText(coins + "");
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, by the user or set in code, refreshes golds and both labels.
        setContent(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a purchase returns OK the balance is fetched again, so confirm compares against
        // the new amount.
        if (requestCode == BUY && resultCode == Activity.RESULT_OK) {
            HttpClient client = new HttpClient(GlobalField.END_POINT);
            PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, this, client);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Returns RESULT_CANCELED, which makes UI_PubHelp close itself.
                Intent intent = new Intent(this, UI_PublishPiao.class);
                startActivity(intent);
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.charge:
                intent = new Intent(this, UI_Commodity.class);
                startActivityForResult(intent, BUY);
                break;
            case R.id.btn_sure:
                // Example: coins 30 and golds 50 opens the buy dialog; coins 50 and golds 50
                // proceeds to the charge.
                if (coins < golds) {
                    new AlertDialog.Builder(UI_PushToOther.this).setTitle("提示：")
                            .setMessage("金币不足，是否现在就去购买？")
                            .setPositiveButton("购买金币", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(UI_PushToOther.this, UI_Commodity.class);
                                    
                                    startActivityForResult(intent, BUY);
                                }
                            }).setNegativeButton("取消", null).create().show();
                } else {
                    HttpClient client = new HttpClient(GlobalField.END_POINT);
                    // Charges type 4 for the selected price; the screen finishes without waiting
                    // for the reply.
                    PiaoaoApplication.getInstance().ls.chargeFor(4, golds, null, this, client);
                    // The intent only carries result data to the caller; it is not started.
                    intent = new Intent(this, UI_PubHelp.class);
                    intent.putExtra("pushnum", GlobalField.pushPriceItem.get(golds));
                    intent.putExtra("alert", false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, which then reapplies the preference value.
        Integer progress = savedInstanceState.getInt("progress");
        seekBar.setProgress(progress);
        setContent(progress);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the position that onCreate and onRestoreInstanceState read back on recreation.
        outState.putInt("progress", seekBar.getProgress());
        super.onSaveInstanceState(outState);
    }

}
