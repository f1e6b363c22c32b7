/*
 * Shows another user's profile, taken from the serialized UserInfo extra, and hides private fields
 * according to that user's PersonalSetting. onCreate binds the views and fills the always-visible
 * lines in initView. When a UserInfo is present, it then asks the application's ls object for the
 * setting, passing this activity as the callback. The reply lands in onRefresh, or in one of the
 * onException overloads on failure, and both paths call bindData. bindData rewrites the birthday,
 * hometown, living place, phone, MSN and QQ lines using the setting held in personalSetting, while
 * refreshUI reapplies themed drawables and colours to the views initView found.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.util.AsyncTaskFactory;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;

import java.util.Calendar;

import org.json.JSONRpcException;

/**
 * Serves as its own click listener for the back and home buttons and as the IFActivityCallback
 * that receives the personal-setting request's result.
 */
public class UI_UserDetailInfo extends MelriRelActivity implements View.OnClickListener,IFActivityCallback{

	private ImageView btnBack;
	private ImageView btnHome;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvConstellation;
	private TextView tvBloodType;
	private TextView tvHometown;
	private TextView tvLivingPlace;
	private TextView tvQQ;
	private TextView tvMsn;
	private TextView tvPhone;
	private TextView tvNickName;
	private TextView tvSign;
	private TextView tvLevel;
	private AsyncImageView head;
	private UserInfo userInfo;
	/**
	 * Horoscope names indexed by the UserInfo horoscope value; loaded in onCreate before initView
	 * reads it.
	 */
	private String[] constellation;
	private TextView whosHome;
	
	/**
	 * Starts as a default setting so bindData has masks to test even when the request fails;
	 * onRefresh replaces it.
	 */
	PersonalSetting personalSetting = new PersonalSetting();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.user_detail_info);
		// May be null when the extra is absent; every later use of userInfo sits behind a null
		// check.
		userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		
		// Must be loaded before initView, which indexes this array.
		constellation = getResources().getStringArray(R.array.horoscope_items);
		
		initView();
		
		// The request is only sent when there is a user to ask about; with no UserInfo nothing
		// calls bindData, so the privacy-controlled lines keep their layout text.
		if(userInfo!=null){
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.getPersonalSetting(userInfo.uid, this, client);		
		}
		// The base onCreate runs last, after the layout is set and the view fields are bound.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reapplies the theme drawables and title colour from res; it dereferences btnBack, btnHome,
	 * tvLevel and the other label fields, so initView must have run first.
	 */
	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView)findViewById(R.id.whos_home)).setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(res.getDrawable(R.drawable.btn_home_selector));
		((ImageView)findViewById(R.id.home_user_head_bg)).setImageDrawable(res.getDrawable(R.drawable.big_user_head_bg));
		((ImageView)findViewById(R.id.iv_nick_name_tag)).setImageDrawable(res.getDrawable(R.drawable.nick_name_tag));
		tvLevel.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.level_tag), null, null, null);
		tvSign.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.sign_word_tag), null, null, null);
		tvSign.setTextColor(res.getColor(R.color.title_color));
		tvNickName.setTextColor(res.getColor(R.color.title_color));
		tvLevel.setTextColor(res.getColor(R.color.title_color));
		findViewById(R.id.home_page_top).setBackgroundDrawable(res.getDrawable(R.drawable.home_bg));
		findViewById(R.id.user_detail_layout).setBackgroundDrawable(res.getDrawable(R.drawable.user_detail_bg));
		findViewById(R.id.layout).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		tvBirthday.setTextColor(res.getColor(R.color.title_color));
		tvBloodType.setTextColor(res.getColor(R.color.title_color));
		tvConstellation.setTextColor(res.getColor(R.color.title_color));
		tvHometown.setTextColor(res.getColor(R.color.title_color));
		tvLivingPlace.setTextColor(res.getColor(R.color.title_color));
		tvMsn.setTextColor(res.getColor(R.color.title_color));
		tvPhone.setTextColor(res.getColor(R.color.title_color));
		tvQQ.setTextColor(res.getColor(R.color.title_color));
		tvSex.setTextColor(res.getColor(R.color.title_color));
	}
	
	/**
	 * A field is shown only if its mask in personalSetting shares a bit with the viewer mask;
	 * otherwise its label is followed by the secret string.
	 */
	private void bindData(){
		if(userInfo!=null){
			// Viewer mask: bit 0 is always set and relationWithMe moves up one bit, since << binds
			// tighter than |. For example, relationWithMe 2 gives 4|1 = 5, so a field whose mask
			// is 1 or 4 shows and one whose mask is 2 does not.
			int visibility = userInfo.relationWithMe << 1 | 0X1;
			//生日
			if((personalSetting.birthdayVisibility&visibility)==0){
				tvBirthday.setText(getResources().getText(R.string.birthday)+getResources().getString(R.string.secret));
			}else{
				// birthday is epoch milliseconds; Calendar MONTH counts from 0, hence the +1, so
				// January prints as 1.
				Long birthday = userInfo.getUserInfoDetail().getBirthday();
				if(birthday!=null){
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(birthday);
					tvBirthday.setText(getResources().getString(R.string.birthday)+getResources().getString(R.string.birthday_content,
							cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH)+1,
							cal.get(Calendar.DAY_OF_MONTH)));
				}else{
					// A visible but unset birthday prints the label followed by "-".
					tvBirthday.setText(getResources().getString(R.string.birthday)+"-");
				}
			}
			//家乡
			if((personalSetting.homePlaceVisibility&visibility)==0){
				tvHometown.setText(getResources().getText(R.string.home_town)+getResources().getString(R.string.secret));
			}else{
				// Here only null becomes "-"; an empty description prints nothing after the label,
				// unlike the check in initView.
				tvHometown.setText(getResources().getText(R.string.home_town)
						+(userInfo.getUserInfoDetail().getHomePlaceDisc()==null?"-":userInfo.getUserInfoDetail().getHomePlaceDisc()));
			}
			//居住所在地
			if((personalSetting.livingPlaceVisibility&visibility)==0){
				tvLivingPlace.setText(getResources().getText(R.string.living_place)+getResources().getString(R.string.secret));
			}else{
				tvLivingPlace.setText(getResources().getText(R.string.living_place)
						+(userInfo.getUserInfoDetail().getLivingPlaceDisc()==null?"-":userInfo.getUserInfoDetail().getLivingPlaceDisc()));
			}
			//电话号码
			if((personalSetting.mobilePhoneVisibility&visibility)==0){
				tvPhone.setText(getResources().getText(R.string.phone_num)+getResources().getString(R.string.secret));
			}else{
				// The phone number comes from userInfoSimple rather than from the detail object
				// used by the other fields.
				tvPhone.setText(getResources().getText(R.string.phone_num)
						+(userInfo.userInfoSimple.phoneNum==null?"-":userInfo.userInfoSimple.phoneNum));
			}
			//MSN 号码
			if((personalSetting.msnVisibility&visibility)==0){
				tvMsn.setText(getResources().getText(R.string.msn_num)+getResources().getString(R.string.secret));
			}else{
				tvMsn.setText(getResources().getText(R.string.msn_num)
						+(userInfo.getUserInfoDetail().msn==null?"-":userInfo.getUserInfoDetail().msn));
			}
			//QQ 号码
			if((personalSetting.qqVisibility&visibility)==0){
				tvQQ.setText(getResources().getText(R.string.qq_num)+getResources().getString(R.string.secret));
			}else{
				tvQQ.setText(getResources().getText(R.string.qq_num)
						+(userInfo.getUserInfoDetail().qq==null?"-":userInfo.getUserInfoDetail().qq));
			}	
			
		}
		
	}
	
	/**
	 * Looks up all views and wires the back and home buttons. With a UserInfo it also fills the
	 * lines that are never hidden, plus an initial hometown and living place that bindData later
	 * overwrites.
	 */
	private void initView(){
				
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);
		tvBloodType = (TextView) findViewById(R.id.tv_blood_type);
		tvHometown = (TextView) findViewById(R.id.tv_hometown);
		tvLivingPlace = (TextView) findViewById(R.id.tv_living_place);
		tvQQ = (TextView) findViewById(R.id.tv_qq);
		tvMsn = (TextView) findViewById(R.id.tv_msn);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnHome = (ImageView) findViewById(R.id.btn_home);
		head = (AsyncImageView) findViewById(R.id.iv_user_head);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSign = (TextView) findViewById(R.id.tv_sign_word);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		whosHome = (TextView) findViewById(R.id.whos_home);
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
        
        if(userInfo!=null){
        	tvNickName.setText(userInfo.userInfoSimple.nickName);
			tvSign.setText(userInfo.userInfoSimple.signature);
			// Tapping the signature opens a dialog with the full text; its neutral button does
			// nothing beyond the dialog's own dismissal.
			tvSign.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					new AlertDialog.Builder(UI_UserDetailInfo.this)
					.setTitle(R.string.sign)
					.setMessage(userInfo.userInfoSimple.signature)
					.setNeutralButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create().show();	
				}
			});
			tvLevel.setText(userInfo.userInfoSimple.userLevel+"级");
			whosHome.setText(userInfo.userInfoSimple.nickName);
			
			// 性别
			if(userInfo.getUserInfoDetail().getSex()==null){
				tvSex.setText(getResources().getString(R.string.gender)+ "-");
			}else{
				if (userInfo.getUserInfoDetail().getSex() == 0){
					tvSex.setText(getResources().getString(R.string.gender) + getResources().getString(R.string.sex_male));
				}
				if (userInfo.getUserInfoDetail().getSex() == 1){
					tvSex.setText(getResources().getString(R.string.gender) + getResources().getText(R.string.sex_female));
				}
			}
			
			// Null, -1, or 12 and above print "-"; other values index constellation, so 0 picks
			// the first horoscope name.
			if(userInfo.userInfoDetail.horoscope==null||userInfo.userInfoDetail.horoscope==-1||userInfo.userInfoDetail.horoscope>=12){
				tvConstellation.setText(getResources().getString(R.string.constellation_type)+ "-");
			}else{
				tvConstellation.setText(getResources().getString(R.string.constellation_type)+ constellation[userInfo.userInfoDetail.horoscope]);
			}
			
			// Both null and empty descriptions print "-".
			if(userInfo.userInfoDetail.homePlaceDisc==null||userInfo.userInfoDetail.homePlaceDisc.equals("")){
				tvHometown.setText(getResources().getString(R.string.home_town) + "-");
			}else{
				tvHometown.setText(getResources().getString(R.string.home_town) + userInfo.userInfoDetail.homePlaceDisc);
			}
			
			if(userInfo.getUserInfoDetail().getLivingPlaceDisc()==null||userInfo.getUserInfoDetail().getLivingPlaceDisc().equals("")){
				tvLivingPlace.setText(getResources().getString(R.string.living_place) + "-");
			}else{
				tvLivingPlace.setText(getResources().getString(R.string.living_place) + userInfo.getUserInfoDetail().getLivingPlaceDisc());
			}
					
			tvBloodType.setText(getResources().getString(R.string.blood_type)+(
					userInfo.getUserInfoDetail().getBloodType()==null?"-":userInfo.getUserInfoDetail().getBloodType()));
			
			// The avatar loads asynchronously from avatarURL, described by the home-page head type
			// and the user's uid.
			head.setUrl(new ImageBean(ImageType.USER_HEAD_ON_HOME, userInfo.uid, userInfo.userInfoSimple.avatarURL));
        }
	}

	/**
	 * Back closes this screen; home returns to the top frame.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			Intent intent = new Intent(this, UI_TopFrame.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing UI_TopFrame by removing the
			// activities above it instead of stacking a new one; Index carries the tab to show.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("Index", GlobalField.currentTabIndex );
			startActivity(intent);
			break;
		}	
	}

	/**
	 * Hands an async result's _byteBuffer to head.setImageBitmap.
	 */
	private AsyncTaskFactory.IResultCallback callback = new AsyncTaskFactory.IResultCallback(){
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			head.setImageBitmap(result._byteBuffer);
		}		
	};

	/**
	 * On any failure of the setting request, all three overloads call bindData with the current
	 * personalSetting, so the private lines are still rewritten under the default masks.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		bindData();
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		bindData();
	}

	public void onException(LogicHttpTask invocation, PiaoException e) {
		bindData();
	}

	/**
	 * On success retval replaces the setting; a null reply falls back to a fresh default before
	 * rebinding.
	 */
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		personalSetting = (PersonalSetting)retval;
		if(personalSetting==null){
			personalSetting = new PersonalSetting();
		}
		bindData();
	}
}
