// Stand-in for the Maps SDK's PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Width and color start at 0 here, unlike the Maps SDK's defaults of 10 pixels and opaque
	 * black.
	 */
	float width;
	int color;

	public PolylineOptions addAll(Iterable<LatLng> more) {
		for (LatLng point : more)
			points.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
