package com.pridavan.util;

/**
 * Upload kinds as single-bit flags (1, 2, 4), so they can be combined with OR and tested with AND.
 */
public interface UploadFileType {
	public static final int TYPE_USER_HEAD = 0x1;
	public static final int TYPE_CIRCLE_HEAD = 0x2;
	public static final int TYPE_PIAO_TU = 0x4;
}
