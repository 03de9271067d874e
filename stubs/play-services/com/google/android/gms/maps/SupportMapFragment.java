// Stand-in for the Maps SDK's SupportMapFragment: its view is a plain panel, its map the stand-in
// GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout panel = new FrameLayout(inflater.getContext());
		panel.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
		return panel;
	}

	public GoogleMap getMap() {
		return map;
	}
}
