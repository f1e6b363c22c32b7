/*
 * Two string constants for sub-circle column keys, each equal to its name.
 */
package com.melrirel.common.site.enums;

public class SubCircleColumn {
	public static final String SubCircleList = "SubCircleList";
	public static final String SubCircleAttend = "SubCircleAttend";
}
