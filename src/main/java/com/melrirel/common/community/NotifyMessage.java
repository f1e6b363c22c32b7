/*
 * The default message style, carrying only a content string. It reports DEFAULT_TEMPLATE (0),
 * which StyleBase maps to this class, so an unstyled message is rebuilt as this type.
 */
package com.melrirel.common.community;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class NotifyMessage extends StyleBase implements
		JSONable, Serializable {
	
	private static final long serialVersionUID = 2309368514653807897L;
	public String content;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		this.content = JSONUtil.getString(jo.opt("content"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("javaClass", getClass().getName());
		// putOpt leaves content out when it is null.
		jo.putOpt("content", content);
		return jo;
	}
	@Override
	public Integer getStyleType() {
		return StyleBase.DEFAULT_TEMPLATE;
	}

}
