package com.selvato.customer.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the device's last known location, from GPS first, then from the network provider.
 */
public class GPSTracker {
	private final String TAG = getClass().getSimpleName();
	private Context context;

	public GPSTracker(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when no provider knows a location, or when location access is refused.
	 */
	public Location getLocation() {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (locationManager.isProviderEnabled(provider)) {
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null)
						return location;
				}
			}
		} catch (Exception e) {
			Log.v(TAG + " getLocation", e.toString());
		}
		return null;
	}
}
