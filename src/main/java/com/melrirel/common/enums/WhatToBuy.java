/*
 * Purchase item codes 1 to 4, kept on a plain class instead of an interface.
 */
package com.melrirel.common.enums;

public class WhatToBuy {
	
	public static final int PiaoTop = 1;
	public static final int PiaoHeight = 2;
	public static final int UserLevel = 3;
	public static final int PushToOther = 4;//推荐给好友
}
