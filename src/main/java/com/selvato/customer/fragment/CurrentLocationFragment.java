/*
 * Lets the user pick a pickup place, either from the map or from an autocomplete search. Map
 * events from the child JSupportMapFragment trigger reverse geocoding with ParserAddressTask. The
 * resulting Place is stored in btnPicMarker's tag and its address is shown in lblPickAddr. Tapping
 * the marker or the label sends that stored Place to the host PickupActivity. Choosing a search
 * suggestion resolves it with ParsePlaceDetailTask and sends the result directly, without touching
 * the marker tag.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvato.customer.PickupActivity;
import com.selvato.customer.R;
import com.selvato.customer.adapter.PlacesAutoCompleteAdapter;
import com.selvato.customer.asynctask.ParsePlaceDetailTask;
import com.selvato.customer.asynctask.ParserAddressTask;
import com.selvato.customer.obj.Place;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class CurrentLocationFragment extends Fragment implements
        View.OnClickListener,
        JSupportMapFragment.ISupportMapCallback {

    protected final String TAG = getClass().getSimpleName();

    private AutoCompleteTextView txtPickSearch;
    private TextView lblPickAddr;
    private ImageButton btnPicMarker;

    private Activity context = null;
    /**
     * Text shown in the address label while the map is being moved. The "text_search" argument
     * replaces it.
     */
    private String text_find = "...";

     /**
      * The latest reverse-geocoding task, kept so the next lookup can cancel it.
      */
     private ParserAddressTask parserAddressTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        View vi = inflater.inflate(R.layout.current_location, container, false);

         // Registers this fragment for touch and parse events from the map fragment, which lives
         // in this fragment's child fragment manager.
         setUpMapCallBack();
        init(vi);
        // Runs after init, because it sets the hint on txtPickSearch.
        CallerIntent(getArguments());

        return vi;
    }

    private void CallerIntent(Bundle args) {

        if (args != null){

            // "text_search" is read only when "hint_search" is present; without that key the "..."
            // placeholder stays.
            if (args.containsKey("hint_search")){
                final String hint = args.getString("hint_search");
                text_find = args.getString("text_search");
                txtPickSearch.setHint(hint);
            }
        }
    }

    private void setUpMapCallBack(){

        // The map fragment is declared in the inflated layout, so it can be looked up only after
        // inflation.
        JSupportMapFragment jMap = (JSupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_pickup);

        jMap.setSupportMapCallback(this);
    }

    private void init(View view) {

        btnPicMarker = (ImageButton) view.findViewById(R.id.btnPickMarker);
        txtPickSearch = (AutoCompleteTextView) view.findViewById(R.id.txtPickSearch);
        // The adapter receives the parent's location once, at creation; it is null when the host
        // is not PickupActivity.
        txtPickSearch.setAdapter(new PlacesAutoCompleteAdapter(context, GetMyLocationFormParent()));
        txtPickSearch.setOnItemClickListener(new MyEventTextAuto());

        lblPickAddr = (TextView) view.findViewById(R.id.lblPickAddr);

        btnPicMarker.setOnClickListener(this);
        lblPickAddr.setOnClickListener(this);

        Util.setLayoutFont(context, false, new AutoCompleteTextView[]{txtPickSearch});
        Util.setLayoutFont(context, false, lblPickAddr);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);

        ZoomLastLocation();
    }

    @Override
    public void onClick(View v) {

        if (v == btnPicMarker || v == lblPickAddr){

            setResultPickup();
        }
    }

    /**
     * Returns null when the host is not PickupActivity or when that activity reports no location.
     */
    private Location GetMyLocationFormParent(){

        Location location = null;

        if (context instanceof PickupActivity){

            PickupActivity fca = (PickupActivity) context;
            location = fca.GetMyLocation();
        }

        return location;
    }

    /**
     * Sends the place from the last successful reverse geocode; does nothing if none has
     * succeeded.
     */
    private void setResultPickup() {

        Place place = GetPlacePickup();
        if (place != null){

            if (context instanceof PickupActivity){

                PickupActivity fca = (PickupActivity) context;
                fca.SetResultPickup(place); // set result to pickup
            }
        }
    }

    /**
     * Overload used for an autocomplete result, which bypasses the marker tag.
     */
    private void setResultPickup(Place place) {

        if (place != null){

            if (context instanceof PickupActivity){

                PickupActivity fca = (PickupActivity) context;
                fca.SetResultPickup(place); // set result to pickup
            }
        }
    }

    public Place GetPlacePickup() {

        Place place = null;

        // The tag holds the Place from the last successful lookup, or null after a failed one.
        if (btnPicMarker.getTag() != null){
            place = (Place) btnPicMarker.getTag();
        }

        return place;
    }

    private void UpdateBeforeTouchMap() {

        // Shows the placeholder while the map moves, until a new address arrives.
        lblPickAddr.setText(text_find);
    }

    /**
     * Moves the camera to the parent's location at Common.LEVEL_ZOOM, then geocodes it. Nothing
     * happens if the map or the location is not available yet.
     */
    private void ZoomLastLocation(){

        try {
            JSupportMapFragment jMap = (JSupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map_pickup);

            if (jMap != null){

                GoogleMap mMap = jMap.getGoogleMap();
                if (mMap != null){

                    Location location = GetMyLocationFormParent();
                    if (location != null){

                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Common.LEVEL_ZOOM));
                        ParseLocation(latLng);
                    }
                }
            }
        } catch (Exception  ex){
            Log.v(TAG + " ZoomLastLocation", ex.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void ParseLocation(LatLng latLng) {

        try {

            // Asks the previous lookup to cancel before the field is replaced by a new one.
            if (parserAddressTask !=  null){
                parserAddressTask.cancel(true);
            }

            parserAddressTask = new ParserAddressTask(context, latLng) {

                @Override
                public void OnResult(Boolean result, String address, double lat, double lng) {

                    // On success the address is passed as both text arguments of Place. On failure
                    // the label resets and the tag is cleared, so marker taps then send nothing.
                    if (result){
                        lblPickAddr.setText(address);

                        Place place = new Place(address, address, lat, lng);

                        btnPicMarker.setTag(place);

                    } else {
                        lblPickAddr.setText("...");
                        btnPicMarker.setTag(null);
                    }
                }
            };

            if (Util.isApiForAsynTask()) {
                parserAddressTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
            else {
                parserAddressTask.execute();
            }

        } catch (Exception ex){
            Log.v(TAG + " ParseLocation", ex.toString());
        }
    }

    /**
     * Overload for map callbacks that give no coordinates; it geocodes the parent's current
     * location instead.
     */
    private void ParseLocation() {
        try {

                Location location = GetMyLocationFormParent();
                if (location != null){

                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                    ParseLocation(latLng);
                }
        } catch (Exception ex){
            Log.v(TAG + " ParseLocation", ex.toString());
        }
    }

    /**
     * The map fragment lives in this fragment's child fragment manager; it is removed explicitly.
     * commitAllowingStateLoss keeps this from throwing if the activity state was already saved.
     */
    public void removeMap(){

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.map_pickup);

        if (fragment != null){

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();

        } else {

            Log.v(TAG + " removeMap", "JSupportMapFragment NULL");
        }
    }

    /**
     * The child map is removed while this fragment's view still exists, before
     * super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        removeMap();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Map fragment callbacks are forwarded to the matching private methods.
     */
    @Override
    public void onUpdateBeforeTouchMap() { UpdateBeforeTouchMap(); }

    @Override
    public void onParseLocation() { ParseLocation();  }

    @Override
    public void onParseLocation(LatLng latLng) { ParseLocation(latLng); }

    /**
     * Handles a tap on a search suggestion. The item is read as a String key and resolved by
     * ParsePlaceDetailTask, whose Place goes straight to PickupActivity.
     */
    private class MyEventTextAuto implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            try {
                final String key = (String) parent.getItemAtPosition(position);
                doParseDetail(key);

            } catch (Exception e) {
                Log.v(TAG + " MyEventTextAuto", e.toString());
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void doParseDetail(String key) {

            try {

                ParsePlaceDetailTask detail = new ParsePlaceDetailTask(context, key) {

                    @Override
                    public void onResult(Place place) {

                        setResultPickup(place);
                    }
                };

                if (Util.isApiForAsynTask()) {
                    detail.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                else {
                    detail.execute();
                }

            } catch (Exception e) {
                Log.v(TAG + " doParseDetail", e.toString());
            }
        }
    }
}
