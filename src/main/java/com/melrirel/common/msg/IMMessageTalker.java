/*
 * Summarises an exchange between a from side and a to side: the ids, nicknames and avatar URLs of
 * both, a state number, a last time, the last IMMessage and two counters. toJSON and fromJSON map
 * the same eleven keys, with lastMessage nested through IMMessage's own JSON methods. compareTo
 * orders instances by lastTime, so a list sorted with it runs from the smallest lastTime to the
 * largest.
 */
package com.melrirel.common.msg;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class IMMessageTalker implements JSONable, Serializable , Comparable
{
    private static final long serialVersionUID = -8301831773699496801L;
    
    public Long fromUID;
    public String fromNickName;
    public String fromAvatarURL;
    
    public Long toUID;
    public String toNickName;
    public String toAvatarURL;
    
    /**
     * The defaults toState = 1, imCount = 0 and newCount = 0 hold only for objects built with new;
     * fromJSON assigns these fields from the JSON even when their keys are absent.
     */
    public Integer toState = 1; 
    public Long lastTime; 
    /**
     * lastTime and lastMessage are set independently; nothing in this class keeps lastTime in step
     * with the timeStamp of lastMessage.
     */
    public IMMessage lastMessage; 
    
    public Integer imCount = 0;
    
    public Integer newCount = 0;

	public Long getFromUID()
    {
        return fromUID;
    }

    public void setFromUID( Long fromUID )
    {
        this.fromUID = fromUID;
    }

    public String getFromNickName()
    {
        return fromNickName;
    }

    public void setFromNickName( String fromNickName )
    {
        this.fromNickName = fromNickName;
    }

    public String getFromAvatarURL()
    {
        return fromAvatarURL;
    }

    public void setFromAvatarURL( String fromAvatarURL )
    {
        this.fromAvatarURL = fromAvatarURL;
    }

    public Long getToUID()
    {
        return toUID;
    }

    public void setToUID( Long toUID )
    {
        this.toUID = toUID;
    }

    public String getToNickName()
    {
        return toNickName;
    }

    public void setToNickName( String toNickName )
    {
        this.toNickName = toNickName;
    }

    public String getToAvatarURL()
    {
        return toAvatarURL;
    }

    public void setToAvatarURL( String toAvatarURL )
    {
        this.toAvatarURL = toAvatarURL;
    }

    public Integer getToState()
    {
        return toState;
    }

    public void setToState( Integer toState )
    {
        this.toState = toState;
    }

    public Long getLastTime()
    {
        return lastTime;
    }

    public void setLastTime( Long lastTime )
    {
        this.lastTime = lastTime;
    }

    public Integer getImCount()
    {
        return imCount;
    }

    public void setImCount( Integer imCount )
    {
        this.imCount = imCount;
    }

    public Integer getNewCount()
    {
        return newCount;
    }

    public void setNewCount( Integer newCount )
    {
        this.newCount = newCount;
    }

    public IMMessage getLastMessage()
    {
        return lastMessage;
    }

    public void setLastMessage( IMMessage lastMessage )
    {
        this.lastMessage = lastMessage;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        // As in IMMessage.toJSON, putOpt leaves null fields out of the result, and a null
        // lastMessage omits the key entirely.
        JSONObject jo=new JSONObject();
        jo.putOpt("fromUID", fromUID);
        jo.putOpt("toUID",toUID);
        jo.putOpt("fromNickName", fromNickName);
        jo.putOpt("fromAvatarURL", fromAvatarURL);
        jo.putOpt("toNickName", toNickName);
        jo.putOpt("toAvatarURL", toAvatarURL);
        jo.putOpt("toState", toState);
        jo.putOpt("lastTime",lastTime);
        jo.putOpt("imCount", imCount);
        jo.putOpt("newCount", newCount);
        // The nested message goes through IMMessage.toJSON, so its status field does not appear in
        // the output.
        jo.putOpt("lastMessage", lastMessage!=null?lastMessage.toJSON():null);
        return jo;
    }

    @Override
    public Object fromJSON( JSONObject jo ) throws JSONException
    {
        // Keys are read in a different order from toJSON but cover the same eleven, so a toJSON
        // then fromJSON round trip sets every field from the written object.
        fromUID=JSONUtil.getLong(jo.opt("fromUID"));
        fromAvatarURL=JSONUtil.getString(jo.opt("fromAvatarURL"));
        fromNickName=JSONUtil.getString(jo.opt("fromNickName"));
        imCount = JSONUtil.getInteger(jo.opt("imCount"));
        // optJSONObject returns null for a missing or non-object lastMessage, which leaves
        // lastMessage null; otherwise a new IMMessage parses it, and the cast relies on
        // IMMessage.fromJSON returning itself.
        JSONObject im = jo.optJSONObject("lastMessage");
        lastMessage = im==null?null:(IMMessage) new IMMessage().fromJSON(im);
        lastTime=JSONUtil.getLong(jo.opt("lastTime"));
        newCount = JSONUtil.getInteger(jo.opt("newCount"));
        toAvatarURL=JSONUtil.getString(jo.opt("toAvatarURL"));
        toNickName=JSONUtil.getString(jo.opt("toNickName"));
        toState=JSONUtil.getInteger(jo.opt("toState"));
        toUID=JSONUtil.getLong(jo.opt("toUID"));
        return this;
    }

    /**
     * Raw Comparable, so the argument is cast to IMMessageTalker and any other type throws
     * ClassCastException. Long.compare takes primitives, so a null lastTime on either side throws
     * NullPointerException when unboxed. Example: lastTime 100 against 250 gives a negative
     * result, placing the 100 talker first in an ascending sort.
     */
    @Override
    public int compareTo( Object o )
    {
        return Long.compare(this.getLastTime(), ((IMMessageTalker)o).getLastTime());
    }
}
