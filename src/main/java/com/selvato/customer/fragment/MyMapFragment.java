/*
 * Wraps the library's map view in a touch-tracking layout and relays map events to one
 * IJMapCallback held in a static field. It reports map readiness once the activity exists, the
 * camera center after a drag ends, a same-zoom camera move while a finger is down, and my-location
 * button presses. The callback is set through setSupportMapCallback and cleared by
 * removeSupportMapCallback or onDetach. A zoom change sets a flag that suppresses the center
 * report on the next finger lift.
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

import com.selvato.customer.utility.Common;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MyMapFragment extends SupportMapFragment {
	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Static, so registering or detaching any instance changes the callback for all of them.
	 */
	private static IJMapCallback callback = null;
    private TouchableWrapper mTouchView = null;
    private boolean isTouch = false;
    private boolean isZoom = false;

	public interface IJMapCallback {
		public void onMapReady(GoogleMap map);
		public void onParseLocation(LatLng center);
		public void onParseLocation();
		public void onUpdateBeforeTouchMap();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
    	ViewGroup mOriginalContentView = (ViewGroup)super.onCreateView(inflater, parent, savedInstanceState);
        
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
			// getMap() may return null here; the receiver has to check.
			callback.onMapReady(getMap());
		}
	}
    
  	@Override
     public void onDetach() {
         callback = null;
    	 super.onDetach();
     }

	public void setSupportMapCallback(IJMapCallback ts) {
		MyMapFragment.callback = ts;
	}
	
	public void removeSupportMapCallback() {
		callback = null;
	}
	
	// Tracks touches on the map so a finished drag reports the new camera center
	private class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        /**
         * Every event still reaches the map. On a lift, the center is sent only when the last
         * camera change kept the zoom, and isZoom is then set so further lifts stay silent until
         * the next same-zoom camera change.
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
                		if (callback != null) {
                			callback.onParseLocation(getMap().getCameraPosition().target);
                		}
                	}
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }

    
    private void setUpMap() {
        // If the map is not ready yet, no location layer or listeners are attached.
        GoogleMap mMap = getMap();
    	if(mMap != null) {
    		mMap.setMyLocationEnabled(true);
    		mMap.setOnCameraChangeListener(new MyMapsEvent());
			mMap.setOnMyLocationButtonClickListener(new MyMapsEvent());
    	}
    }
	
	private class MyMapsEvent implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationButtonClickListener {
		private float currentZoom = Common.LEVEL_ZOOM;
		
		@Override
		public void onCameraChange(CameraPosition position) {
			// Each MyMapsEvent has its own currentZoom, and only the instance set as camera
			// listener updates it. Example: at LEVEL_ZOOM, a pinch to a new zoom stores that zoom
			// and sets isZoom, so the lift sends no center.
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
			// false lets the map still run its default move to the user's location.
			return false;
		}
	}
}
