// Stand-in for the Baidu location SDK: one position fix as LocationClient hands it to its listeners,
// taken from an android.location.Location. No geocoder is reachable here, so the address is null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(Location fix) {
		this.latitude = fix.getLatitude();
		this.longitude = fix.getLongitude();
		this.addrStr = null;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The street address of the fix; null, as no reverse geocoding host can be reached. */
	public String getAddrStr() {
		return addrStr;
	}
}
