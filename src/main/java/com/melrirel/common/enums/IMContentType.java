/*
 * IM content kinds, each a distinct single bit from 1 to 32, so kinds combine with | and test with
 * &.
 */
package com.melrirel.common.enums;

/**
 * IMContent 的类型
 *
 */
public interface IMContentType {
	public static final int TEXT  = 1;
	public static final int IMAGE = 2;
	public static final int AUDIO = 4;
	public static final int LOCATION = 8;
	public static final int HELLO = 16;
	public static final int SYSTEM = 32;
}
