/*
 * Integer codes 1 to 4 naming screen resolution classes, from QVGA through FWVGA.
 */
package com.pridavan.global;

public interface ScreenAttribute {
	/** QVGA分辨率 **/
	public final static int QVGA = 1;
	/** WQVGA分辨率 宽屏 **/
	public final static int WQVGA = 2;
	/** WVGA分辨率 宽屏 **/
	public final static int WVGA = 3;
	/** FWVGA分辨率 宽屏 **/
	public final static int FWVGA = 4;
}
