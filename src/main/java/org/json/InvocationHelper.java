/*
 * Builds a static table from "prefix.method" names to reflected interface methods, so JSON-RPC
 * results can be turned into each method's return type. Service interfaces are loaded by name when
 * the class initialises, and any that cannot be found are reported and skipped.
 */
package org.json;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class InvocationHelper {
	private InvocationHelper() {}
	
	private static Map<String, Method> METHODS = new HashMap<String, Method>();
	
	private static void findMethodsOfIntf(String prefix, String intfClassName) {
		try {
			Class clazz = Class.forName(intfClassName);
			Method[] ms = clazz.getMethods();
			for (int i=0; i<ms.length; i++) {
				// Keys such as "ds.getSystemAnnouncements" ignore parameter types. If names
				// repeat, for overloads or for the three interfaces that share the "ls" prefix,
				// the last one put wins.
				String key = prefix + "." + ms[i].getName();
				METHODS.put(key, ms[i]);
			}
		} catch (Exception e) {
			System.out.println("Find service interface: " + intfClassName + " failed.");
		}
	}
	
	static {
		findMethodsOfIntf("ds", "com.melrirel.common.service.IDistributeServer");
		findMethodsOfIntf("ls", "com.melrirel.common.service.ILogicalServer");
		findMethodsOfIntf("ls", "com.piaoyi.common.service.ILogicalServer");
		findMethodsOfIntf("ls", "com.piaogou.common.service.ILogicalServer");
	}
	
	/**
	 * Throws IllegalArgumentException for names not in the table; it never returns null for a
	 * missing entry.
	 */
	public static Class getReturnType(String method) {
		if (METHODS.containsKey(method)) {
			return METHODS.get(method).getReturnType();
		} else {
			throw new IllegalArgumentException("Not found returnType of: " + method);
		}
	}
}
