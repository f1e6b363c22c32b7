/*
 * Holds one page of community messages with the page counters inherited from AbstractPage, and
 * converts the page to and from JSON. Items are rebuilt one by one through JSONUtil. The counters
 * are written back under the same keys they are read from.
 */
package com.melrirel.common.community;

import com.melrirel.common.AbstractPage;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class CommunityMsgPage extends AbstractPage implements JSONable,Serializable{
	private static final long serialVersionUID = -796128810409908238L;
	public CommunityMessage[]   items;

	public CommunityMessage[] getItems() {
		return items;
	}

	public void setItems(CommunityMessage[] items) {
		this.items = items;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		JSONArray itemsjo = jo.optJSONArray("items");
		// An absent "items" yields a zero-length array, never null, so later code can always take
		// items.length.
		if (itemsjo != null){
			items = new CommunityMessage[itemsjo.length()];
			for(int i = 0;i<itemsjo.length();i++){
				items[i] =(CommunityMessage) JSONUtil.fromJSONObject(itemsjo.opt(i),CommunityMessage.class);
			}
		}else{
			items = new CommunityMessage[0];
		}
		// getInt makes both counters required, so a payload without them fails with JSONException
		// after items is already set.
		this.currentPage = jo.getInt("currentPage");
		this.totalPage = jo.getInt("totalPage");
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("javaClass",getClass().getName());
		jo.put("items",JSONUtil.toJSONArray(items));
		jo.put("currentPage", currentPage);
		jo.put("totalPage", totalPage);
		return jo;
	}

}
