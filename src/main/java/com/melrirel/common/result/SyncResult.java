/*
 * Holds a sync result. fromJSON reads syncID, an optional nested Notice and an optional
 * PointRefineResult, handing each nested object and its target class to JSONUtil.fromJSONObject.
 * reqTasks is not read from JSON and is filled only through setReqTasks. The public fields can
 * also be assigned directly, alongside the getters and setters.
 */
package com.melrirel.common.result;

import com.melrirel.common.geo.PointRefineResult;
import com.melrirel.common.notice.Notice;
import com.melrirel.common.util.http.Request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;

public class SyncResult implements Serializable {
    private static final long serialVersionUID = 2024991314179011590L;


    /**
     * 同步ID
     */
    public Integer syncID;

    /**
     * 新通知
     */
    public Notice notice;

    /**
     * 本次精确位置
     */
    public PointRefineResult refinedPos;

    private Request[] reqTasks;

    /**
     * Overwrites syncID, notice and refinedPos in place and returns this; reqTasks keeps its
     * previous value.
     */
    public Object fromJSON(JSONObject jo) throws JSONException {
        this.syncID = JSONUtil.getInteger(jo.opt("syncID"));
        {
            // A missing or non-object notice sets the field to null, clearing any earlier value
            // instead of leaving it unchanged.
            JSONObject infoObj = jo.optJSONObject("notice");
            if (infoObj != null)
                this.notice = (Notice) JSONUtil.fromJSONObject(infoObj, Notice.class);
            else
                this.notice = null;
        }

        {
            // Same rule as notice: when refinedPos is absent, the field is cleared to null.
            JSONObject refinedPosObj = jo.optJSONObject("refinedPos");
            if (refinedPosObj != null)
                this.refinedPos = (PointRefineResult) JSONUtil
                        .fromJSONObject(refinedPosObj, PointRefineResult.class);
            else
                this.refinedPos = null;
        }

        return this;
    }

    public JSONObject toJSON() throws JSONException {
        return null;
    }

    /**
     * Getter
     */
    public Integer getSyncID() {
        return syncID;
    }

    /**
     * Setter
     */
    public void setSyncID(Integer syncID) {
        this.syncID = syncID;
    }

    /**
     * Getter
     */
    public Notice getNotice() {
        return notice;
    }

    /**
     * Setter
     */
    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    /**
     * Getter
     */
    public PointRefineResult getRefinedPos() {
        return refinedPos;
    }

    /**
     * Setter
     */
    public void setRefinedPos(PointRefineResult refinedPos) {
        this.refinedPos = refinedPos;
    }

    public Request[] getReqTasks() {
        return reqTasks;
    }

    public void setReqTasks(Request[] reqTasks) {
        this.reqTasks = reqTasks;
    }

}
