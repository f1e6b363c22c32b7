/*
 * Two string constants for people column keys, each equal to its name.
 */
package com.melrirel.common.site.enums;

public class PeopleColumn {
	public static final String PeopleRedident = "PeopleRedident";
	public static final String PeopleNewbie = "PeopleNewbie";
}
