/*
 * Holds one record keyed by pid and uuid: author details, text content that may embed <img
 * src="..."/> tags, an image URL, audio fields, a Point position with text and type, and several
 * ids such as parentPID, rootPID and siteCirId. fromJSON and toJSON map all 33 instance fields to
 * keys of the same names, with position nested through Point's JSON methods. The null-safe flags
 * containsImage and hasPickoff gate the image helpers: only when an image is flagged and pickoff
 * is not set do they strip markup from content, derive sized .jpg URLs from imageUrl, or build a
 * thumbnail URL from the last img tag in content.
 */
package com.melrirel.common.msg;

import com.melrirel.common.enums.PiaoLocatingType;
import com.melrirel.common.geo.Point;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class PiaoXin implements JSONable, Serializable, PiaoLocatingType
{
    private static final long serialVersionUID = 6006920437606150139L;
    
    public String uuid;
	public Long pid;
	public Long publishDate;
	
	public Long authorUID;
	public String authorNickName;
	public String authorAvatarURL;
	public Integer action;
	public Integer score;
	public String content;
	public Long parentPID;
	public Point position;
	public String circle;
	public Integer replies;
	/**
	 * hasImage and hasPickoff are nullable Booleans; containsImage and hasPickoff() treat null as
	 * false, and the image helpers act only when hasImage is true and hasPickoff is not.
	 */
	public Boolean hasImage;
	public String imageUrl;
	public Boolean hasPickoff;
	
	public String locale;
	public String posText;
	public String subject;
	public Integer positionType;
	public Integer flag;
	public String  clientType;
	public Integer authorSex;
	
	/**
	 * rootPID and layer are carried through JSON like the other fields; nothing in this class
	 * relates them to parentPID or to each other.
	 */
	public Long rootPID;
	public Integer layer;
	
	// 语音
	public Boolean hasAudio;
	public String audioUrl;
	public String audioInfo;
	
	// 地图类型
	public Integer mapType;
	public Boolean hasSnsShare;

	public String siteId;
	
	public Long siteCirId;
	
	public String siteCirName;
	
    @Override
    public Object fromJSON( JSONObject jo ) throws JSONException
    {
        // optJSONObject yields null for a missing or non-object position, which leaves position
        // null instead of handing it to Point.fromJSON.
        JSONObject positionjo = jo.optJSONObject("position");
        
        // Each assignment runs whether or not its key is present, so parsing into an existing
        // instance replaces every field rather than merging.
        pid=JSONUtil.getLong(jo.opt("pid"));
        uuid = JSONUtil.getString(jo.opt("uuid"));
        publishDate=JSONUtil.getLong(jo.opt("publishDate"));
        authorUID=JSONUtil.getLong(jo.opt("authorUID"));
        authorNickName=JSONUtil.getString(jo.opt("authorNickName"));
        authorAvatarURL=JSONUtil.getString(jo.opt("authorAvatarURL"));
        action=JSONUtil.getInteger(jo.opt("action"));
        score=JSONUtil.getInteger(jo.opt("score"));
        subject=JSONUtil.getString(jo.opt("subject"));
        content=JSONUtil.getString(jo.opt("content"));
        parentPID=JSONUtil.getLong(jo.opt("parentPID"));
        position= positionjo==null?null:(Point)new Point().fromJSON(positionjo);
        circle=JSONUtil.getString(jo.opt("circle"));
        siteId = JSONUtil.getString(jo.opt("siteId"));
        siteCirId= JSONUtil.getLong(jo.opt("siteCirId"));
        siteCirName=JSONUtil.getString(jo.opt("siteCirName"));
        replies=JSONUtil.getInteger(jo.opt("replies"));
        // replies is the only field given a default on read: a null result becomes 0, so
        // getReplies right after fromJSON never returns null.
        if(replies==null)
        	replies=0;
        hasImage=JSONUtil.getBoolean(jo.opt("hasImage"));
        imageUrl=JSONUtil.getString(jo.opt("imageUrl"));
        hasPickoff=JSONUtil.getBoolean(jo.opt("hasPickoff"));
        locale=JSONUtil.getString(jo.opt("locale"));
        posText=JSONUtil.getString(jo.opt("posText"));
        positionType=JSONUtil.getInteger(jo.opt("positionType"));
        flag = JSONUtil.getInteger(jo.opt("flag"));
        clientType = JSONUtil.getString(jo.opt("clientType"));
        authorSex = JSONUtil.getInteger(jo.opt("authorSex"));
        rootPID = JSONUtil.getLong(jo.opt("rootPID"));
        layer = JSONUtil.getInteger(jo.opt("layer"));
        hasAudio = JSONUtil.getBoolean(jo.opt("hasAudio"));
        audioUrl = JSONUtil.getString(jo.opt("audioUrl"));
        audioInfo = JSONUtil.getString(jo.opt("audioInfo"));
        mapType = JSONUtil.getInteger(jo.opt("mapType"));
    	hasSnsShare = JSONUtil.getBoolean(jo.opt("hasSnsShare"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jo=new JSONObject();
        // putOpt omits null fields, and the key set matches the one fromJSON reads, so a round
        // trip restores all fields except that a null replies comes back as 0.
        jo.putOpt("pid",pid);
        jo.putOpt("uuid", uuid);
        jo.putOpt("publishDate",publishDate);
        jo.putOpt("authorUID", authorUID);
        jo.putOpt("authorNickName", authorNickName);
        jo.putOpt("authorAvatarURL", authorAvatarURL);
        jo.putOpt("action", action);
        jo.putOpt("score",score);
        jo.putOpt("subject",subject);
        jo.putOpt("content", content);
        jo.putOpt("parentPID", parentPID);
        jo.putOpt("position", position==null?null:position.toJSON());
        jo.putOpt("circle", circle);
        jo.putOpt("siteId", siteId);
        jo.putOpt("siteCirId", siteCirId);
        jo.putOpt("siteCirName", siteCirName);
        jo.putOpt("replies",replies);
        jo.putOpt("hasImage", hasImage);
        jo.putOpt("imageUrl",imageUrl);
        jo.putOpt("hasPickoff",hasPickoff);
        jo.putOpt("locale", locale);
        jo.putOpt("posText", posText);
        jo.putOpt("positionType",positionType);
        jo.putOpt("flag",flag);
        jo.putOpt("clientType", clientType);
        jo.putOpt("authorSex", authorSex);
        jo.putOpt("hasAudio", hasAudio);
        jo.putOpt("audioUrl", audioUrl);
        jo.putOpt("audioInfo", audioInfo);
        jo.putOpt("rootPID", rootPID);
        jo.putOpt("layer", layer);
        jo.putOpt("mapType", mapType);
        jo.putOpt("hasSnsShare", hasSnsShare);
        return jo;
    }

	public String getUuid() 
	{
		return uuid;
	}

	public void setUuid(String uuid) 
	{
		this.uuid = uuid;
	}

	public Long getPid() 
	{
		return pid;
	}

	public void setPid(Long pid) 
	{
		this.pid = pid;
	}

	public Long getPublishDate() 
	{
		return publishDate;
	}

	public void setPublishDate(Long publishDate) 
	{
		this.publishDate = publishDate;
	}

	public Long getAuthorUID() 
	{
		return authorUID;
	}

	public void setAuthorUID(Long authorUID) 
	{
		this.authorUID = authorUID;
	}

	public String getAuthorNickName() 
	{
		return authorNickName;
	}

	public void setAuthorNickName(String authorNickName) 
	{
		this.authorNickName = authorNickName;
	}

	public String getAuthorAvatarURL() 
	{
		return authorAvatarURL;
	}

	public void setAuthorAvatarURL(String authorAvatarURL) 
	{
		this.authorAvatarURL = authorAvatarURL;
	}

	public Integer getAction() 
	{
		return action;
	}

	public void setAction(Integer action) 
	{
		this.action = action;
	}

	public Integer getScore() 
	{
		return score;
	}

	public void setScore(Integer score)
	{
		this.score = score;
	}

	public String getContent() 
	{
		return content;
	}

	public void setContent(String content) 
	{
		this.content = content;
	}

	public Long getParentPID() 
	{
		return parentPID;
	}

	public void setParentPID(Long parentPID) 
	{
		this.parentPID = parentPID;
	}

	public Point getPosition() 
	{
		return position;
	}

	public void setPosition(Point position) 
	{
		this.position = position;
	}

	public String getCircle() 
	{
		return circle;
	}

	public void setCircle(String circle) 
	{
		this.circle = circle;
	}

	public Integer getReplies() 
	{
		return replies;
	}

	public void setReplies(Integer replies) 
	{
		this.replies = replies;
	}

	public Boolean getHasImage()
	{
		return hasImage;
	}

	public void setHasImage(Boolean hasImage) 
	{
		this.hasImage = hasImage;
	}

	public String getImageUrl() 
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) 
	{
		this.imageUrl = imageUrl;
	}

	public Boolean getHasPickoff() 
	{
		return hasPickoff;
	}

	public void setHasPickoff(Boolean hasPickoff) 
	{
		this.hasPickoff = hasPickoff;
	}
	
	/**
	 * Returns content untouched when no image is flagged or pickoff is set. Otherwise content must
	 * be non-null, and the text before the first "<img src=" is returned: "hi<img src=\"a.jpg\"/>"
	 * gives "hi". A tag at index 0, or no tag at all, returns the whole content because end must
	 * be positive.
	 */
	public String retrieveTextContent() 
	{
		if (!containsImage() || hasPickoff())
			return content;
		int start = 0;
		int end = content.indexOf("<img src=");
		if (end > 0) 
		{
			return content.substring(start, end);
		} 
		else 
		{
			return content;
		}

	}
	/**
	 * Comparing with == true unboxes hasImage, which is why the null check has to come first.
	 */
	public boolean containsImage() 
	{
		return hasImage != null && hasImage == true;
	}
	
	/**
	 * Same null-safe pattern as containsImage; the Boolean getter getHasPickoff can still return
	 * null, while this method folds null into false.
	 */
	public boolean hasPickoff() 
	{
		return hasPickoff != null && hasPickoff == true;
	}
	
	public String getLocale() 
	{
		return locale;
	}

	public void setLocale(String locale) 
	{
		this.locale = locale;
	}

	public String getPosText() 
	{
		return posText;
	}

	public void setPosText(String posText) 
	{
		this.posText = posText;
	}

	public String getSubject() 
	{
		return subject;
	}

	public void setSubject(String subject) 
	{
		this.subject = subject;
	}

	public Integer getPositionType() 
	{
		return positionType;
	}

	public void setPositionType(Integer positionType) 
	{
		this.positionType = positionType;
	}

	public Integer getFlag() 
	{
		return flag;
	}

	public void setFlag(Integer flag) 
	{
		this.flag = flag;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public Integer getMapType() {
		return mapType;
	}

	public void setMapType(Integer mapType) {
		this.mapType = mapType;
	}

	public Boolean getHasSnsShare() {
		return hasSnsShare;
	}

	public void setHasSnsShare(Boolean hasSnsShare) {
		this.hasSnsShare = hasSnsShare;
	}
	
	/**
	 * Returns imageUrl as it is, with no flag checks; the sized-URL helpers call it only after
	 * checking the flags themselves.
	 */
	public String retrieveImageUrl() 
	{
		return imageUrl;
	}
	
	/**
	 * Cuts imageUrl at its first ".jpg" and appends "_600x800.jpg", so "p/x.jpg" gives
	 * "p/x_600x800.jpg". Returns null when no image is flagged, pickoff is set, imageUrl is null
	 * or the URL holds no ".jpg", so a ".png" URL yields null.
	 */
	public String getBigImageUrl() 
	{
        String s = null;
        if (containsImage() && !hasPickoff())
        {
            String url = retrieveImageUrl();
            if (url != null)
            {
                int start = url.indexOf(".jpg");
                if (start != -1) {
                    String str = url.substring(0, start);
                    s = str + "_600x800.jpg";
                }
            }
        }
        return s;
	}
	
	/**
	 * Same steps as getBigImageUrl with the suffix "_269x367.jpg"; it matches
	 * IMMessage.getMiddleUrl in output but reads imageUrl and the two flags instead of rscUrl and
	 * contentType.
	 */
	public String getMiddleUrl() 
	{
        String s = null;
        if (containsImage() && !hasPickoff())
        {
            String url = retrieveImageUrl();
            if (url != null)
            {
                int start = url.indexOf(".jpg");
                if (start != -1) {
                    String str = url.substring(0, start);
                    s = str + "_269x367.jpg";
                }
            }
        }
        return s;
	}

	/**
	 * Same steps with the suffix "_100x100.jpg": "p/x.jpg?v=2" gives "p/x_100x100.jpg", because
	 * the text after the first ".jpg" is dropped.
	 */
	public String getSmallUrl() 
	{
        String s = null;
        if (containsImage() && !hasPickoff())
        {
            String url = retrieveImageUrl();
            if (url != null)
            {
            	int start = url.indexOf(".jpg");
                if (start != -1) {
                    String str = url.substring(0, start);
                    s = str + "_100x100.jpg";
                }
            }
        }
        return s;
	}

	/**
	 * Unlike the size variants, this reads the URL out of content. It takes the last <img
	 * src="..."/> tag and inserts "_thumb" before the extension, so "t<img src=\"u/p.png\"/>"
	 * gives "u/p_thumb.png". Returns null for a tag at index 0, for a tag not closed with
	 * "\"/>", or for a URL with no dot.
	 */
	public String retrieveThumbImageUrl() {
		// Like retrieveTextContent, once an image is flagged and pickoff is not set, this needs
		// non-null content.
		if (!containsImage() || hasPickoff())
			return null;
		int start = content.lastIndexOf("<img src=\"");
		if (start > 0) {
			start += "<img src=\"".length();
			// The search for the closing "\"/>" starts after the src prefix, so a found index is
			// always past start and the end > 0 test works as a found check.
			int end = content.indexOf("\"/>", start);
			if (end > 0) {
				String imgUrl = content.substring(start, end);
				int lastIndexOfDot = imgUrl.lastIndexOf('.');
				if (lastIndexOfDot < 0)
					return null;
				// The extension is everything after the last dot of the extracted URL, for example
				// "png" for "u/p.png", and it is reused for the thumbnail name.
				String extension = imgUrl.substring(lastIndexOfDot + 1);
				end = imgUrl.indexOf("." + extension);
				imgUrl = imgUrl.substring(0, end);
				return imgUrl + "_thumb." + extension;
			}
		}
		return null;
	}

	public Integer getAuthorSex() {
		return authorSex;
	}

	public void setAuthorSex(Integer authorSex) {
		this.authorSex = authorSex;
	}

	public Boolean getHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(Boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioInfo() {
		return audioInfo;
	}

	public void setAudioInfo(String audioInfo) {
		this.audioInfo = audioInfo;
	}

	public Long getRootPID() {
		return rootPID;
	}

	public void setRootPID(Long rootPID) {
		this.rootPID = rootPID;
	}

	public Integer getLayer() {
		return layer;
	}

	public void setLayer(Integer layer) {
		this.layer = layer;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public Long getSiteCirId() {
		return siteCirId;
	}

	public void setSiteCirId(Long siteCirId) {
		this.siteCirId = siteCirId;
	}

	public String getSiteCirName() {
		return siteCirName;
	}

	public void setSiteCirName(String siteCirName) {
		this.siteCirName = siteCirName;
	}	

}
