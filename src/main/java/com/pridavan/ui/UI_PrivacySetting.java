/*
 * Lets the user pick a visibility level for six profile fields and send them to the server.
 * onCreate copies the current values from PiaoaoApplication.personalSetting into six int fields,
 * and each row shows the label whose position in options matches the code's position in list.
 * Tapping a row stores its tag in index and opens one shared chooser dialog that writes the picked
 * code back. Save sends a copy of the settings through the logic service with this activity as
 * callback. onRefresh then replaces the shared settings, while the onException overloads only
 * close the progress dialog and report failure.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.ui.customview.SystemSettingItemSelect;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.setting.PersonalSetting;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONRpcException;

/**
 * 隐私设置
 *
 */
public class UI_PrivacySetting extends MelriRelActivity implements View.OnClickListener, IFActivityCallback {
	
    private SystemSettingItemSelect birthdaySetting;
    private SystemSettingItemSelect homeSetting;
    private SystemSettingItemSelect livingPlaceSetting;
    private SystemSettingItemSelect qqSetting;
    private SystemSettingItemSelect msnSetting;
    private SystemSettingItemSelect phoneSetting;
    private Button btnSave;
    private AlertDialog.Builder builder;
    private AlertDialog menuDialog;
	/**
	 * Labels from visibility_entries; entry i pairs with the code at list.get(i), so both must
	 * keep the same order and length.
	 */
	private String[] options;
	/**
	 * Tag (1 to 6) of the row whose chooser is open; the dialog's click handler switches on it.
	 */
	private int index;
	/**
	 * Visibility codes sent to the server, in the same order as options.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();
	private DialogUtil dialogUtil;
	/**
	 * Source of the starting values only; edits go to the int fields below and reach the server
	 * through a copy on save.
	 */
	private PersonalSetting personalSetting;
	private ImageView btnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_privacy_setting);
		personalSetting = PiaoaoApplication.personalSetting;
		// Falls back to a default object when no settings are cached, so initData and initView can
		// read fields without null checks.
		if (personalSetting == null) {
			personalSetting = new PersonalSetting();
		}
        // initData must follow the null check, and options and list must be filled before initView
        // and initAlertDialog, which index into them.
        initData();
        options = this.getResources().getStringArray(R.array.visibility_entries);
        // Position i here matches options[i]; for example a stored value of 34 is shown as
        // options[2].
        list.add(63);
        list.add(36);
        list.add(34);
        list.add(38);
        list.add(32);
        initView();
        initAlertDialog();
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
        // The base class's onCreate runs only after this activity's views, dialogs and fields
        // exist.
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void refreshUI(Resources resources) {
		// Reapplies backgrounds, colors and images from the given Resources to the title bar, back
		// button, all six rows and the save button; it uses fields set in initView, so it relies
		// on that having run.
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		birthdaySetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		homeSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		livingPlaceSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		qqSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		msnSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		phoneSetting.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		birthdaySetting.refreshUI(resources);
		homeSetting.refreshUI(resources);
		livingPlaceSetting.refreshUI(resources);
		qqSetting.refreshUI(resources);
		msnSetting.refreshUI(resources);
		phoneSetting.refreshUI(resources);
		btnSave.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_setting_save_bg));
	}
    
    private void initView(){
    	birthdaySetting = (SystemSettingItemSelect)findViewById(R.id.birthday_setting);
    	homeSetting = (SystemSettingItemSelect)findViewById(R.id.home_setting);
    	livingPlaceSetting = (SystemSettingItemSelect)findViewById(R.id.living_place_setting);
    	qqSetting = (SystemSettingItemSelect)findViewById(R.id.qq_setting);
    	msnSetting = (SystemSettingItemSelect)findViewById(R.id.msn_setting);
    	phoneSetting = (SystemSettingItemSelect)findViewById(R.id.phone_setting);
    	btnSave = (Button)findViewById(R.id.btn_save);
    	
    	birthdaySetting.setTitle(R.string.birthday0);
    	homeSetting.setTitle(R.string.home_town0);
    	livingPlaceSetting.setTitle(R.string.living_place0);
    	qqSetting.setTitle(R.string.qq_privacy);
    	msnSetting.setTitle(R.string.msn_privacy);
    	phoneSetting.setTitle(R.string.phone_privacy);
    	
    	// indexOf maps the stored code to its label position; a code not among the five gives -1,
    	// and the array access then throws ArrayIndexOutOfBoundsException.
    	birthdaySetting.setContent(options[list.indexOf(personalSetting.birthdayVisibility)]);
    	homeSetting.setContent(options[list.indexOf(personalSetting.homePlaceVisibility)]);
    	livingPlaceSetting.setContent(options[list.indexOf(personalSetting.livingPlaceVisibility)]);
    	qqSetting.setContent(options[list.indexOf(personalSetting.qqVisibility)]);
    	msnSetting.setContent(options[list.indexOf(personalSetting.msnVisibility)]);
    	phoneSetting.setContent(options[list.indexOf(personalSetting.mobilePhoneVisibility)]);
    	
    	// These tags, read back in onClick, tell the shared chooser which field to change.
    	birthdaySetting.setTag(1);
    	homeSetting.setTag(2);
    	livingPlaceSetting.setTag(3);
    	qqSetting.setTag(4);
    	msnSetting.setTag(5);
    	phoneSetting.setTag(6);
    	
    	birthdaySetting.setOnClickListener(this);
    	homeSetting.setOnClickListener(this);
    	livingPlaceSetting.setOnClickListener(this);
    	qqSetting.setOnClickListener(this);
    	msnSetting.setOnClickListener(this);
    	phoneSetting.setOnClickListener(this);
    	btnSave.setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
    }

	/**
	 * Working copies edited by the chooser; they stay local until save builds the request from
	 * them.
	 */
	private int birthdayVisibility;
	private int homeVisibility;
	private int livingPlaceVisibility;
	private int qqVisibility;
	private int msnVisibility;
	private int phoneVisibility;
    
    private void initData(){
		birthdayVisibility = personalSetting.birthdayVisibility;
		homeVisibility = personalSetting.homePlaceVisibility;
		livingPlaceVisibility = personalSetting.livingPlaceVisibility;
		qqVisibility = personalSetting.qqVisibility;
		msnVisibility = personalSetting.msnVisibility;
		phoneVisibility = personalSetting.mobilePhoneVisibility;
    }
    
    private void initAlertDialog(){
		builder = new AlertDialog.Builder(this);
		// One dialog serves all six rows: which is the chosen position, so the code comes from
		// list and the label from options at that position. E.g. after tapping the QQ row (index
		// 4), picking position 2 sets qqVisibility to 34 and shows options[2].
		builder.setItems(options,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(index){
					case 1:
						birthdayVisibility = list.get(which);
						birthdaySetting.setContent(options[which]);
						break;
					case 2:
						homeVisibility = list.get(which);
						homeSetting.setContent(options[which]);					
						break;
					case 3:
						livingPlaceVisibility = list.get(which);
						livingPlaceSetting.setContent(options[which]);					
						break;
					case 4:
						qqVisibility = list.get(which);
						qqSetting.setContent(options[which]);					
						break;
					case 5:
						msnVisibility = list.get(which);
						msnSetting.setContent(options[which]);					
						break;
					case 6:
						phoneVisibility = list.get(which);
						phoneSetting.setContent(options[which]);					
						break;
				}
			}
		});
		menuDialog = builder.create();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back asks for confirmation and returns true, so the default handling never closes the
		// screen; only OK finishes it, dropping unsaved choices, and Cancel just dismisses the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setIcon(
					android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.warmly_notify)
			.setMessage(R.string.click_sure_to_leave)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).create().show();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
    	switch(v.getId()){
			case R.id.btn_back:
				// Same confirmation as the back key in onKeyDown.
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.warmly_notify)
						.setMessage(R.string.click_sure_to_leave)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										finish();
									}
								}).setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).create().show();
				break;
    		case R.id.btn_save:
				// A copy: the shared settings change only once the server has taken the new ones.
				PersonalSetting newPersonalSetting = new PersonalSetting();
				try {
					// The JSON round trip fills the copy from the current settings; if it throws,
					// the copy keeps its default values for the other fields but still gets the
					// six visibilities below.
					newPersonalSetting.fromJSON(personalSetting.toJSON());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				newPersonalSetting.birthdayVisibility = birthdayVisibility;
				newPersonalSetting.homePlaceVisibility = homeVisibility;
				newPersonalSetting.livingPlaceVisibility = livingPlaceVisibility;
				newPersonalSetting.qqVisibility = qqVisibility;
				newPersonalSetting.msnVisibility = msnVisibility;
				newPersonalSetting.mobilePhoneVisibility = phoneVisibility;
				// The dialog stays up until one of the callbacks below closes it.
				dialogUtil.showProgressDialog();
				HttpClient client = new HttpClient(GlobalField.END_POINT);
		    	// The result comes back through onRefresh or one of the onException overloads on
		    	// this activity.
		    	PiaoaoApplication.getInstance().ls.modifyPersonalSetting(newPersonalSetting, this, client);
				break;
    		case R.id.birthday_setting:
    		case R.id.home_setting:
    		case R.id.living_place_setting:
    		case R.id.qq_setting:
    		case R.id.msn_setting:
    		case R.id.phone_setting:
				// The tag set in initView picks which field the chooser changes.
				index = (Integer)v.getTag();
				menuDialog.show();
				break;
            default:
                break;
    	}
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// Failures leave PiaoaoApplication.personalSetting and the local picks unchanged, so the
		// user can save again.
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_privacy_setting_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_privacy_setting_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		// Unlike the other two failure paths, this passes the exception's code, with the failure
		// text, to ErrorHandler.
		ErrorHandler.show(getResources().getString(R.string.modify_privacy_setting_fail), e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		// 修改之后通过本地api对本地数据进行相应的修改
		PiaoaoApplication.personalSetting = (PersonalSetting) invocation.params[1];

		// 同步更新本地存储
		PiaoaoPreferenceManager.getInstance().saveLastPersonPushSetting(PiaoaoApplication.personalSetting.pushType);
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_privacy_setting_success, Toast.LENGTH_SHORT).show();
	}
}
