// Stand-in for the Baidu location SDK: the request options LocationClient reads (GPS on/off and
// the repeat interval); address type, coordinate type and cache switches are accepted and unused.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	/** Whether the GPS provider's fix is consulted before the network provider's. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Accepted; no address can be looked up here. */
	public void setAddrType(String addrType) {
	}

	/** Accepted; positions are handed on as Android's LocationManager gives them. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between repeated fixes while started; below 1000 means one fix per request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Accepted; there is no cache of fixes here. */
	public void disableCache(boolean disable) {
	}
}
