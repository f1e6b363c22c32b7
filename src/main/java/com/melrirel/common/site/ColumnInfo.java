/*
 * Describes one column as a name, a columnFunc string and an optional array of child columns, so
 * columns form a tree. toJSON and fromJSON walk that tree recursively: each node writes or reads
 * its own two strings, then hands each child to that child's own method, in array order.
 */
package com.melrirel.common.site;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

public class ColumnInfo implements Serializable, JSONable {
    private static final long serialVersionUID = -6172999055734824222L;
    String                    name;
    String                    columnFunc;
    ColumnInfo[]              subColumn;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the columnFunc
     */
    public String getColumnFunc() {
        return columnFunc;
    }

    /**
     * @param columnFunc
     *            the columnFunc to set
     */
    public void setColumnFunc(String columnFunc) {
        this.columnFunc = columnFunc;
    }

    /**
     * @return the subColumn
     */
    public ColumnInfo[] getSubColumn() {
        return subColumn;
    }

    /**
     * @param subColumn
     *            the subColumn to set
     */
    public void setSubColumn(ColumnInfo[] subColumn) {
        this.subColumn = subColumn;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.json.JSONable#toJSON()
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        // JSONObject.put drops the key when the value is null, so a null name or columnFunc is
        // simply absent from the output.
        jo.put("name", name);
        jo.put("columnFunc", columnFunc);
        // subColumn is always written, as an empty array when there are no children, so readers
        // can rely on the key existing.
        JSONArray ja = new JSONArray();
        if (subColumn != null) {
            for (int i = 0; i < subColumn.length; i++) {
                ja.put(subColumn[i].toJSON());
            }
        }
        jo.put("subColumn", ja);
        return jo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.json.JSONable#fromJSON(org.json.JSONObject)
     */
    @Override
    public ColumnInfo fromJSON(JSONObject jo) throws JSONException {
        if (jo == null) {
            return null;
        } else {
            // optString yields an empty string for a missing key, so a null name that went through
            // toJSON comes back empty, not null.
            name = jo.optString("name");
            columnFunc = jo.optString("columnFunc");

            JSONArray ja = jo.optJSONArray("subColumn");
            ColumnInfo cc = null;
            List<ColumnInfo> columnInfoList = new ArrayList<ColumnInfo>();
            for (int i = 0; ja != null && i < ja.length(); i++) {
                cc = new ColumnInfo();
                // Each element must be a JSON object, or the cast fails; each child gets a fresh
                // instance, so nodes share no state.
                columnInfoList.add(cc.fromJSON((JSONObject) ja.get(i)));
            }
            // A missing or empty input list gives a zero-length array, never null.
            this.subColumn = columnInfoList.toArray(new ColumnInfo[0]);

            // The receiver is filled in place and returned; only a null input yields null.
            return this;
        }
    }

}
