/*
 * Carries one record with sender and receiver fields (ids, nicknames, avatar URLs), a timestamp,
 * an optional Point position, text content with a content type and a resource URL, and converts it
 * to and from a JSONObject. fromJSON fills the fields in place and returns the same instance,
 * while toJSON builds a fresh object. The nested position goes through Point's own JSON methods in
 * both directions. getMiddleUrl derives a resized image URL from rscUrl when the content type
 * matches IMContentType.IMAGE.
 */
package com.melrirel.common.msg;

import com.melrirel.common.enums.IMContentType;
import com.melrirel.common.geo.Point;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class IMMessage implements JSONable, Serializable
{
    private static final long serialVersionUID = -5210581005316778770L;
    
    /**
     * All fields are public and mutable, so the getters and setters are not the only way in; the
     * JSON methods read and write the fields directly.
     */
    public Long mid;
	public Long fromUID;
	public Long toUID;
	public Long timeStamp;
	public Point position;
	public String content;
	public Integer contentType;
	
	public String fromNickName;
	public String fromAvatarURL;
	public String toNickName;
	public String toAvatarURL;
	
	public String rscUrl;	
    
    /**
     * status is the one field that neither fromJSON nor toJSON touches, so it is kept by Java
     * serialization and setStatus but not by a JSON round trip.
     */
    public Integer status; 

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException 
	{
		// optJSONObject gives null when the key is missing or does not hold a JSON object, and
		// that null leaves position null instead of calling Point.fromJSON.
		JSONObject positionjo = jo.optJSONObject("position");
		
		// Every key is assigned unconditionally, so a key absent from jo replaces the value the
		// instance held with whatever JSONUtil returns for a missing value.
		mid = JSONUtil.getLong(jo.opt("mid"));
		fromUID = JSONUtil.getLong(jo.opt("fromUID"));
		toUID = JSONUtil.getLong(jo.opt("toUID"));
		timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		position = positionjo == null ? null : (Point)new Point().fromJSON(positionjo);
		content = JSONUtil.getString(jo.opt("content"));
		contentType = JSONUtil.getInteger(jo.opt("contentType"));
		fromNickName = JSONUtil.getString( jo.opt("fromNickName")) ;
		fromAvatarURL = JSONUtil.getString( jo.opt("fromAvatarURL")) ;
	    toNickName = JSONUtil.getString( jo.opt("toNickName")) ;
	    toAvatarURL = JSONUtil.getString( jo.opt("toAvatarURL")) ;
	    rscUrl = JSONUtil.getString( jo.opt("rscUrl")) ;
		// Returning this lets callers cast the result, as IMMessageTalker does when it parses its
		// lastMessage.
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException 
	{
		JSONObject jo = new JSONObject();
		// putOpt in org.json skips null values, so unset fields are left out of the object rather
		// than written as JSON null.
		jo.putOpt("mid", mid);
		jo.putOpt("fromUID", fromUID);
		jo.putOpt("toUID", toUID);
		jo.putOpt("timeStamp", timeStamp);
		// position is written as a nested object built by Point.toJSON, the shape fromJSON expects
		// to read back.
		jo.putOpt("position", position == null ? null : position.toJSON());
		jo.putOpt("content", content);
		jo.putOpt("contentType", contentType);
		jo.putOpt("fromNickName", fromNickName);
		jo.putOpt("fromAvatarURL", fromAvatarURL);
		jo.putOpt("toNickName", toNickName);
		jo.putOpt("toAvatarURL", toAvatarURL);
		jo.putOpt("rscUrl", rscUrl);
		return jo;
	}

	public Long getMid()
	{
		return mid;
	}
	public void setMid( Long mid )
	{
		this.mid = mid;
	}
	public Long getFromUID()
	{
		return fromUID;
	}
	public void setFromUID( Long fromUID )
	{
		this.fromUID = fromUID;
	}
	public Long getToUID()
	{
		return toUID;
	}
	public void setToUID( Long toUID )
	{
		this.toUID = toUID;
	}
	public Long getTimeStamp()
	{
		return timeStamp;
	}
	public void setTimeStamp( Long timeStamp )
	{
		this.timeStamp = timeStamp;
	}
	public Point getPosition()
	{
		return position;
	}
	public void setPosition(Point position)
	{
		this.position = position;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent( String content )
	{
		this.content = content;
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
	public Integer getContentType()
	{
		return contentType;
	}

	public void setContentType( Integer contentType )
	{
		this.contentType = contentType;
	}

	public String getRscUrl()
	{
		return rscUrl;
	}

	public void setRscUrl( String rscUrl )
	{
		this.rscUrl = rscUrl;
	}

	public Integer getStatus()
	{
		return status;
	}

	public void setStatus( Integer status )
	{
		this.status = status;
	}
	
    /**
     * Returns null unless rscUrl is set and contentType matches IMContentType.IMAGE; otherwise it
     * rewrites the URL with a size suffix.
     */
    public String getMiddleUrl(){
        String s = null;
        if(this.rscUrl != null && this.contentType == IMContentType.IMAGE){
            // Only the first ".jpg" counts, and anything after it is dropped: "a/b.jpg?x=1"
            // becomes "a/b_269x367.jpg". A URL without ".jpg" gives null.
            int start = this.rscUrl.indexOf(".jpg");
            if (start != -1) {
                String str = this.rscUrl.substring(0, start);
                s = str + "_269x367.jpg";
            }
        }
        return s;
    }
}
