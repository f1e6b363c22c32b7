/*
 * Holds a client's location report, made up of a Point, an external IP, a locating type and a
 * LocatingRes array, and converts it to and from org.json objects through JSONable. fromJSON
 * requires a "clientLocation" object and writes it into the existing Point in place. The other
 * keys are read leniently. toJSON writes the same four keys. It uses putOpt for three of them, so
 * those keys are omitted when the value is null. The class implements UserLocatingType, so that
 * interface's constants are available here unqualified.
 */
package com.melrirel.common.geo;

import com.melrirel.common.enums.UserLocatingType;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

//定位信息
public class LocatingInfo implements Serializable,UserLocatingType, JSONable {
	/**
	 * Serialized instances carry this id, and changing it makes previously serialized data fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4631567504119909932L;
	/**
	 * 客户端位置
	 */
	Point clientLocation;
	/***
	 * 客户端外网IP
	 */
	String externalIP;
	/**
	 * 
	 * 定位类型
	 * UserLocatingType.*
	 */
	Integer locatingType;
	/***
	 * TMF  与 SKMC 的定位信息中，带有的信息
	 */
	LocatingRes[] locatingRes;
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// getJSONObject throws JSONException when "clientLocation" is missing or is not an object,
		// so that key is mandatory.
		JSONObject pointObj = jo.getJSONObject("clientLocation");
		// An existing Point is reused, so a Point passed in through setClientLocation is
		// overwritten by the parsed coordinates.
		if(clientLocation == null){
			clientLocation = new Point();
		}
		clientLocation.fromJSON(pointObj);
		locatingType = JSONUtil.getInteger(jo.opt("locatingType"));
		externalIP = JSONUtil.getString(jo.opt("externalIP"));
		// When "locatingRes" is absent, the array from earlier is left as it was instead of being
		// cleared.
		JSONArray resArray = jo.optJSONArray("locatingRes");
		if(resArray != null){
			// 只分配数组，元素不做解析
			locatingRes = new LocatingRes[resArray.length()];
			for(int i = 0; i < resArray.length(); i++){
			}
		}
		return this;
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// The nested Point is serialized with its own toJSON; if it is null, putOpt leaves the key
		// out.
		jo.putOpt("clientLocation", clientLocation==null ? null : clientLocation.toJSON());
		jo.putOpt("locatingType", locatingType);
		jo.put("locatingRes", JSONUtil.toJSONArray(locatingRes));
		jo.putOpt("externalIP", externalIP);
		return jo;
	}
	/**
	 * 客户端位置
	 */
	public Point getClientLocation() {
		return clientLocation;
	}
	/**
	 * 客户端位置
	 */
	public void setClientLocation(Point clientLocation) {
		this.clientLocation = clientLocation;
	}
	/***
	 * 客户端外网IP
	 */
	public String getExternalIP() {
		return externalIP;
	}
	/***
	 * 客户端外网IP
	 */
	public void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}
	/**
	 * 定位类型
	 */
	public Integer getLocatingType() {
		return locatingType;
	}
	/**
	 * 定位类型
	 */
	public void setLocatingType(Integer locatingType) {
		this.locatingType = locatingType;
	}
	public LocatingRes[] getLocatingRes() {
		return locatingRes;
	}
	public void setLocatingRes(LocatingRes[] locatingRes) {
		this.locatingRes = locatingRes;
	}
}
