/*
 * Product identifiers 1, 2 and 3 for PiaoXin, PiaoGou and PiaoYi.
 */
package com.melrirel.common.enums;

public interface Product {
	public static final int PiaoXin = 1;
	public static final int PiaoGou = 2;
	public static final int PiaoYi = 3;
}
