/*
 * Maps style numbers, kept as strings, to style classes in a static table filled when the class
 * loads, and builds a fresh instance on request. A style's JSON carries only its class name.
 */
package com.melrirel.common.news.styles;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The styles a news item can carry in NNews.styleData. NNews.styleType holds the style's
 * getStyleType() number as a string, and getStyle(String) gives a new instance of that style.
 */
public abstract class StyleBase extends com.melrirel.common.community.StyleBase {
	private static final long serialVersionUID = -2477105962508462035L;
	/**
	 * Keys are String.valueOf of the template numbers. So getStyle("2") finds OneUserStyle, while
	 * getStyle("02") or getStyle(" 2") finds nothing.
	 */
	private static Map<String, Class<? extends StyleBase>> styles = new HashMap<String, Class<? extends StyleBase>>();
	public static final Integer ONE_USER_TEMPLATE = 2;
	public static final Integer TWO_PERSON_TEMPLATE = 3;
	public static final Integer USER_AND_CIRCLE_TEMPLATE = 4;
	static {
		styles.put(String.valueOf(ONE_USER_TEMPLATE), OneUserStyle.class);
		styles.put(String.valueOf(TWO_PERSON_TEMPLATE), TwoPersonStyle.class);
		styles.put(String.valueOf(USER_AND_CIRCLE_TEMPLATE), UserAndCircleStyle.class);
	};

	public static StyleBase getStyle(String styleType) {
		Class<? extends StyleBase> clazz = styles.get(styleType);
		if (clazz != null) {
			try {
				// Needs an accessible no-argument constructor. Any instantiation failure is caught
				// here and falls through to null.
				return clazz.newInstance();
			} catch (Exception e) {

			}
		}
		// Null for a null or unknown style string, or after a failed instantiation, so callers
		// must check before use.
		return null;
	}

	/** The styles carry no data of their own: only their class travels. */
	public Object fromJSON(JSONObject jo) throws JSONException {
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("javaClass", getClass().getName());
		return jo;
	}
}
