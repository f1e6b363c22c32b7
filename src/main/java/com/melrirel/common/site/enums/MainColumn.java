/*
 * Five public string constants for main column keys, each value matching its field name.
 */
package com.melrirel.common.site.enums;

public class MainColumn {
	public static final String People = "People";
	public static final String News = "News";
	public static final String SubCircle = "SubCircle";
	public static final String MSG = "MSG";
	public static final String Home = "Home";
}
