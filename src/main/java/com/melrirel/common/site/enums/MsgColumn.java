/*
 * Five public string constants for message column keys, each value identical to its field name.
 */
package com.melrirel.common.site.enums;

public class MsgColumn {
	public static final String MsgVoice = "MsgVoice";
	public static final String MsgEss = "MsgEss";
	public static final String MsgPic = "MsgPic"; //图片
	public static final String MsgLatest = "MsgLatest";
	public static final String MsgNearBy = "MsgNearBy";
}
