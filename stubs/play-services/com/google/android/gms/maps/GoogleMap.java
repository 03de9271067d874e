// Stand-in for the Maps SDK's GoogleMap: a plain map that keeps its markers, lines and camera and
// calls its listeners; it draws no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new com.google.android.gms.maps.model.LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnCameraChangeListener onCameraChange;
	private OnMyLocationButtonClickListener onMyLocationButtonClick;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		polylines.add(line);
		return line;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/**
	 * Moves the camera at once and calls the listener before returning, unlike the Maps SDK, which
	 * animates and reports the change later.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.apply(camera);
		if (onCameraChange != null)
			onCameraChange.onCameraChange(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only stores the flag, unlike the Maps SDK, which throws without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChange = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClick = listener;
	}

	/** What a tap on the map's my-location button does. */
	public boolean clickMyLocationButton() {
		return onMyLocationButtonClick != null && onMyLocationButtonClick.onMyLocationButtonClick();
	}
}
