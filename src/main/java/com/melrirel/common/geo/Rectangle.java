/*
 * Bounds scaled by one million: 116.397128 degrees is stored as 116397128. Since 180,000,000 is
 * below the int limit, every longitude fits.
 */
package com.melrirel.common.geo;

import java.io.Serializable;

/**
 * Bounds in millionths of a degree, like Point.
 */
public class Rectangle implements Serializable {
	private static final long serialVersionUID = -5104376335327400311L;
	public int minLongitudeE6;
	public int minLatitudeE6;
	public int maxLongitudeE6;
	public int maxLatitudeE6;
}
