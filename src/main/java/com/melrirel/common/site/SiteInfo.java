package com.melrirel.common.site;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONable;

/**
 * @message siteinfo
 */
public class SiteInfo implements Serializable, JSONable {
    /**
     * Changing this value stops Java serialization from reading instances written with the old
     * value.
     */
    private static final long serialVersionUID = -6172466055734824222L;
    String                    name;
    Long                      master;
    ColumnInfo[]              columnInfos;
    Boolean                   showAd;
    Boolean                   postLimit;
    Boolean                   readLimit;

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
     * @return the master
     */
    public Long getMaster() {
        return master;
    }

    /**
     * @param master
     *            the master to set
     */
    public void setMaster(Long master) {
        this.master = master;
    }

    /**
     * @return the columnInfos
     */
    public ColumnInfo[] getColumnInfos() {
        return columnInfos;
    }

    /**
     * @param columnInfos
     *            the columnInfos to set
     */
    public void setColumnInfos(ColumnInfo[] columnInfos) {
        this.columnInfos = columnInfos;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.json.JSONable#toJSON()
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        // Only name, master and columnInfos go into the JSON form. showAd, postLimit and readLimit
        // are left out and are not restored by fromJSON.
        JSONObject jo = new JSONObject();
        jo.put("name", name);
        jo.put("master", master);
        JSONArray ja = new JSONArray();
        // A null columnInfos is written as an empty array and reads back as an empty array.
        if (columnInfos != null) {
            for (int i = 0; i < columnInfos.length; i++) {
                ja.put(columnInfos[i].toJSON());
            }
        }
        jo.put("columnInfos", ja);
        return jo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.json.JSONable#fromJSON(org.json.JSONObject)
     */
    @Override
    public SiteInfo fromJSON(JSONObject jo) throws JSONException {
        if (jo == null) {
            return null;
        } else {
            // optString gives an empty string when the key is missing.
            name = jo.optString("name");
            // optLong gives 0 when "master" is missing, so master is never null after fromJSON.
            master = jo.optLong("master");
            JSONArray ja = jo.optJSONArray("columnInfos");
            ColumnInfo cc = null;
            List<ColumnInfo> columnInfoList = new ArrayList<ColumnInfo>();
            for (int i = 0; ja != null && i < ja.length(); i++) {
                cc = new ColumnInfo();
                columnInfoList.add(cc.fromJSON((JSONObject) ja.get(i)));
            }
            // A missing or empty list gives a zero-length array, never null.
            this.columnInfos = columnInfoList.toArray(new ColumnInfo[0]);
            return this;
        }
    }

    /**
     * @return the showAd
     */
    public Boolean getShowAd() {
        return showAd;
    }

    /**
     * @param showAd
     *            the showAd to set
     */
    public void setShowAd(Boolean showAd) {
        this.showAd = showAd;
    }

    /**
     * @return the postLimit
     */
    public Boolean getPostLimit() {
        return postLimit;
    }

    /**
     * @param postLimit
     *            the postLimit to set
     */
    public void setPostLimit(Boolean postLimit) {
        this.postLimit = postLimit;
    }

    /**
     * @return the readLimit
     */
    public Boolean getReadLimit() {
        return readLimit;
    }

    /**
     * @param readLimit
     *            the readLimit to set
     */
    public void setReadLimit(Boolean readLimit) {
        this.readLimit = readLimit;
    }

}
