/*
 * One comment: author id, nickname and avatar, the id of the circle it belongs to, its text and
 * time, and an optional nested comment it replies to. fromJSON and toJSON use the same keys and
 * both recurse through replyInfo. A reply chain therefore travels as nested objects of this same
 * shape, one level per reply.
 */
package com.melrirel.common.community;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class CommunityCommentInfo implements JSONable, Serializable {
	private static final long serialVersionUID = -8839704604553245142L;
	public Long id;
	public Long uid;
	public String nickName;
	public String avatarURL;

	public Long cid; // 圈子ID
	public String content;
	public Long timeStamp; // 评论该信息的时间戳
	
	//被回复的信息
	public CommunityCommentInfo replyInfo = null;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public Long getCid() {
		return cid;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public CommunityCommentInfo getReplyInfo() {
		return replyInfo;
	}

	public void setReplyInfo(CommunityCommentInfo replyInfo) {
		this.replyInfo = replyInfo;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// Every scalar is read with opt rather than get, so a missing key does not throw at this
		// point.
		this.id = JSONUtil.getLong(jo.opt("id"));
		this.uid = JSONUtil.getLong(jo.opt("uid"));
		this.nickName = JSONUtil.getString(jo.opt("nickName"));
		this.avatarURL = JSONUtil.getString(jo.opt("avatarURL"));
		this.cid = JSONUtil.getLong(jo.opt("cid"));
		this.content = JSONUtil.getString(jo.opt("content"));
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		// optJSONObject gives null when replyInfo is missing or not an object, and that is what
		// ends the recursion; a chain nested three deep makes three nested fromJSON calls.
		JSONObject replyInfojo = jo.optJSONObject("replyInfo");
		this.replyInfo = (replyInfojo == null
				) ? null
				: (CommunityCommentInfo) new CommunityCommentInfo().fromJSON(replyInfojo);
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("javaClass", getClass().getName());
		// putOpt skips null values, so unset fields are left out of the output instead of being
		// written as JSON null, and fromJSON then sees them as absent.
		jo.putOpt("id", this.id);
		jo.putOpt("uid", this.uid);
		jo.putOpt("nickName", this.nickName);
		jo.putOpt("avatarURL", this.avatarURL);
		jo.putOpt("cid", this.cid);
		jo.putOpt("content", this.content);
		jo.putOpt("timeStamp", this.timeStamp);
		// The reply is serialized by the same method, so the output nests as deep as the replyInfo
		// chain.
		jo.putOpt("replyInfo", this.replyInfo == null ? null : this.replyInfo.toJSON());
		return jo;
	}

}
