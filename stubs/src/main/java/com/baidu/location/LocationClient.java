// Stand-in for the Baidu location SDK: a device that hands the last position Android's LocationManager
// knows (GPS, then NETWORK) to the registered listeners on the main thread, when started and on request.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final Handler mainHandler;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			Location fix = lastKnownFix();
			if (fix != null) {
				BDLocation location = new BDLocation(fix);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			if (option.scanSpan >= 1000) {
				mainHandler.removeCallbacks(this);
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.mainHandler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** Starts the client and schedules a first fix for the listeners. */
	public void start() {
		if (!started) {
			started = true;
			mainHandler.post(deliver);
		}
	}

	/** Asks for a fix now; ignored while the client is stopped. */
	public void requestLocation() {
		if (started) {
			mainHandler.removeCallbacks(deliver);
			mainHandler.post(deliver);
		}
	}

	/** Stops the client: no more fixes reach the listeners until start() again. */
	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliver);
	}

	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location fix = null;
		if (option.openGps) {
			fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
		}
		if (fix == null) {
			fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		}
		return fix;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
