/*
 * Flag bits, one each from 1<<0 to 1<<3, so RECOMMENDED|TOP is 9 and (flags & TOP) != 0 tests TOP.
 */
package com.melrirel.common.enums;

/**
 * 票的属性
 *
 */
public interface PiaoFlag {
	public static final int RECOMMENDED = 1<<0;
	public static final int NEWBIE      = 1<<1;
	public static final int NEIGHBORING = 1<<2;
	public static final int TOP         = 1<<3;
}
