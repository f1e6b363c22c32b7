/*
 * Holds system announcements with their count and converts them to and from JSON. count equals
 * items.length when set by the array constructor or by fromJSON with an items array. setCount,
 * setItems and the public fields can each change one without the other.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class SystemAnnouncementResult implements JSONable, Serializable {


    private static final long serialVersionUID = -5421221485385521902L;

    public SystemAnnouncement[] getItems() {
        return items;
    }

    public void setItems(SystemAnnouncement[] items) {
        this.items = items;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int count;
    public SystemAnnouncement[] items;

    public SystemAnnouncementResult() {
        this.count = 0;
    }

    public SystemAnnouncementResult(SystemAnnouncement[] items) {
        this.items = items;

        // A null array gives count 0 instead of a NullPointerException.
        this.count = items == null ? 0 : items.length;
    }

    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        // The count key is required, since getInt throws JSONException when it is missing. Its
        // value is replaced by the array length when items is present. So
        // {"count":5,"items":[a,b]} gives count 2, while {"count":5} gives count 5 with an empty
        // items array.
        this.count = jo.getInt("count");
        JSONArray itemsjo = jo.optJSONArray("items");
        if (itemsjo != null) {
            this.count = itemsjo.length();

            items = new SystemAnnouncement[this.count];

            for (int i = 0; i < this.count; i++) {
                items[i] = (SystemAnnouncement) JSONUtil
                        .fromJSONObject(itemsjo.get(i), SystemAnnouncement.class);
            }

        } else {
            items = new SystemAnnouncement[0];
        }
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("count", this.count);
        jo.put("items", JSONUtil.toJSONArray(items));
        return jo;
    }
}
