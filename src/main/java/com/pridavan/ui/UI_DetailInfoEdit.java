/*
 * Lets the user edit their own profile. Text fields are filled from GlobalField.myUserInfo, while
 * sex, birthday, horoscope and blood type are held in fields that picker dialogs change and the
 * show methods display. Saving builds a copy of the current profile, writes the form into it and
 * sends it with modifyMyUserInfo. Only a successful onRefresh lets the copy replace the global
 * profile; every failure closes the progress dialog and shows a message instead.
 */
package com.pridavan.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoDetail;

import java.util.Calendar;

import org.json.JSONRpcException;

/**
 * 编辑我的资料: 昵称, 签名, 性别, 生日, 星座, 血型, 家乡, 居住地, QQ, MSN, 手机;
 * 保存用 modifyMyUserInfo, 成功后更新 GlobalField.myUserInfo 并以 RESULT_OK 关闭.
 * <br/>
 * 从通知进入时读取 "pushTag" 与 "clickHandle"
 */
public class UI_DetailInfoEdit extends MelriRelActivity implements View.OnClickListener, IFActivityCallback {

	private ImageView btnBack;
	private Button btnSave;
	private AsyncImageView head;
	private EditText etNickName;
	private EditText etSign;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvConstellation;
	private TextView tvBloodType;
	private EditText etHometown;
	private EditText etLivingPlace;
	private EditText etQQ;
	private EditText etMsn;
	private EditText etPhone;
	private DialogUtil dialogUtil;

	/**
	 * Display labels loaded from resources in onCreate. A horoscope value indexes constellation,
	 * while a blood type is stored as the chosen label string itself.
	 */
	private String[] constellation;
	private String[] bloodTypes;

	/** 正在编辑的值; 保存成功前不改 GlobalField.myUserInfo */
	private Integer sex;
	/**
	 * Milliseconds since the epoch, as produced by Calendar.getTimeInMillis.
	 */
	private Long birthday;
	private Integer horoscope;
	private String bloodType;
	/** 发给服务器的资料, 成功后成为 GlobalField.myUserInfo */
	private UserInfo newInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_detail_info_edit);
		// 从通知进入: 取消通知, 点击记录留待上报
		takeNotice(getIntent());
		constellation = getResources().getStringArray(R.array.horoscope_items);
		bloodTypes = getResources().getStringArray(R.array.blood_type_items);
		initView();
		// bindData needs the arrays loaded above and the views found by initView, so this order
		// must hold.
		bindData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources res) {
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		((TextView) findViewById(R.id.tv_title)).setTextColor(res.getColor(R.color.title_color));
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		btnSave.setBackgroundDrawable(res.getDrawable(R.drawable.btn_setting_save_bg));
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnSave = (Button) findViewById(R.id.btn_save);
		head = (AsyncImageView) findViewById(R.id.iv_user_head);
		etNickName = (EditText) findViewById(R.id.et_nickname);
		etSign = (EditText) findViewById(R.id.et_sign_word);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);
		tvBloodType = (TextView) findViewById(R.id.tv_blood_type);
		etHometown = (EditText) findViewById(R.id.et_hometown);
		etLivingPlace = (EditText) findViewById(R.id.et_living_place);
		etQQ = (EditText) findViewById(R.id.et_qq);
		etMsn = (EditText) findViewById(R.id.et_msn);
		etPhone = (EditText) findViewById(R.id.et_phone);

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		tvSex.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		tvConstellation.setOnClickListener(this);
		tvBloodType.setOnClickListener(this);

		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}

	/** 用当前的资料填表 */
	private void bindData() {
		UserInfo info = GlobalField.myUserInfo;
		// Without a profile the form stays empty and all pickers keep their unset text.
		if (info == null) {
			return;
		}
		head.setUrl(new ImageBean(ImageType.DETAIL_INFO_EDIT_HEAD, info.uid, info.userInfoSimple.avatarURL));
		etNickName.setText(info.userInfoSimple.nickName);
		etSign.setText(info.userInfoSimple.signature);
		etPhone.setText(info.userInfoSimple.phoneNum);
		UserInfoDetail detail = info.userInfoDetail;
		if (detail != null) {
			// A missing detail block leaves these four values null, which the show methods render
			// as "-".
			sex = detail.sex;
			birthday = detail.birthday;
			horoscope = detail.horoscope;
			bloodType = detail.bloodType;
			etHometown.setText(detail.homePlaceDisc);
			etLivingPlace.setText(detail.livingPlaceDisc);
			etQQ.setText(detail.qq);
			etMsn.setText(detail.msn);
		}
		showSex();
		showBirthday();
		showConstellation();
		tvBloodType.setText(getString(R.string.blood_type) + (bloodType == null ? "-" : bloodType));
	}

	private void showSex() {
		if (sex == null) {
			tvSex.setText(getString(R.string.gender) + "-");
		} else if (sex == 0) {
			tvSex.setText(getString(R.string.gender) + getString(R.string.sex_male));
		} else {
			tvSex.setText(getString(R.string.gender) + getString(R.string.sex_female));
		}
	}

	private void showBirthday() {
		if (birthday == null) {
			tvBirthday.setText(getString(R.string.birthday) + "-");
		} else {
			Calendar cal = Calendar.getInstance();
			// Calendar months start at 0, hence the +1 below: a March birthday gives MONTH 2 and
			// shows 3.
			cal.setTimeInMillis(birthday);
			tvBirthday.setText(getString(R.string.birthday)
					+ getString(R.string.birthday_content, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
							cal.get(Calendar.DAY_OF_MONTH)));
		}
	}

	private void showConstellation() {
		// -1 或超出 0..11 为未设置
		if (horoscope == null || horoscope < 0 || horoscope >= constellation.length) {
			tvConstellation.setText(getString(R.string.constellation_type) + "-");
		} else {
			tvConstellation.setText(getString(R.string.constellation_type) + constellation[horoscope]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_sex:
			new AlertDialog.Builder(this).setTitle(R.string.gender_title)
					.setItems(new String[] { getString(R.string.sex_male), getString(R.string.sex_female) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// 0 男, 1 女
									sex = which;
									showSex();
								}
							}).create().show();
			break;
		case R.id.tv_birthday: {
			Calendar cal = Calendar.getInstance();
			// With no birthday set yet, the picker opens on today's date.
			if (birthday != null) {
				cal.setTimeInMillis(birthday);
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar picked = Calendar.getInstance();
					// clear zeroes the time fields, so the stored birthday is midnight local time
					// of the chosen day.
					picked.clear();
					picked.set(year, monthOfYear, dayOfMonth);
					birthday = picked.getTimeInMillis();
					showBirthday();
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
		case R.id.tv_constellation:
			new AlertDialog.Builder(this).setTitle(R.string.constellation_title)
					.setItems(constellation, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is a position in constellation, so the stored value is always
							// a valid index for showConstellation.
							horoscope = which;
							showConstellation();
						}
					}).create().show();
			break;
		case R.id.tv_blood_type:
			new AlertDialog.Builder(this).setTitle(R.string.blood_type_title)
					.setItems(bloodTypes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stores the label text rather than its position, matching how
							// bindData shows the server value directly.
							bloodType = bloodTypes[which];
							tvBloodType.setText(getString(R.string.blood_type) + bloodType);
						}
					}).create().show();
			break;
		case R.id.btn_save:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		// There is no profile to copy, so nothing is sent.
		if (GlobalField.myUserInfo == null) {
			return;
		}
		String nickName = etNickName.getText().toString().trim();
		// The nickname is the only required field. It is checked after trimming, so a nickname of
		// spaces alone is rejected.
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(this, R.string.please_input_nickname, Toast.LENGTH_SHORT).show();
			return;
		}
		// 在当前资料的副本上修改, 服务器确认后才替换
		try {
			// Builds the copy by a JSON round trip. If conversion fails, the save is dropped
			// without any message.
			newInfo = (UserInfo) new UserInfo().fromJSON(GlobalField.myUserInfo.toJSON());
		} catch (Exception e) {
			return;
		}
		newInfo.userInfoSimple.nickName = nickName;
		// The signature is kept untrimmed, unlike the other text fields.
		newInfo.userInfoSimple.signature = etSign.getText().toString();
		newInfo.userInfoSimple.phoneNum = etPhone.getText().toString().trim();
		// Creates the detail block if the profile had none, so the picker values have somewhere to
		// go.
		if (newInfo.userInfoDetail == null) {
			newInfo.userInfoDetail = new UserInfoDetail();
		}
		// Values that were never set and never picked are sent as null.
		newInfo.userInfoDetail.sex = sex;
		newInfo.userInfoDetail.birthday = birthday;
		newInfo.userInfoDetail.horoscope = horoscope;
		newInfo.userInfoDetail.bloodType = bloodType;
		newInfo.userInfoDetail.homePlaceDisc = etHometown.getText().toString().trim();
		newInfo.userInfoDetail.livingPlaceDisc = etLivingPlace.getText().toString().trim();
		newInfo.userInfoDetail.qq = etQQ.getText().toString().trim();
		newInfo.userInfoDetail.msn = etMsn.getText().toString().trim();

		// The dialog stays up until one of the callbacks below closes it.
		dialogUtil.showProgressDialog();
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.modifyMyUserInfo(newInfo, this, client);
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_detail_info_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_detail_info_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		ErrorHandler.show(getResources().getString(R.string.modify_detail_info_fail), e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		// Only invocation id 12 is acted on; any other id just closes the dialog.
		switch (invocation.id) {
		case 12:
			// 个人中心在 onResume 中按 GlobalField.myUserInfo 重新显示
			GlobalField.myUserInfo = newInfo;
			Toast.makeText(PiaoaoApplication.globalContext, R.string.modify_detail_info_success, Toast.LENGTH_SHORT)
					.show();
			// RESULT_OK tells the calling screen that the profile changed.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
