/*
 * Per-user settings holding eight visibility levels, several system options and an owning user id,
 * convertible to and from JSON and serializable. The constructor calls resetDefaults, which runs
 * resetPersonalSetting for the visibility fields and then resetSystemSetting for bandwidth,
 * reminder, IM permission, push type and auto-login. Neither reset touches userID. The fields are
 * public and most also have a getter and setter, so state can change by either route.
 */
package com.melrirel.common.setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PersonalSetting implements JSONable, Serializable {
	private static final long serialVersionUID = 169307508698967927L;
	/**
	 * No field has an initializer, so this call is what gives a new instance its non-zero
	 * defaults: ALL_PERMIT (63) for most visibility fields and CREDIBLE_PERMIT (1) for
	 * imMessagePermission.
	 */
	public PersonalSetting() {
		resetDefaults();
	}
	public int birthdayVisibility;

	public int homePlaceVisibility;

	public int livingPlaceVisibility;

	public int studyExperienceVisibility;

	public int workExperienceVisibility;

	public int qqVisibility;

	public int msnVisibility;

	public int mobilePhoneVisibility;
	public int bandwidthMode;

	public int systemReminderType;

	public int imMessagePermission;

	public boolean autoLogin;

	/**
	 * pushType has no getter or setter, so it is reached only through this public field, fromJSON
	 * or toJSON.
	 */
	public int pushType;

	/**
	 * Nullable Long that keeps its value across resetDefaults.
	 */
	public Long userID;

	/**
	 * Overwrites the fields one by one from jo and returns this. getInt and getBoolean throw
	 * JSONException for a missing or wrongly typed key. Fields assigned before that key keep their
	 * new values, so a failed call can leave the object half updated.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Read with opt, so unlike the required keys below, an absent userID raises no exception
		// at this step.
		userID = JSONUtil.getLong(jo.opt("userID"));

		birthdayVisibility = jo.getInt("birthdayVisibility");
		homePlaceVisibility = jo.getInt("homePlaceVisibility");
		livingPlaceVisibility = jo.getInt("livingPlaceVisibility");
		studyExperienceVisibility = jo.getInt("studyExperienceVisibility");
		workExperienceVisibility = jo.getInt("workExperienceVisibility");
		qqVisibility = jo.getInt("qqVisibility");
		msnVisibility = jo.getInt("msnVisibility");
		mobilePhoneVisibility = jo.getInt("mobilePhoneVisibility");
		bandwidthMode = jo.getInt("bandwidthMode");
		systemReminderType = jo.getInt("systemReminderType");
		imMessagePermission = jo.getInt("imMessagePermission");

		autoLogin = jo.getBoolean("autoLogin");
		// pushType is optional: optInt yields 0 when the key is missing, the same as the
		// resetSystemSetting default, so JSON without it still parses.
		pushType = jo.optInt("pushType");
		return this;
	}

	/**
	 * Builds a fresh object with the same fourteen keys that fromJSON reads, so the output can be
	 * passed back to fromJSON.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("userID", userID);
		jo.put("birthdayVisibility", birthdayVisibility);
		jo.put("homePlaceVisibility", homePlaceVisibility);
		jo.put("livingPlaceVisibility", livingPlaceVisibility);
		jo.put("studyExperienceVisibility", studyExperienceVisibility);
		jo.put("workExperienceVisibility", workExperienceVisibility);
		jo.put("qqVisibility", qqVisibility);
		jo.put("msnVisibility", msnVisibility);
		jo.put("mobilePhoneVisibility", mobilePhoneVisibility);
		jo.put("bandwidthMode", bandwidthMode);

		jo.put("systemReminderType", systemReminderType);
		jo.put("imMessagePermission", imMessagePermission);
		jo.put("autoLogin", autoLogin);
		jo.put("pushType", pushType);
		return jo;
	}

	public void resetDefaults() {
		resetPersonalSetting();
		resetSystemSetting();
	}

	public void resetPersonalSetting() {
		birthdayVisibility = ImPerm.ALL_PERMIT;
		homePlaceVisibility = ImPerm.ALL_PERMIT;
		livingPlaceVisibility = ImPerm.ALL_PERMIT;
		studyExperienceVisibility = ImPerm.ALL_PERMIT;
		workExperienceVisibility = ImPerm.ALL_PERMIT;
		qqVisibility = ImPerm.ALL_PERMIT;
		msnVisibility = ImPerm.ALL_PERMIT;
		// The one personal field not set to ALL_PERMIT; it gets the literal 32.
		mobilePhoneVisibility = 32;
	}

	public void resetSystemSetting() {
		bandwidthMode = 0;
		systemReminderType = 0;
		// IM messages default to CREDIBLE_PERMIT (1) rather than ALL_PERMIT.
		imMessagePermission = ImPerm.CREDIBLE_PERMIT;
		pushType = 0;
		autoLogin = false;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public int getBirthdayVisibility() {
		return birthdayVisibility;
	}

	public void setBirthdayVisibility(int birthdayVisibility) {
		this.birthdayVisibility = birthdayVisibility;
	}

	public int getHomePlaceVisibility() {
		return homePlaceVisibility;
	}

	public void setHomePlaceVisibility(int homePlaceVisibility) {
		this.homePlaceVisibility = homePlaceVisibility;
	}

	public int getLivingPlaceVisibility() {
		return livingPlaceVisibility;
	}

	public void setLivingPlaceVisibility(int livingPlaceVisibility) {
		this.livingPlaceVisibility = livingPlaceVisibility;
	}

	public int getStudyExperienceVisibility() {
		return studyExperienceVisibility;
	}

	public void setStudyExperienceVisibility(int studyExperienceVisibility) {
		this.studyExperienceVisibility = studyExperienceVisibility;
	}

	public int getWorkExperienceVisibility() {
		return workExperienceVisibility;
	}

	public void setWorkExperienceVisibility(int workExperienceVisibility) {
		this.workExperienceVisibility = workExperienceVisibility;
	}

	public int getQqVisibility() {
		return qqVisibility;
	}

	public void setQqVisibility(int qqVisibility) {
		this.qqVisibility = qqVisibility;
	}

	public int getMsnVisibility() {
		return msnVisibility;
	}

	public void setMsnVisibility(int msnVisibility) {
		this.msnVisibility = msnVisibility;
	}

	public int getMobilePhoneVisibility() {
		return mobilePhoneVisibility;
	}

	public void setMobilePhoneVisibility(int mobilePhoneVisibility) {
		this.mobilePhoneVisibility = mobilePhoneVisibility;
	}

	public int getBandwidthMode() {
		return bandwidthMode;
	}

	public void setBandwidthMode(int bandwidthMode) {
		this.bandwidthMode = bandwidthMode;
	}

	public int getSystemReminderType() {
		return systemReminderType;
	}

	public void setSystemReminderType(int systemReminderType) {
		this.systemReminderType = systemReminderType;
	}

	public int getImMessagePermission() {
		return imMessagePermission;
	}

	public void setImMessagePermission(int imMessagePermition) {
		this.imMessagePermission = imMessagePermition;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
