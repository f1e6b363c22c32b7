/*
 * A message style that carries a weather text and a content sentence. It reports
 * HEALTHY_MSG_TEMPLATE as its style number, and StyleBase maps that number back to this class. A
 * style number can therefore become an empty instance that fromJSON then fills.
 */
package com.melrirel.common.community;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class HealthyMessage extends StyleBase implements JSONable,
		Serializable {

	private static final long serialVersionUID = -1322987788783500258L;
	public String weather; // 天气情况
	public String content; // 关于向善应当遵循的健身心法的句子

	public Object fromJSON(JSONObject jo) throws JSONException {
		// Both fields are read with opt, so a payload missing either key does not throw here.
		this.weather = JSONUtil.getString(jo.opt("weather"));
		this.content = JSONUtil.getString(jo.opt("content"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("javaClass", getClass().getName());
		jo.putOpt("weather", this.weather);
		jo.putOpt("content", this.content);
		return jo;
	}

	@Override
	public Integer getStyleType() {
		return StyleBase.HEALTHY_MSG_TEMPLATE;
	}

}
