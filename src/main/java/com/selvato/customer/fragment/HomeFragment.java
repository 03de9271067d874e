/*
 * Shows the home screen: a map of available drivers plus booking and trip-tracker buttons whose
 * clicks are forwarded to the hosting activity. On view creation it embeds a MyMapFragment and
 * registers itself as that fragment's map callback. Once the activity is created, it sets the
 * tracker button from the local database and starts a background task whose result replaces the
 * driver markers. Markers are indexed by driver ID, so a later single-driver update either moves
 * an existing marker or adds a new one. Destroying the view removes the map fragment and cancels a
 * running driver task.
 */
package com.selvato.customer.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvato.customer.MainActivity;
import com.selvato.customer.R;
import com.selvato.customer.asynctask.GetListDriverAvailableTask;
import com.selvato.customer.obj.DriverClose;
import com.selvato.customer.obj.DriverLocation;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Estimate;
import com.selvato.customer.utility.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener, MyMapFragment.IJMapCallback {
	protected final String TAG = this.getClass().getSimpleName();
	
	private Button btnMakeBook, btnTripTracker;
	protected Activity context = null;
	private MySQLiteHelper mySQLiteHelper = null;
	private MyMapFragment mMyMapFragment = null;
	private GetListDriverAvailableTask driverCloseTask = null;
	/**
	 * Driver markers keyed by driver ID, filled by bindMarkersForDrivers and updateDriverLocation
	 * and used to tell whether an incoming location belongs to a driver already shown.
	 */
	private SparseArray<Marker> hmMarker = null;
	/**
	 * Set only when the attached activity implements the listener; while it is null, button clicks
	 * do nothing.
	 */
	private OnHomeFragmentSelectedListener listener = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		    View view = inflater.inflate(R.layout.fragment_home, container, false);
		    context = getActivity();
		    setUpMapCallBack();
		    init(view);
		    return view;
	}
	
	private void init(View view) {
		mySQLiteHelper = new MySQLiteHelper(context);
		hmMarker = new SparseArray<Marker>();
		btnTripTracker = (Button)view.findViewById(R.id.btnTripTracker);
		btnMakeBook = (Button)view.findViewById(R.id.btnMakeABook);
		btnTripTracker.setVisibility(View.GONE);
		btnMakeBook.setOnClickListener(this);
		btnTripTracker.setOnClickListener(this);
	}
	
	/**
	 * Creates and commits the map fragment only while mMyMapFragment is null, but re-registers
	 * this fragment as its callback on every call. MyMapFragment keeps the callback in a static
	 * field that its onDetach clears, which is why onResume calls this again.
	 */
	private void setUpMapCallBack() {
		try {
			if(mMyMapFragment == null) {
				mMyMapFragment = new MyMapFragment();
				FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
				t.replace(R.id.holder_map_home, mMyMapFragment);
				t.commit();
			}
			mMyMapFragment.setSupportMapCallback(this);
		} catch(Exception ex) {
			Log.v(TAG+" setUpMapCallBack", ex.toString());
		}
	}

	@Override
	public void onMapReady(GoogleMap mMap) {
		// The map arrives from MyMapFragment.getMap() and may be null, in which case nothing is
		// configured.
		if(mMap != null) {
			try {
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(true);
				// Only a MainActivity host supplies a location; with another host or no fix, the
				// camera stays put.
				Location location = GetMyLocationFormParent();
				if(location != null) {
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), Common.LEVEL_ZOOM));
				}
			} catch(Exception ex) {
				Log.v(TAG+" onMapReady", ex.toString());
			}
		}
	}
	
	@Override
	public void onUpdateBeforeTouchMap() { }

	@Override
	public void onParseLocation() { }

	@Override
	public void onParseLocation(LatLng location) { }

	private void updateFirstDriverLocation() {
		try {
			requestDriverLocation();
		} catch(Exception ex) {
			Log.v(TAG+" updateLastDriverLocation", ex.toString());
		}
	}
	
	/**
	 * TargetApi covers executeOnExecutor, which exists only from Honeycomb; the Util check decides
	 * which branch actually runs.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void requestDriverLocation() {
		try {
			// Keeps one request at a time: a still-running earlier task is cancelled before the
			// field is replaced.
			if(driverCloseTask != null) {
				if(driverCloseTask.getStatus() == AsyncTask.Status.RUNNING) {
					driverCloseTask.cancel(true);
				}
			}
			
			driverCloseTask = new GetListDriverAvailableTask(context) {
				@Override
				public void OnResult(Boolean blnResult, String errorMsg, ArrayList<DriverClose> arrayDrivers) {
					// On failure the current markers are left untouched and errorMsg is not shown.
					if(blnResult) {
						bindMarkersForDrivers(arrayDrivers);
					}
				}
			};
			driverCloseTask.setJPromptWait(false);
			if(Util.isApiForAsynTask()) {
				driverCloseTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
			else {
				driverCloseTask.execute();
			}
		} catch(Exception ex) {
			Log.v(TAG+" requestDriverLocation", ex.toString());
		}
	}
	
	/**
	 * Empties the marker index first, then calls GoogleMap.clear(), which removes every marker,
	 * and adds one pin per driver. A null list changes nothing, while an empty list clears the
	 * map. If the fragment or map is missing, the index is still emptied but the old pins stay on
	 * the map.
	 */
	private void bindMarkersForDrivers(ArrayList<DriverClose> arrayDrivers) {
		try {
			if(arrayDrivers != null) {
				hmMarker.clear();
				if(mMyMapFragment != null) {
					GoogleMap mMap = mMyMapFragment.getMap();
					if(mMap != null) {
						mMap.clear();
						for(DriverClose driver : arrayDrivers) {
							Marker markerDriver = mMap.addMarker(new MarkerOptions().position(new LatLng(driver.getDriverLat(), driver.getDriverLng())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_driver)));
							hmMarker.put(driver.getDriverID(), markerDriver);
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.v(TAG+" bindMarkersForDrivers", ex.toString());
		}
	}

	private void cancelGetDriveLocation() {
		try {
			if(driverCloseTask != null) {
				if(driverCloseTask.getStatus() == AsyncTask.Status.RUNNING) {
					driverCloseTask.cancel(true);
				}
			}
		} catch(Exception ex) {
			Log.v(TAG+" cancelGetDriveLocation", ex.toString());
		}
	}

	/**
	 * A driver whose ID is in the index has its pin moved when Estimate accepts the coordinates;
	 * any other ID gets a new pin. For example, with pins for IDs 3 and 7, an update for 7 moves
	 * that pin, while an update for 9 adds a pin stored under 9.
	 */
	public void updateDriverLocation(DriverLocation driverLocation) {
		if(driverLocation != null) {
			try {
				boolean blnDriverExist = true;
				if(hmMarker.size() > 0) {
					Marker markerDriver = hmMarker.get(driverLocation.getDriverID());
					if(markerDriver != null) {
						// An invalid coordinate pair leaves the known driver's pin where it was.
						if(Estimate.isLatLngValid(driverLocation.getDriverLat(), driverLocation.getDriverLng())) {
							LatLng latlngDriver = new LatLng(driverLocation.getDriverLat(), driverLocation.getDriverLng());
							markerDriver.setPosition(latlngDriver);
						}
					} else {
						blnDriverExist = false;
					}
				} else {
					blnDriverExist = false;
				}
				// Unknown driver: add a new marker for it
				if(!blnDriverExist) {
					if(mMyMapFragment != null) {
						GoogleMap mMap = mMyMapFragment.getMap();
						if(mMap != null) {
							Marker markerDriver = mMap.addMarker(new MarkerOptions().position(new LatLng(driverLocation.getDriverLat(), driverLocation.getDriverLng())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_driver)));
							hmMarker.put(driverLocation.getDriverID(), markerDriver);
						}
					}
				}
			} catch(Exception ex) {
				Log.v(TAG+" updateDriverLocation", ex.toString());
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof OnHomeFragmentSelectedListener) {
			listener = (OnHomeFragmentSelectedListener)activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RefreshForm();
		updateFirstDriverLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the static map callback that MyMapFragment.onDetach may have cleared, then
		// recentres the map on the last location.
		setUpMapCallBack();
		zoomLastLocation();
	}
	
	@Override
    public void onClick(View view) {
    	if(view == btnMakeBook) {
    		if(listener != null) {
    			listener.OnHomeFragmentMakeABooking();
    		}
    	} else if(view == btnTripTracker) {
    		if(listener != null) {
    			listener.OnHomeFragmentTripTracker();
    		}
    	}
    }

	public interface OnHomeFragmentSelectedListener {
		public void OnHomeFragmentMakeABooking();
		public void OnHomeFragmentTripTracker();
	}

	/**
	 * Public so the host can re-check trip state; it needs init to have run, since it uses
	 * mySQLiteHelper and btnTripTracker.
	 */
	public void RefreshForm() {
		if(mySQLiteHelper.existTripInfoTracker()) {
			btnTripTracker.setVisibility(View.VISIBLE);
		} else {
			btnTripTracker.setVisibility(View.GONE);
		}
	}

    private Location GetMyLocationFormParent() {
		Location loc = null;
		if(context instanceof MainActivity) {
			loc = ((MainActivity)context).GetMyLocation();
		}
		return loc;
	}
	
	private void zoomLastLocation() {
		Log.v(TAG, "ZoomLastLocation");
		try {
			if(mMyMapFragment != null) {
				GoogleMap mMap = mMyMapFragment.getMap();
				if(mMap != null) {
					Location location = GetMyLocationFormParent();
					if(location != null) {
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), Common.LEVEL_ZOOM));
					} 
				}
			}
		} catch(Exception ex) {
			Log.v(TAG+ " ZoomLastLocation", ex.toString());
		}
	}
	
	/**
	 * Finds the map fragment through the container rather than the field, clears its callback, and
	 * removes it with commitAllowingStateLoss, so the removal does not throw after the activity's
	 * state is saved. Nulling mMyMapFragment makes the next setUpMapCallBack build a fresh map
	 * fragment.
	 */
	public void removeMap() {
		try {
			MyMapFragment fragment = (MyMapFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.holder_map_home);
			if(fragment != null) {
				fragment.removeSupportMapCallback();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(fragment);
				ft.commitAllowingStateLoss();
			}
			mMyMapFragment = null;
		} catch(Exception ex) {
			Log.v(TAG+ " RemoveMap", ex.toString());
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling the running request here means a cancelled AsyncTask skips its result
		// callback, so no markers are drawn after the view is gone.
		removeMap();
		cancelGetDriveLocation();
	}
}
