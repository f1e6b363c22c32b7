/*
 * Base for message styles. A static registry maps each style number to its subclass, and getStyle
 * turns a number into a fresh, empty instance to be filled through fromJSON. Each subclass reports
 * its own number through getStyleType, and each needs a public no-argument constructor for
 * newInstance to work.
 */
package com.melrirel.common.community;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONable;

public abstract class StyleBase implements JSONable,
		Serializable {
	private static final long serialVersionUID = -1939214432827096697L;
	/**
	 * Filled once in the static block below; getStyle only reads it.
	 */
	private static Map<Integer, Class<? extends StyleBase>> styles = new HashMap<Integer, Class<? extends StyleBase>>();
	public static final Integer HEALTHY_MSG_TEMPLATE = 1;
	public static final Integer DEFAULT_TEMPLATE = 0;
	static {
		styles.put(StyleBase.HEALTHY_MSG_TEMPLATE, HealthyMessage.class);
		styles.put(StyleBase.DEFAULT_TEMPLATE, NotifyMessage.class);
	};

	/**
	 * Returns null for a number with no entry, such as 2, and also when creating the instance
	 * throws, because that exception is swallowed.
	 */
	public static StyleBase getStyle(Integer styleType) {
		Class<? extends StyleBase> clazz = styles.get(styleType);
		if (clazz != null) {
			try {
				return clazz.newInstance();
			} catch (Exception e) {
				
			}
		}
		return null;
	}

	public abstract Integer getStyleType();
}
