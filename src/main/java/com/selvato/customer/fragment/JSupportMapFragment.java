/*
 * Hosts a nested map fragment from its own layout and relays its events to one
 * ISupportMapCallback: readiness when the activity is created, the camera center after a drag
 * ends, a same-zoom camera move while a finger is down, and my-location button presses. A
 * FrameLayout wrapper watches touches, and the camera listener tracks zoom. The two share the
 * isTouch and isZoom flags to decide whether a finger lift reports a new center.
 */
package com.selvato.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selvato.customer.R;
import com.selvato.customer.utility.Common;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class JSupportMapFragment extends SupportMapFragment {
	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Static, so one callback is shared by all instances; setting it on any instance replaces it,
	 * and onDetach of any instance clears it.
	 */
	private static ISupportMapCallback callback = null;
	public View mOriginalContentView = null;
    private TouchableWrapper mTouchView = null;
    private GoogleMap mMap = null;
    private boolean isTouch = false;
    private boolean isZoom = false;

	public interface ISupportMapCallback {
		public void onMapReady(GoogleMap map);
		public void onParseLocation(LatLng center);
		public void onParseLocation();
		public void onUpdateBeforeTouchMap();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
    	Log.v(TAG, "onCreateView");
    	super.onCreateView(inflater, parent, savedInstanceState);
    	mOriginalContentView = inflater.inflate(R.layout.map_fragment_layout, parent, false);
        
        // The map is taken from the nested fragment with id mapMode through the child fragment
        // manager. If it is unavailable, mMap stays null and the next onCreateView tries again.
        setUpMap();
        
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);

        return mTouchView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	Log.v(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		if (callback != null) {
			callback.onMapReady(mMap);
		}
	}
    
  	@Override
     public void onDetach() {
         callback = null;
    	 super.onDetach();
     }
  	
  	// Tracks touches on the map so a finished drag reports the new camera center
  	private class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        /**
         * Every event still reaches the map via super. On a finger lift, the center is reported
         * only if the last camera change kept the zoom; isZoom is then set, so later lifts stay
         * silent until a same-zoom camera change clears it.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                	isTouch = false;
                	if(!isZoom) {
                		isZoom = true;
                		if (callback != null && mMap != null) {
                			callback.onParseLocation(mMap.getCameraPosition().target);
                		}
                	}
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }

    public GoogleMap getGoogleMap() {
        return mMap;
    }

    private void setUpMap() {
        if (mMap == null) {
        	mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById( R.id.mapMode)).getMap();
        	if(mMap != null) {
        		mMap.setMyLocationEnabled(true);
        		mMap.setOnCameraChangeListener(new MyMapsEvent());
				mMap.setOnMyLocationButtonClickListener(new MyMapsEvent());
        	}
        		
        }
    }

	public void setSupportMapCallback(ISupportMapCallback ts) {
		JSupportMapFragment.callback = ts;
	}
	
	private class MyMapsEvent implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationButtonClickListener {
		private float currentZoom = Common.LEVEL_ZOOM;
		
		@Override
		public void onCameraChange(CameraPosition position) {
			// Example: at Common.LEVEL_ZOOM, a pinch to a new zoom stores that zoom and sets
			// isZoom, so the lift reports nothing. A later drag at that zoom clears isZoom and
			// fires onUpdateBeforeTouchMap while touching, and the lift then reports the new
			// center.
			if (position.zoom != currentZoom){
				isZoom = true;
				currentZoom = position.zoom;
            } else {
            	isZoom = false;
            	if(isTouch && callback != null) {
            		callback.onUpdateBeforeTouchMap();
            	}
            }
			
		}

		@Override
		public boolean onMyLocationButtonClick() {
			if(callback != null) {
				callback.onParseLocation();
			}
			// Returning false keeps the map's default move to the user's location.
			return false;
		}
	}
}
