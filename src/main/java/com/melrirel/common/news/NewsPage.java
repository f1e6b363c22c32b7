/*
 * Decodes and encodes a news page by hand. fromJSON sends each item through NNews, defaults items
 * to empty and requires both page counters. toJSON writes the same keys plus javaClass.
 */
package com.melrirel.common.news;

import com.melrirel.common.AbstractPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * A page of news. It is JSONable, with javaClass in its JSON, because each NNews picks its
 * styleData subtype from styleType, which only NNews.fromJSON can do.
 */
public class NewsPage extends AbstractPage implements JSONable {
	private static final long serialVersionUID = 3925466185716304925L;
	public NNews[] items;

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo = jo.optJSONArray("items");
		if (itemsjo != null) {
			items = new NNews[itemsjo.length()];
			for (int i = 0; i < itemsjo.length(); i++) {
				items[i] = (NNews) JSONUtil.fromJSONObject(itemsjo.opt(i), NNews.class);
			}
		} else {
			// A missing items key gives an empty array, never null, so callers can loop without a
			// null check.
			items = new NNews[0];
		}
		// getInt throws JSONException when either counter is missing, so such a page fails to
		// decode.
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
		// Optional: timeStamp stays null when the key is absent.
		this.timeStamp = JSONUtil.getLong(jo.opt("timeStamp"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("javaClass", getClass().getName());
		jo.put("items", JSONUtil.toJSONArray(items));
		jo.put("currentPage", currentPage);
		jo.put("totalPage", totalPage);
		jo.putOpt("timeStamp", timeStamp);
		return jo;
	}
}
