/*
 * Holds one notification: its text, an optional JumpTo target, a score, and the acting and
 * receiving user ids. These are converted to and from JSON by toJSON and fromJSON. Only content,
 * jumpTo, score, actorUid and toUid take part in JSON. time and myId are neither written nor read,
 * so they come only from their setters and are lost in a JSON round trip.
 */
package com.melrirel.common.notice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class Notice implements JSONable, Serializable {
    private static final long serialVersionUID = 1122035720459941548L;

    /**
     * 本通知的内容
     */
    private String content;

    /**
     * 单击后所跳转到的地方
     */
    private JumpTo jumpTo;

    /**
     * 这条通知的当前得分
     */
    private Integer score;
    /**
     * 本通知记录相关的发送者uid
     */
    private Long actorUid;
    /**
     * 本通知记录相关的被发送者(接收者)uid
     * 注:本字段可为空
     */
    private Long toUid;

    /**
     * 时间戳
     */
    private Long time;

    /**
     * 短ID
     */
    private String myId;


    /**
     * getter
     */
    public String getMyId() {
        return myId;
    }

    /**
     * setter
     */
    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public JumpTo getJumpTo() {
        return jumpTo;
    }

    public void setJumpTo(JumpTo jumpTo) {
        this.jumpTo = jumpTo;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Long getActorUid() {
        return actorUid;
    }

    public void setActorUid(Long actorUid) {
        this.actorUid = actorUid;
    }

    public Long getToUid() {
        return toUid;
    }

    public void setToUid(Long toUid) {
        this.toUid = toUid;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * The nested jumpTo is written as its own JSON object. Because putOpt skips nulls, a Notice
     * without a jumpTo has no jumpTo key.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.putOpt("content", content);
        jo.putOpt("jumpTo", jumpTo == null ? null : jumpTo.toJSON());
        jo.putOpt("score", score);
        jo.putOpt("actorUid", actorUid);
        jo.putOpt("toUid", toUid);
        return jo;
    }

    /**
     * Fills the five JSON-backed fields in place and returns this, while time and myId keep
     * whatever they held before. A missing or non-object jumpTo gives null.
     */
    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        this.content = JSONUtil.getString(jo.opt("content"));
        JSONObject jumpToJo = jo.optJSONObject("jumpTo");
        this.jumpTo = jumpToJo == null ? null : (JumpTo) new JumpTo().fromJSON(jumpToJo);
        this.score = JSONUtil.getInteger(jo.opt("score"));
        this.actorUid = JSONUtil.getLong(jo.opt("actorUid"));
        this.toUid=JSONUtil.getLong(jo.opt("toUid"));
        return this;
    }

}
