// Stand-in for the Maps SDK's CameraUpdate: a move of the stand-in map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition target;

	CameraUpdate(CameraPosition target) {
		this.target = target;
	}

	CameraPosition apply(CameraPosition from) {
		return target;
	}
}
