/*
 * Carries per-user counters and last-activity timestamps, plus an array of SocialIndex entries and
 * the most recent PiaoXin, and maps them to and from an org.json JSONObject. fromJSON and toJSON
 * handle the same set of keys, so a round trip keeps those fields. coin, pubTuNum, lastPubTuTime,
 * attendCircleNum and lastAttendTime are neither read nor written there and are lost when an
 * instance passes through JSON, while Java serialization keeps every field. The nested SocialIndex
 * and PiaoXin objects are converted through their own JSON methods.
 */
package com.melrirel.common.user;

import com.melrirel.common.msg.PiaoXin;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UserStatisticsInfo implements JSONable, Serializable {

	/**
	 * Must stay unchanged for previously serialized instances to deserialize.
	 */
	private static final long serialVersionUID = 5157031744007139593L;
	public Integer coin;
	public Integer level;
	public Integer publishedNum;
	public Long lastPubTime;
	public Integer collectedNum;
	public Long lastCollectTime;
	public Integer starNum;
	public Integer fansNum;
	public Integer priMsgNum;
	public Long lastPriMsgTime;
	public Integer talkerNum;
	public Long lastLoginTime;
	public Integer highScorePiaoNum;
	public Long lastHighScoreTime;
	public Integer visitorNum;
	public Long lastVisitTime;
	public Integer pubTuNum;
	public Long lastPubTuTime;
	public Integer attendCircleNum;
	public Long lastAttendTime;
	public SocialIndex[] socialIndexes;
	public PiaoXin lastPiaoXin;

	public Integer getCoin() {
		return coin;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getLevel() {
		return level;
	}

	public void setPublishedNum(Integer publishedNum) {
		this.publishedNum = publishedNum;
	}

	public Integer getPublishedNum() {
		return publishedNum;
	}

	public void setLastPubTime(Long lastPubTime) {
		this.lastPubTime = lastPubTime;
	}

	public Long getLastPubTime() {
		return lastPubTime;
	}

	public void setCollectedNum(Integer collectedNum) {
		this.collectedNum = collectedNum;
	}

	public Integer getCollectedNum() {
		return collectedNum;
	}

	public void setLastCollectTime(Long lastCollectTime) {
		this.lastCollectTime = lastCollectTime;
	}

	public Long getLastCollectTime() {
		return lastCollectTime;
	}

	public void setStarNum(Integer starNum) {
		this.starNum = starNum;
	}

	public Integer getStarNum() {
		return starNum;
	}

	public void setFansNum(Integer fansNum) {
		this.fansNum = fansNum;
	}

	public Integer getFansNum() {
		return fansNum;
	}

	public void setPriMsgNum(Integer priMsgNum) {
		this.priMsgNum = priMsgNum;
	}

	public Integer getPriMsgNum() {
		return priMsgNum;
	}

	public void setLastPriMsgTime(Long lastPriMsgTime) {
		this.lastPriMsgTime = lastPriMsgTime;
	}

	public Long getLastPriMsgTime() {
		return lastPriMsgTime;
	}

	public void setTalkerNum(Integer talkerNum) {
		this.talkerNum = talkerNum;
	}

	public Integer getTalkerNum() {
		return talkerNum;
	}

	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	public Integer getVisitorNum() {
		return visitorNum;
	}

	public void setVisitorNum(Integer visitorNum) {
		this.visitorNum = visitorNum;
	}

	public Long getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(Long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Keys are read with opt, so a missing key hands null to the JSONUtil helper instead of
		// throwing; the read order differs from the field order, but no field depends on another.
		this.collectedNum = JSONUtil.getInteger(jo.opt("collectedNum"));
		this.fansNum = JSONUtil.getInteger(jo.opt("fansNum"));
		this.lastCollectTime = JSONUtil.getLong(jo.opt("lastCollectTime"));
		this.lastLoginTime = JSONUtil.getLong(jo.opt("lastLoginTime"));
		this.lastPriMsgTime = JSONUtil.getLong(jo.opt("lastPriMsgTime"));
		this.lastPubTime = JSONUtil.getLong(jo.opt("lastPubTime"));
		this.level = JSONUtil.getInteger(jo.opt("level"));
		this.priMsgNum = JSONUtil.getInteger(jo.opt("priMsgNum"));
		this.publishedNum = JSONUtil.getInteger(jo.opt("publishedNum"));
		this.starNum = JSONUtil.getInteger(jo.opt("starNum"));
		this.talkerNum = JSONUtil.getInteger(jo.opt("talkerNum"));
		this.highScorePiaoNum = JSONUtil.getInteger(jo.opt("highScorePiaoNum"));
		this.lastHighScoreTime = JSONUtil.getLong(jo.opt("lastHighScoreTime"));
		this.visitorNum = JSONUtil.getInteger(jo.opt("visitorNum"));
		this.lastVisitTime = JSONUtil.getLong(jo.opt("lastVisitTime"));
		// optJSONArray returns null for an absent key or a non-array value.
		JSONArray socialIndexesjo = jo.optJSONArray("socialIndexes");
		// After fromJSON, socialIndexes is never null: a missing, non-array or empty
		// "socialIndexes" gives a zero-length array; otherwise JSONUtil.fromJSONArray builds the
		// SocialIndex objects and toArray copies that collection into an array.
		this.socialIndexes = socialIndexesjo == null || socialIndexesjo.length() == 0 ? new SocialIndex[0] : (SocialIndex[]) JSONUtil
		        .fromJSONArray(socialIndexesjo, SocialIndex.class).toArray(new SocialIndex[0]);
		JSONObject lastPiaoXinJo = jo.optJSONObject("lastPiaoXin");
		// A missing or non-object "lastPiaoXin" leaves the field null; otherwise a fresh PiaoXin
		// parses itself and is cast from the Object that its fromJSON returns.
		this.lastPiaoXin = lastPiaoXinJo == null ? null : (PiaoXin) new PiaoXin().fromJSON(lastPiaoXinJo);
		// Returns this instance for the caller to cast.
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// putOpt drops keys with null values, so unset counters and timestamps are absent from the
		// output rather than written as JSON null.
		jo.putOpt("collectedNum", this.collectedNum);
		jo.putOpt("fansNum", this.fansNum);
		jo.putOpt("lastCollectTime", this.lastCollectTime);
		jo.putOpt("lastLoginTime", this.lastLoginTime);
		jo.putOpt("lastPriMsgTime", this.lastPriMsgTime);
		jo.putOpt("lastPubTime", this.lastPubTime);
		jo.putOpt("level", this.level);
		jo.putOpt("priMsgNum", this.priMsgNum);
		jo.putOpt("publishedNum", this.publishedNum);
		jo.putOpt("starNum", this.starNum);
		jo.putOpt("talkerNum", this.talkerNum);
		jo.putOpt("highScorePiaoNum", this.highScorePiaoNum);
		jo.putOpt("lastHighScoreTime", this.lastHighScoreTime);
		jo.putOpt("visitorNum", this.visitorNum);
		jo.putOpt("lastVisitTime", this.lastVisitTime);
		// A null array is swapped for an empty one before JSONUtil.toJSONArray, so the helper
		// never receives null; fromJSON maps an empty or absent array back to a zero-length array.
		JSONArray ja = JSONUtil.toJSONArray(this.socialIndexes == null ? new SocialIndex[0] : this.socialIndexes);
		jo.putOpt("socialIndexes", ja);
		// A null lastPiaoXin omits the key through putOpt, matching the null that fromJSON assigns
		// when the key is missing.
		jo.putOpt("lastPiaoXin", this.lastPiaoXin == null ? null : this.lastPiaoXin.toJSON());
		return jo;
	}

	public void setHighScorePiaoNum(Integer highScorePiaoNum) {
		this.highScorePiaoNum = highScorePiaoNum;
	}

	public Integer getHighScorePiaoNum() {
		return highScorePiaoNum;
	}

	public void setLastHighScoreTime(Long lastHighScoreTime) {
		this.lastHighScoreTime = lastHighScoreTime;
	}

	public Long getLastHighScoreTime() {
		return lastHighScoreTime;
	}

	public Integer getPubTuNum() {
		return pubTuNum;
	}

	public void setPubTuNum(Integer pubTuNum) {
		this.pubTuNum = pubTuNum;
	}

	public Long getLastPubTuTime() {
		return lastPubTuTime;
	}

	public void setLastPubTuTime(Long lastPubTuTime) {
		this.lastPubTuTime = lastPubTuTime;
	}

	public Integer getAttendCircleNum() {
		return attendCircleNum;
	}

	public void setAttendCircleNum(Integer attendCircleNum) {
		this.attendCircleNum = attendCircleNum;
	}

	public Long getLastAttendTime() {
		return lastAttendTime;
	}

	public void setLastAttendTime(Long lastAttendTime) {
		this.lastAttendTime = lastAttendTime;
	}

	public SocialIndex[] getSocialIndexes() {
		return socialIndexes;
	}

	public void setSocialIndexes(SocialIndex[] socialIndexes) {
		this.socialIndexes = socialIndexes;
	}

	public PiaoXin getLastPiaoXin() {
		return lastPiaoXin;
	}

	public void setLastPiaoXin(PiaoXin lastPiaoXin) {
		this.lastPiaoXin = lastPiaoXin;
	}

}
