/*
 * Converts E6 integer coordinates to radians and applies the haversine formula on a sphere of
 * radius EARTH_RADIUS to get the distance in metres.
 */
package com.pridavan.service.gps;

import com.melrirel.common.geo.Point;

/**
 * 经纬度计算: 两个位置之间的球面距离
 */
public class Geo {

	/** 地球半径, 米 */
	private static final double EARTH_RADIUS = 6378137.0;

	private static double rad(double degree) {
		return degree * Math.PI / 180.0;
	}

	/**
	 * Great-circle (haversine) distance between two points, rounded to whole metres. The points
	 * carry millionths of a degree, so 116397128 is 116.397128°.
	 */
	public static int GetDistance(Point p1, Point p2) {
		double lat1 = rad(p1.latitudeE6 / 1E6);
		double lat2 = rad(p2.latitudeE6 / 1E6);
		double a = lat1 - lat2;
		// b is the longitude difference; on the equator, one degree of it is about 111319 m.
		double b = rad(p1.longitudeE6 / 1E6) - rad(p2.longitudeE6 / 1E6);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
		// The distance always fits in an int, because half the circumference is about 20037508 m.
		return (int) Math.round(s * EARTH_RADIUS);
	}
}
