/*
 * Parses a server's point-refinement reply into a refined Point, a map selector, a locating type,
 * the client's external IP and an array of Request items for the client to fill in. Only the
 * parsing direction produces data: toJSON returns null. Every call to fromJSON overwrites
 * mapToUse, locatingType, clientExternalIP and dataToFill. refinedPos follows the rules noted
 * inside the method.
 */
package com.melrirel.common.geo;

import com.melrirel.common.util.http.Request;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 服务器返回给客户端的点校正结果
 *
 */
public class PointRefineResult implements JSONable, Serializable {
	/**
	 * Changing this id breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 2820877559221088989L;
	/**
	 * 校正后的位置
	 */
	Point refinedPos;
	/**
	 * 应该使用的校正图视图
	 */
	Integer mapToUse = 0;
	/**
	 * 客户端居于什么方式发现定位位置的
	 */
	Integer locatingType;
	/**
	 * 客户端外网IP，视图返回给客户端的
	 */
	String clientExternalIP;
	/**
	 * 服务器返回给客户端要填写的内容
	 */
	Request[] dataToFill;
	
	@Override
	public Object fromJSON(JSONObject jo) throws JSONException {
		// refinedPos is read as the class "javaClass" names when that is Point or a subclass, and
		// as Point when "javaClass" is missing. An unknown class throws JSONException. It is
		// cleared only when "refinedPos" is absent.
		JSONObject posObj = jo.optJSONObject("refinedPos");
		if(posObj != null){
			String javaClass = posObj.optString("javaClass", Point.class.getName());
			if(javaClass.length() > 0){
				try {
					// Passing false loads the class without running its static initializers.
					// Lookup goes through this class's loader, so only classes visible to that
					// loader resolve.
					Class<?> clazz = Class.forName(javaClass, false, PointRefineResult.class.getClassLoader());
					if(Point.class.isAssignableFrom(clazz)){
						refinedPos = (Point)JSONUtil.fromJSONObject(posObj, clazz);
					}
				} catch (ClassNotFoundException e) {
					throw new JSONException("Unknown javaClass: " + javaClass, e);
				}
			}
		}
		else{
			refinedPos = null;
		}
		
		// mapToUse falls back to 0, the same as the field's initial value, so it is never null
		// right after fromJSON.
		mapToUse = JSONUtil.getInteger(jo.opt("mapToUse"));
		if(mapToUse == null)
			mapToUse = 0;
		locatingType = JSONUtil.getInteger(jo.opt("locatingType"));
		clientExternalIP = JSONUtil.getString(jo.opt("clientExternalIP"));
		// dataToFill is never null after parsing. A missing "dataToFill" key gives a zero-length
		// array, and a three-element JSON array gives three Requests in the same order.
		JSONArray itemsjo = jo.optJSONArray("dataToFill");
		if(itemsjo != null){
			dataToFill = new Request[itemsjo.length()];
			for(int i = 0; i < itemsjo.length(); i++){
				// Each element is converted by JSONUtil.fromJSONObject into a Request, one per
				// index.
				dataToFill[i] = ((Request)JSONUtil.fromJSONObject(itemsjo.opt(i), Request.class));
			}
		}
		else
			dataToFill = new Request[0];
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return null;
	}

	public Point getRefinedPos() {
		return refinedPos;
	}

	public void setRefinedPos(Point refinedPos) {
		this.refinedPos = refinedPos;
	}

	public Integer getMapToUse() {
		return mapToUse;
	}

	public void setMapToUse(Integer mapToUse) {
		this.mapToUse = mapToUse;
	}

	public Integer getLocatingType() {
		return locatingType;
	}

	public void setLocatingType(Integer locatingType) {
		this.locatingType = locatingType;
	}

	public String getClientExternalIP() {
		return clientExternalIP;
	}

	public void setClientExternalIP(String clientExternalIP) {
		this.clientExternalIP = clientExternalIP;
	}

	public Request[] getDataToFill() {
		return dataToFill;
	}

	public void setDataToFill(Request[] dataToFill) {
		this.dataToFill = dataToFill;
	}
}
