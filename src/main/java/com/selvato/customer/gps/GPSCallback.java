/*
 * Callback contract through which location updates are delivered as Location objects.
 */
package com.selvato.customer.gps;

import android.location.Location;

public interface GPSCallback {
	public abstract void onGPSUpdate(Location location);
}
