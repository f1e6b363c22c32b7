/*
 * Holds a position as two int coordinates, longitudeE6 and latitudeE6, plus an optional Float
 * accuracy, and maps them to and from a JSONObject that uses those same three key names. fromJSON
 * and toJSON are symmetric, so a round trip preserves all three values. equals compares only the
 * two coordinates.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class Point implements JSONable, Serializable{

	/**
	 * Changing this id breaks deserialization of Points that were serialized earlier.
	 */
	private static final long serialVersionUID = -6184254894040934928L;
	public int longitudeE6;
	public int latitudeE6;
	/**
	 * 精确度信息，
	 * 仅用于返回客户端receivablePos等场景
	 */
	public Float accuracy;

	public Point(){}
	/**
	 * 
	 * @param x longitudeE6
	 * @param y latitudeE6
	 */
	public Point(int x, int y){
		this.longitudeE6 = x;
		this.latitudeE6 = y;
	}
	
	public int getLongitudeE6() {
		return longitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public void setLatitudeE6(int latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// getInt throws JSONException if either coordinate is missing or not numeric, so both
		// coordinates are required while accuracy is optional.
		latitudeE6 = jo.getInt("latitudeE6");
		longitudeE6 = jo.getInt("longitudeE6");
		accuracy = JSONUtil.getFloat(jo.opt("accuracy"));
		return this;
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("latitudeE6", this.latitudeE6);
		jo.put("longitudeE6", this.longitudeE6);
		// When accuracy is null, putOpt omits the key, matching fromJSON's optional read.
		jo.putOpt("accuracy", this.accuracy);
		return jo;
	}
	/**
	 * 精确度信息，
	 * 仅用于返回客户端receivablePos等场景
	 */
	public Float getAccuracy() {
		return accuracy;
	}
	/**
	 * 精确度信息，
	 * 仅用于返回客户端receivablePos等场景
	 */
	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}
	
	public boolean equals(Object obj){
		boolean result = false;
		if(obj != null && obj instanceof Point){
			Point other = (Point) obj;
			// Accuracy is ignored here. For example, new Point(1, 2) with accuracy 5f equals new
			// Point(1, 2) with no accuracy.
			if(latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6)
				result = true;
		}
		return result;
	}
}
