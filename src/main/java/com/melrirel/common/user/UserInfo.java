/*
 * Carries a user's profile as flat fields plus nested UserInfoSimple and UserInfoDetail parts, and
 * converts itself to and from org.json objects. toJSON writes each non-null field under its own
 * name, plus a javaClass marker. fromJSON reads the same keys back and hands nested objects to
 * fresh instances of the part types. toString prints the JSON form.
 */
package com.melrirel.common.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UserInfo implements JSONable, Serializable {
	private static final long serialVersionUID = -8679041752331092860L;
	public Long uid;
	public String uuid;
	/**
	 * Nested parts stay null when the JSON lacks them; fromJSON builds a part only when its key
	 * holds an object.
	 */
	public UserInfoSimple userInfoSimple;
	public UserInfoDetail userInfoDetail;
	public Integer syncID;
	public Integer relationWithMe;
	public Long lastVisitTime;
	public Integer upgradeProgress;
	public Boolean mailConfirm;
	public Long userGroups;
	public String memoname;

	public String getMemoname() {
		return memoname;
	}

	public void setMemoname(String memoname) {
		this.memoname = memoname;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// optJSONObject returns null both for a missing key and for a value that is not an object,
		// so either case leaves the matching part null below.
		final JSONObject userInfoSimplejo = jo.optJSONObject("userInfoSimple");
		final JSONObject userInfoDetailjo = jo.optJSONObject("userInfoDetail");

		// Every field is reassigned from this object, so calling fromJSON on a reused instance
		// replaces all prior values; missing keys get whatever JSONUtil returns for an absent
		// value.
		uid = JSONUtil.getLong(jo.opt("uid"));
		uuid = JSONUtil.getString(jo.opt("uuid"));
		// A fresh part instance parses the nested object, so nothing is shared with the field's
		// previous value.
		userInfoSimple = userInfoSimplejo == null ? null : (UserInfoSimple) new UserInfoSimple().fromJSON(userInfoSimplejo);
		userInfoDetail = userInfoDetailjo != null ? (UserInfoDetail) new UserInfoDetail().fromJSON(userInfoDetailjo) : null;
		syncID = JSONUtil.getInteger(jo.opt("syncID"));
		relationWithMe = JSONUtil.getInteger(jo.opt("relationWithMe"));
		lastVisitTime = JSONUtil.getLong(jo.opt("lastVisitTime"));
		upgradeProgress = JSONUtil.getInteger(jo.opt("upgradeProgress"));
		mailConfirm = JSONUtil.getBoolean(jo.opt("mailConfirm"));
		userGroups = JSONUtil.getLong(jo.opt("userGroups"));
		memoname = JSONUtil.getString(jo.opt("memoname"));
		// The receiver is returned, filled in place; the javaClass key written by toJSON is never
		// read here.
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		final JSONObject jo = new JSONObject();
		// javaClass is written with put, so it is present in every output, unlike the fields
		// below.
		jo.put("javaClass", this.getClass().getName());
		// putOpt skips null values, so unset fields are left out rather than written as JSON null;
		// for example, a UserInfo with only uid 5 set gives just javaClass and uid.
		jo.putOpt("uid", uid);
		jo.putOpt("uuid", uuid);
		// Each nested part is serialized by its own toJSON, and a null part is omitted like any
		// other null field.
		jo.putOpt("userInfoSimple", userInfoSimple == null ? null : userInfoSimple.toJSON());
		jo.putOpt("userInfoDetail", userInfoDetail != null ? userInfoDetail.toJSON() : null);
		jo.putOpt("syncID", syncID);
		jo.putOpt("relationWithMe", relationWithMe);
		jo.putOpt("lastVisitTime", lastVisitTime);
		jo.putOpt("upgradeProgress", upgradeProgress);
		jo.putOpt("mailConfirm", mailConfirm);
		jo.putOpt("userGroups", userGroups);
		jo.putOpt("memoname", memoname);
		return jo;
	}

	/**
	 * @return the uID
	 */
	public Long getUid() {
		return uid;
	}

	/**
	 * @param uID
	 *            the uID to set
	 */
	public void setUid(Long uID) {
		this.uid = uID;
	}

	/**
	 * @return the uUID
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid
	 *            the uUID to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the userInfoSimple
	 */
	public UserInfoSimple getUserInfoSimple() {
		return userInfoSimple;
	}

	/**
	 * @param userInfoSimple
	 *            the userInfoSimple to set
	 */
	public void setUserInfoSimple(UserInfoSimple userInfoSimple) {
		this.userInfoSimple = userInfoSimple;
	}

	/**
	 * @return the userInfoDetail
	 */
	public UserInfoDetail getUserInfoDetail() {
		return userInfoDetail;
	}

	/**
	 * @param userInfoDetail
	 *            the userInfoDetail to set
	 */
	public void setUserInfoDetail(UserInfoDetail userInfoDetail) {
		this.userInfoDetail = userInfoDetail;
	}

	/**
	 * @return the syncID
	 */
	public Integer getSyncID() {
		return syncID;
	}

	/**
	 * @param syncID
	 *            the syncID to set
	 */
	public void setSyncID(Integer syncID) {
		this.syncID = syncID;
	}

	/**
	 * @return the relationWithMe
	 */
	public Integer getRelationWithMe() {
		return relationWithMe;
	}

	/**
	 * @param relationWithMe
	 *            the relationWithMe to set
	 */
	public void setRelationWithMe(Integer relationWithMe) {
		this.relationWithMe = relationWithMe;
	}

	/**
	 * @return the lastVisitTime
	 */
	public Long getLastVisitTime() {
		return lastVisitTime;
	}

	/**
	 * @param lastVisitTime
	 *            the lastVisitTime to set
	 */
	public void setLastVisitTime(Long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	/**
	 * @return the upgradeProgress
	 */
	public Integer getUpgradeProgress() {
		return upgradeProgress;
	}

	/**
	 * @param upgradeProgress
	 *            the upgradeProgress to set
	 */
	public void setUpgradeProgress(Integer upgradeProgress) {
		this.upgradeProgress = upgradeProgress;
	}

	/**
	 * @return the mailConfirm
	 */
	public Boolean getMailConfirm() {
		return mailConfirm;
	}

	/**
	 * @param mailConfirm
	 *            the mailConfirm to set
	 */
	public void setMailConfirm(Boolean mailConfirm) {
		this.mailConfirm = mailConfirm;
	}

	/**
	 * @return the userGroups
	 */
	public Long getUserGroups() {
		return userGroups;
	}

	/**
	 * @param userGroups
	 *            the userGroups to set
	 */
	public void setUserGroups(Long userGroups) {
		this.userGroups = userGroups;
	}

	@Override
	public String toString() {
		String s;
		try {
			s = toJSON().toString();
		} catch (JSONException e) {
			// If serialization fails, it falls back to Object's class-name-and-hash form, so
			// toString itself never throws JSONException.
			s = super.toString();
		}
		return s;
	}
}
