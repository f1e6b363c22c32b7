/*
 * Four string constants for circle function keys, each value matching its field name.
 */
package com.melrirel.common.site.enums;

public class SiteCircleFunction {
	public static final String LatestMsg = "LatestMsg";
	public static final String EssMsg = "EssMsg";
	public static final String Resident = "Resident";
	public static final String SubCircle = "SubCircle";
}
