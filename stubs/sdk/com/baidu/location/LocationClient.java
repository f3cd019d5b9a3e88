// Stand-in for the Baidu location SDK's LocationClient. No positioning is done: start() and
// requestLocation() deliver, on the main thread, to the registered listeners a network-type
// location built from the system properties location.city, location.address,
// location.latitude and location.longitude, while the client is started. With no city set the
// location is a failed one (type TypeServerError).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation locate() {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		location.city = System.getProperty("location.city");
		if (location.city == null || location.city.isEmpty()) {
			location.city = null;
			location.locType = BDLocation.TypeServerError;
			return location;
		}
		location.locType = BDLocation.TypeNetWorkLocation;
		location.addrStr = System.getProperty("location.address", location.city);
		location.latitude = Double.parseDouble(System.getProperty("location.latitude", "0"));
		location.longitude = Double.parseDouble(System.getProperty("location.longitude", "0"));
		return location;
	}
}
