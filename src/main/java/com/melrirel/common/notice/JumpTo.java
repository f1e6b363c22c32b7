/*
 * Describes a click target as an integer jumpType, a string jumpVal and a string clickHandle, all
 * three carried through toJSON and fromJSON under their own names. The int constants here are
 * values for jumpType, though nothing checks that jumpType is one of them. NNews and Notice create
 * one with new JumpTo().fromJSON(...) for a nested jumpTo object.
 */
package com.melrirel.common.notice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class JumpTo implements JSONable, Serializable {
    public final static int PID=1;
    public final static int UID=2;
    public final static int CID=3;
    //到编辑个人资料页面
    public final static int JUMP_TO_EDIT_PROFILE=4;
    //到新闻列表页面
    public final static int JUMP_TO_NEWS_LIST=5;

    //到发飘信页面
    public final static int JUMP_TO_PUBLISH_PIAO=6;

    //打开飘聊页面
    public final static int JUMP_TO_IM_TALK=7;
    //到说话者列表
    public final static int JUMP_TO_TALKER_LIST=8;

    //到飘信历史列表
    public final static int JUMP_TO_PIAO_HISTORY=9;
    /**
     * 跳转类型
     */
    public Integer jumpType;
    /**
     * 跳转值
     */
    public String jumpVal;

    public Integer getJumpType() {
        return jumpType;
    }

    public void setJumpType(Integer jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpVal() {
        return jumpVal;
    }

    public void setJumpVal(String jumpVal) {
        this.jumpVal = jumpVal;
    }

    /**
     * 无参构造函数
     */
    public JumpTo() {
    }

    /**
     * 有参构造函数
     */
    public JumpTo(Integer jumpType, String jumpVal) {
        // Sets only type and value; clickHandle stays null.
        this.jumpType = jumpType;
        this.jumpVal = jumpVal;
    }


    /**
     * putOpt skips nulls, so a JumpTo with only jumpType set serializes to a one-key object.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.putOpt("jumpType", jumpType);
        jo.putOpt("jumpVal", jumpVal);
        jo.putOpt("clickHandle", clickHandle);
        return jo;
    }

    /**
     * Overwrites all three fields in place and returns this; a missing key gives whatever JSONUtil
     * returns for a missing value.
     */
    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        this.jumpType = JSONUtil.getInteger(jo.opt("jumpType"));
        this.jumpVal = JSONUtil.getString(jo.opt("jumpVal"));
        this.clickHandle=JSONUtil.getString(jo.opt("clickHandle"));
        return this;
    }

    /**
     * 点击操作句柄
     */
    public String clickHandle;

    public String getClickHandle() {
        return clickHandle;
    }

    public void setClickHandle(String clickHandle) {
        this.clickHandle = clickHandle;
    }

}
