// Stand-in for the Baidu location SDK: LocationClient. It hands on to Android's own LocationManager:
// the newest last known fix of the network provider (and of GPS when the option opens it) goes to the
// registered listeners on the main thread after start() and each requestLocation(), then every scan
// span until stop(). While the phone has no fix nothing is delivered. The city comes from Android's
// Geocoder when there is one.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(once);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix now; ignored until the client is started. */
	public void requestLocation() {
		if (started) {
			handler.post(once);
		}
	}

	private void deliver() {
		if (!started) {
			return;
		}
		// Only the last known fixes are read and no updates are asked of the providers, so a fix
		// can be old or absent; the SDK's client locates actively.
		Location fix = lastFix();
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), cityOf(fix));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private Location lastFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = lastFix(manager, LocationManager.NETWORK_PROVIDER);
		if (option.openGps) {
			Location gps = lastFix(manager, LocationManager.GPS_PROVIDER);
			if (best == null || (gps != null && gps.getTime() >= best.getTime())) {
				best = gps;
			}
		}
		return best;
	}

	private static Location lastFix(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private String cityOf(Location fix) {
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
				return found.get(0).getLocality();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return "";
	}
}
