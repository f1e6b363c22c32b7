/*
 * Converts between longitude/latitude and Web Mercator world pixels, where the whole world is 256
 * × n pixels wide at n tiles per side. worldX and worldY are the core conversion. tiles recovers n
 * from the longitude span of a tile's two corners, so callers pass corners instead of a zoom. The
 * screen conversions add the point's offset from the centre to half the map view size stored in
 * the application object. gpsToLocation separately fetches a reverse-geocoding answer and takes
 * its first address.
 */
package com.pridavan.util;

import android.graphics.PointF;

import com.pridavan.PiaoaoApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web Mercator arithmetic for the 256-pixel tile map, and reverse geocoding of a position.
 * Screen pixels count from the map view's top-left corner, with the centre point in the middle of
 * the view; the zoom is read from the span of the tile given by its corners.
 */
public class GpsUtil {

	private static final int TILE_SIZE = 256;

	public static class Point {
		public double longitude;
		public double latitude;

		public Point(double longitude, double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}
	}

	/** Tile column, row and zoom of the tile holding the position. */
	public int[] Gps2XY(double longitude, double latitude, int zoom) {
		// At zoom 1, n = 2, and longitude 0 gives worldX = 256, so tile column 1.
		int n = 1 << zoom;
		int x = (int) Math.floor(worldX(longitude, n) / TILE_SIZE);
		int y = (int) Math.floor(worldY(latitude, n) / TILE_SIZE);
		// Longitude 180, or a latitude outside the Mercator range, lands outside 0..n-1 and is
		// pinned to the edge tiles.
		x = Math.max(0, Math.min(n - 1, x));
		y = Math.max(0, Math.min(n - 1, y));
		return new int[] { x, y, zoom };
	}

	/** Position of the top-left corner of tile (x, y). */
	public Point XY2Gps(int x, int y, int zoom) {
		double n = 1 << zoom;
		double longitude = x / n * 360.0 - 180.0;
		// Inverse Mercator: row 0 gives about 85.05° north, the map's top edge, and row n/2 gives
		// the equator.
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
		return new Point(longitude, latitude);
	}

	/** Pixels from the tile's left edge to centerPoint. */
	public int iOffsetX(Point centerPoint, Point topLeftPoint, Point bottomRightPoint) {
		double n = tiles(bottomRightPoint, topLeftPoint);
		// The cast truncates towards zero, so a centre 37.8 pixels in gives 37.
		return (int) (worldX(centerPoint.longitude, n) - worldX(topLeftPoint.longitude, n));
	}

	/** Pixels from the tile's top edge to centerPoint. */
	public int iOffsetY(Point centerPoint, Point topLeftPoint, Point bottomRightPoint) {
		double n = tiles(bottomRightPoint, topLeftPoint);
		return (int) (worldY(centerPoint.latitude, n) - worldY(topLeftPoint.latitude, n));
	}

	/** Screen pixel of p when centerPoint is drawn in the middle of the map view. */
	public PointF gps2Point(Point p, Point centerPoint, Point bottomRightPoint, Point topLeftPoint) {
		double n = tiles(bottomRightPoint, topLeftPoint);
		// With a 480-wide view, a point 20 world pixels east of the centre is drawn at x = 260.
		float x = (float) (PiaoaoApplication.getInstance().mapScreenWidth / 2.0
				+ worldX(p.longitude, n) - worldX(centerPoint.longitude, n));
		float y = (float) (PiaoaoApplication.getInstance().mapScreenHeight / 2.0
				+ worldY(p.latitude, n) - worldY(centerPoint.latitude, n));
		return new PointF(x, y);
	}

	/** Inverse of gps2Point. */
	public Point point2Gps(PointF p, Point centerPoint, Point bottomRightPoint, Point topLeftPoint) {
		double n = tiles(bottomRightPoint, topLeftPoint);
		double wx = worldX(centerPoint.longitude, n) + p.x - PiaoaoApplication.getInstance().mapScreenWidth / 2.0;
		double wy = worldY(centerPoint.latitude, n) + p.y - PiaoaoApplication.getInstance().mapScreenHeight / 2.0;
		// The world is TILE_SIZE * n pixels wide, so wx / size is the fraction of 360° counted
		// from -180.
		double size = TILE_SIZE * n;
		double longitude = wx / size * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new Point(longitude, latitude);
	}

	/** Degrees of longitude per pixel across the tile. */
	public double getLongitudeScale(Point bottomRightPoint, Point topLeftPoint) {
		return (bottomRightPoint.longitude - topLeftPoint.longitude) / TILE_SIZE;
	}

	/** Degrees of latitude per pixel down the tile (negative: latitude falls downwards). */
	public double getLatitudeScale(Point bottomRightPoint, Point topLeftPoint) {
		// Mercator is not linear in latitude, so this is an average over the tile; only the
		// longitude scale is exact.
		return (bottomRightPoint.latitude - topLeftPoint.latitude) / TILE_SIZE;
	}

	/**
	 * params: the reverse-geocoding URL (AsyncTaskFactory.getGpsToLocationURL), then latitude and
	 * longitude. Returns the address of the first result, or null when the lookup fails.
	 */
	public static String gpsToLocation(String... params) {
		return gpsToLocation(false, params);
	}

	/**
	 * Same lookup; isHome marks the home screen's request, which carries a fourth parameter.
	 */
	public static String gpsToLocation(boolean isHome, String... params) {
		// Only the downloaded body is parsed; a failed download, malformed JSON or a missing
		// Placemark array all give null.
		String json = Utils.downloadText(params[0]);
		if (json == null) {
			return null;
		}
		try {
			JSONObject result = new JSONObject(json);
			JSONArray placemarks = result.optJSONArray("Placemark");
			if (placemarks == null || placemarks.length() == 0) {
				return null;
			}
			// optString with a null fallback returns null when the first placemark has no address.
			return placemarks.getJSONObject(0).optString("address", null);
		} catch (Exception e) {
			return null;
		}
	}

	private static double tiles(Point bottomRightPoint, Point topLeftPoint) {
		// A tile spanning 22.5° of longitude gives 16 tiles per side (zoom 4); rounding absorbs
		// floating-point error in the corner values.
		return Math.round(360.0 / (bottomRightPoint.longitude - topLeftPoint.longitude));
	}

	private static double worldX(double longitude, double n) {
		return (longitude + 180.0) / 360.0 * TILE_SIZE * n;
	}

	private static double worldY(double latitude, double n) {
		double rad = Math.toRadians(latitude);
		// The equator gives log(1) = 0 and so half the world height; northern latitudes give a
		// smaller y, since y grows downwards.
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * TILE_SIZE * n;
	}
}
