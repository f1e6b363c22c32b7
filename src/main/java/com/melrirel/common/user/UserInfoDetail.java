/*
 * Converts optional profile fields to and from JSON symmetrically. toJSON uses putOpt, so null
 * fields are left out. fromJSON reads each key with opt, so missing keys come back as null. A
 * round trip therefore keeps unset fields unset.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * The detail part of UserInfo. Every field is boxed, so null means the value was never set.
 */
public class UserInfoDetail implements JSONable, Serializable {
	private static final long serialVersionUID = 2918400655124807233L;
	/**
	 * 0 男, 1 女
	 */
	public Integer sex;
	public Long birthday;
	/**
	 * 星座, 0 to 11; -1 means unknown
	 */
	public Integer horoscope;
	public String bloodType;
	public String homePlaceDisc;
	public String livingPlaceDisc;
	public String qq;
	public String msn;

	/**
	 * Overwrites every field, so a key absent from jo clears any earlier value instead of keeping
	 * it.
	 */
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.sex = JSONUtil.getInteger(jo.opt("sex"));
		this.birthday = JSONUtil.getLong(jo.opt("birthday"));
		this.horoscope = JSONUtil.getInteger(jo.opt("horoscope"));
		this.bloodType = JSONUtil.getString(jo.opt("bloodType"));
		this.homePlaceDisc = JSONUtil.getString(jo.opt("homePlaceDisc"));
		this.livingPlaceDisc = JSONUtil.getString(jo.opt("livingPlaceDisc"));
		this.qq = JSONUtil.getString(jo.opt("qq"));
		this.msn = JSONUtil.getString(jo.opt("msn"));
		// Returns this, so the caller can use the filled object directly as the decode result.
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt writes nothing for null. For example, sex null and qq "123" give only
		// {"qq":"123"} for those two keys.
		jo.putOpt("sex", this.sex);
		jo.putOpt("birthday", this.birthday);
		jo.putOpt("horoscope", this.horoscope);
		jo.putOpt("bloodType", this.bloodType);
		jo.putOpt("homePlaceDisc", this.homePlaceDisc);
		jo.putOpt("livingPlaceDisc", this.livingPlaceDisc);
		jo.putOpt("qq", this.qq);
		jo.putOpt("msn", this.msn);
		return jo;
	}

	/**
	 * horoscope, qq and msn have no accessors; code reaches them through the public fields.
	 */
	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getHomePlaceDisc() {
		return homePlaceDisc;
	}

	public void setHomePlaceDisc(String homePlaceDisc) {
		this.homePlaceDisc = homePlaceDisc;
	}

	public String getLivingPlaceDisc() {
		return livingPlaceDisc;
	}

	public void setLivingPlaceDisc(String livingPlaceDisc) {
		this.livingPlaceDisc = livingPlaceDisc;
	}
}
