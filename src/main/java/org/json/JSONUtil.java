/*
 * Converts between Java values and org.json values. It covers byte arrays and JSON arrays, loose
 * typed reads of numbers, booleans and strings, and object conversion through JSONable or Jackson.
 * The to-JSON side goes through toJSONObject and the from-JSON side through the two fromJSONObject
 * overloads. They recurse into arrays and wrap failures as JSONRpcException, with 593 when writing
 * and 592 when reading.
 */
package org.json;

import java.util.Vector;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONUtil {

	static final ObjectMapper objectMapper = new ObjectMapper();

	static {
		// Lets Jackson skip JSON keys that have no matching property on the target class.
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	public static final byte[] JSONArray2bytes(JSONArray array) {
		if (array == null) return null;
		byte[] bytes = new byte[array.length()]; 
		for (int i = 0; i < bytes.length; i++) {
			Object b = array.opt(i);
			// Each element must be a Byte, Short, Integer or Long; the value is narrowed to a
			// byte, so 300 becomes 44.
			bytes[i] = getInteger(b).byteValue();
		}
		return bytes;
	}
	
	public static final JSONArray bytes2JSONArray(byte[] bytes) {
		if (bytes == null) return null; 
		JSONArray array = new JSONArray();
		for (int i = 0; i < bytes.length; i++) {
			array.put(new Byte(bytes[i]));
		}
		return array;
	}

	/**
	 * Only the exact lowercase string "true" gives true, and any other string gives false. Values
	 * that are neither Boolean nor String give null.
	 */
	public static final Boolean getBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		else if (o instanceof String)
			return new Boolean("true".equals((String) o));
		return null;
	}

	/**
	 * A Long is narrowed with intValue, so 4294967297L becomes 1; floating-point and other types
	 * give null.
	 */
	public static final Integer getInteger(Object o) {
		if (o instanceof Byte)
			return new Integer(((Byte) o).byteValue());
		if (o instanceof Short)
			return new Integer(((Short) o).shortValue());
		if (o instanceof Integer)
			return (Integer) o;
		else if (o instanceof Long)
			return new Integer(((Long) o).intValue());
		return null;
	}
	
	public static final Long getLong(Object o) {
		if (o instanceof Byte)
			return new Long(((Byte) o).byteValue());
		if (o instanceof Short)
			return new Long(((Short) o).shortValue());
		if (o instanceof Integer)
			return new Long(((Integer) o).intValue());
		if (o instanceof Long)
			return (Long) o;
		return null;
	}

	/**
	 * Integral types go through getLong before becoming a Float; anything else gives null.
	 */
	public static final Float getFloat(Object o) {
		if (o instanceof Float)
			return (Float) o;
		else if (o instanceof Double)
			return new Float(((Double) o).floatValue());
		else {
			Long longVal = getLong(o);
			return longVal != null ? new Float(longVal.floatValue()) : null;
		}
	}
	
	public static final Double getDouble(Object o) {
		if (o instanceof Byte)
			return new Double(((Byte) o).byteValue());
		if (o instanceof Short)
			return new Double(((Short) o).shortValue());
		if (o instanceof Integer)
			return new Double(((Integer) o).intValue());
		if (o instanceof Long)
			return new Double(((Long) o).longValue());
		if (o instanceof Float)
			return new Double(((Float) o).floatValue());
		if (o instanceof Double)
			return (Double) o;
		return null;
	}
	
	/**
	 * Both JSONObject.NULL and non-string values give null; numbers are not converted to text.
	 */
	public static final String getString(Object o) {
		if (o instanceof String)
			return (String) o;
		else if (o == JSONObject.NULL)
			return null;
		else
			return null;
	}

	/**
	 * Each element goes through toJSONObject, so nested arrays, JSONable and plain objects are
	 * converted recursively.
	 */
	public static final JSONArray toJSONArray(Object[] objects) throws JSONRpcException {
		if (objects == null)
			return null;
		JSONArray array = new JSONArray();
		for (int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			array.put(toJSONObject(object));
		}
		return array;
	}

	public static final JSONArray toJSONArray(Vector list) throws JSONRpcException {
		if (list == null)
			return null;
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			Object object = list.elementAt(i);
			array.put(toJSONObject(object));
		}
		return array;
	}
	
	/**
	 * 将一个json数组转换为java对象列表
	 *  
	 * @param ja 源json数组
	 * @param clazz 目标对象类型
	 * 
	 * @return 转化出的列表类型 new Vector, 如果ja为null → 返回也为null 
	 * @throws JSONRpcException
	 */
	public static final Vector fromJSONArray(JSONArray ja, Class clazz) throws JSONRpcException {
		if (ja == null) return null;
		Vector v = new Vector(ja.length());
		
		// Elements that are not JSONObjects, such as strings or numbers, are added unchanged.
		for (int i=0; i<ja.length(); i++) {
			v.addElement(fromJSONObject(ja.opt(i), clazz));
		}
		
		return v;
	}

	/**
	 * A JSONObject passes through unchanged, and a JSONable uses its own toJSON. Arrays are
	 * converted element by element. Other objects are written by Jackson and read back as a
	 * JSONObject. Arrays must hold references, since the Object[] cast fails for primitive arrays.
	 * org.json and Jackson errors become code 593.
	 */
	public static final Object toJSONObject(Object object) throws JSONRpcException {
		if (object == null)
			object = null;
		else
			try {
				if (object instanceof JSONObject) {
				}
				else {
					if (object instanceof JSONable) {
						object = ((JSONable) object).toJSON();
					} 
					else {
						if (object.getClass().isArray()) {
							object = toJSONArray((Object[]) object);
						} else {
							object = new JSONObject(objectMapper.writeValueAsString(object));
						}
					}
				}
			} catch (JSONException e) {
				throw new JSONRpcException(593, e.getMessage(), e);
			} catch (java.io.IOException e) {
				throw new JSONRpcException(593, e.getMessage(), e);
			}
		return object;
	}

	public static final Object fromJSONObject(Object json, Class clazz)
			throws JSONRpcException {
		// Non-object JSON values are returned unchanged, and a null json or class gives null.
		if (json == null || clazz == null)
			json = null;
		else if (json instanceof JSONObject) {
			JSONObject jo = (JSONObject) json;
			try {
				// clazz needs a public no-arg constructor even on the Jackson path, because an
				// instance is created first to test for JSONable. The result is the value fromJSON
				// returns, not that instance.
				Object object = clazz.newInstance();
				if (object instanceof JSONable) {
					json = ((JSONable) object).fromJSON(jo);
				} else {
					json = objectMapper.readValue(jo.toString(),
							clazz);
				}
			} catch (Exception e) {
				throw new JSONRpcException(
						592,
						e.getMessage(), e);
			}
		}
		return json;
	}
	
	public static final Object fromJSONObject(Object json)
	throws JSONRpcException {
		try {
			if (json == null || json == JSONObject.NULL) {
				return null;
			}
			else {
				if (json instanceof JSONObject) {
					JSONObject jo = (JSONObject) json;
					String className = jo.optString("javaClass");
					if (className.length() > 0) {
						// The class named by javaClass is loaded without running its static
						// initialisers. It is rejected with 592 unless it implements JSONable, and
						// only then is it converted through fromJSONObject(json, clazz).
						Class clazz = Class.forName(className, false, JSONUtil.class.getClassLoader());
						if (!JSONable.class.isAssignableFrom(clazz)) {
							throw new JSONRpcException(592, "Unsupported javaClass: " + className, null);
						}
						return fromJSONObject(json, clazz);
					} 
				}
				// Arrays become Object[] with each element converted by this same method.
				if (json instanceof JSONArray) {
					JSONArray ja = (JSONArray) json;
					int len = ja.length();
					
					Object[] os = new Object[len];
					for (int i = 0; i < len; i++) {
						os[i] = fromJSONObject(ja.opt(i));
					}
					
					return os;
				}
			} 
		}
		catch (Exception e) {
			throw new JSONRpcException(592, e.getMessage(), e);
		}
		
		// JSONObjects without a javaClass hint and all other values are returned as they came.
		return json;
	}
}
