/*
 * Callbacks for settings screens: save UserInfo with a Bitmap, or a PersonalSetting; photo;
 * cancel; password change from npwd and opwd.
 */
package com.pridavan.ui;

import android.graphics.Bitmap;

import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;

/**
 * 该接口主要是个人属性信息设置修改时需要的业务处理
 * <br/>
 * 
 */
public interface IFPersonalSetting {
	void onClickSave(UserInfo info,Bitmap bm);
	void onClickSave(PersonalSetting set);
	void onClickPhoto();
	void onClickCancel();
	void onClickChangePw(String npwd,String opwd);
}
