/*
 * Holds a user's public profile as nullable boxed fields and converts it to and from an org.json
 * JSONObject, nesting a Point under the "position" key. It also implements Serializable, so the
 * same data can travel by Java serialization. fromJSON overwrites every field from the object,
 * toJSON writes them back under the same keys, and each getter or setter touches one field.
 */
package com.melrirel.common.user;

import com.melrirel.common.geo.Point;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UserInfoSimple implements JSONable, Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7091946369044609714L;
	public Integer userState;
	public String phoneNum;
	public String nickName;
	public Point position;
	public String email;
	public Boolean emailConfirm;
	public Integer userLevel;
	public String avatarURL;
	public String signature;
	public Long registerDate;
	public Long lastLoginTime;
	public Integer score;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONObject yields null both when "position" is absent and when it holds a non-object
		// value, so either case leaves position null rather than throwing.
		JSONObject positionjo = jo.optJSONObject("position");
		// Each key is read with opt, which returns null for a missing key instead of throwing, and
		// the raw value is passed to the JSONUtil helper for the field's type.
		this.userState = JSONUtil.getInteger(jo.opt("userState"));
		this.phoneNum = JSONUtil.getString(jo.opt("phoneNum"));
		this.nickName = JSONUtil.getString(jo.opt("nickName"));
		this.position = positionjo == null ? null : (Point) new Point().fromJSON(positionjo);
		this.email = JSONUtil.getString(jo.opt("email"));
		this.emailConfirm = JSONUtil.getBoolean(jo.opt("emailConfirm"));
		this.userLevel = JSONUtil.getInteger(jo.opt("userLevel"));
		this.avatarURL = JSONUtil.getString(jo.opt("avatarURL"));
		this.signature = JSONUtil.getString(jo.opt("signature"));
		this.registerDate = JSONUtil.getLong(jo.opt("registerDate"));
		this.lastLoginTime = JSONUtil.getLong(jo.opt("lastLoginTime"));
		this.score = JSONUtil.getInteger(jo.opt("score"));
		// Returns the same instance, so callers cast the Object result back to UserInfoSimple.
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt skips a key whose value is null, so unset fields are left out of the output
		// rather than written as JSON null.
		jo.putOpt("userState", this.userState);
		jo.putOpt("phoneNum", this.phoneNum);
		jo.putOpt("nickName", this.nickName);
		// The nested Point is serialized through its own toJSON; a null position omits the key,
		// which fromJSON reads back as null.
		jo.putOpt("position", this.position == null ? null : this.position.toJSON());
		jo.putOpt("email", this.email);
		jo.putOpt("emailConfirm", this.emailConfirm);
		jo.putOpt("userLevel", this.userLevel);
		jo.putOpt("avatarURL", this.avatarURL);
		jo.putOpt("signature", this.signature);
		jo.putOpt("registerDate", this.registerDate);
		jo.putOpt("lastLoginTime", this.lastLoginTime);
		jo.putOpt("score", this.score);
		return jo;
	}

	public Integer getUserState() {
		return userState;
	}

	public void setUserState(Integer userState) {
		this.userState = userState;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(Integer userLevel) {
		this.userLevel = userLevel;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Long getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Long registerDate) {
		this.registerDate = registerDate;
	}

	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Boolean getEmailConfirm() {
		return emailConfirm;
	}

	public void setEmailConfirm(Boolean emailConfirm) {
		this.emailConfirm = emailConfirm;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

}
