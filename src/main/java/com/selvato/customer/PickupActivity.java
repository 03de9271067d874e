/*
 * Lets the user choose a pickup or destination place in a CurrentLocationFragment, then either
 * returns it to the caller or starts a booking. Whether the launching intent carries "is_pickup"
 * decides the mode: with it, the place goes back as a result under a pickup or destination code;
 * without it, BookingActivity starts with the place. The header button is the only exit shown,
 * committing the fragment's current place when there is one and otherwise just finishing.
 */
package com.selvato.customer;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selvato.customer.fragment.CurrentLocationFragment;
import com.selvato.customer.gps.GPSTracker;
import com.selvato.customer.obj.Place;
import com.selvato.customer.utility.Common;

public class PickupActivity extends FragmentActivity implements View.OnClickListener {
	
	protected final String TAG = getClass().getSimpleName();
	private Button btnBack;
	private GPSTracker gpsTracker = null;
	/**
	 * Chooses the result code and header text; it only has an effect when blnResult is true.
	 */
	private boolean blnIsPickup = false;
	/**
	 * True only when the caller passed "is_pickup", which switches the activity from starting a
	 * booking to returning a result.
	 */
	private boolean blnResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_layout);
		this.init();
		// Must follow init because CallerIntent may rewrite the text of btnBack, which init looks
		// up.
		this.CallerIntent(this.getIntent());
		this.onCreateFragment();
	}
	
	private void init(){
		gpsTracker = new GPSTracker(this);
		btnBack = (Button) findViewById(R.id.btnCancelForm);
		btnBack.setText(this.getResources().getString(R.string.pickup_location));
		btnBack.setOnClickListener(this);
	}
	
	private void CallerIntent(Intent intent)
	{
		if(intent.getExtras() != null && intent.hasExtra("is_pickup"))
		{
			blnIsPickup = intent.getBooleanExtra("is_pickup", false);
			blnResult = true;
			if(!blnIsPickup)
			{
				btnBack.setText(this.getResources().getString(R.string.destination_location));
			}
			Log.v(TAG, "CallerIntent blnIsPickup:"+blnIsPickup+";blnResult:"+blnResult);
		}
		else
		{
			Log.v(TAG, "CallerIntent is NULL");
		}
	}
	
	private void onCreateFragment() {
		Bundle bundle = new Bundle();
		// The pickup search texts are used in both modes; only the header changes for destination.
		bundle.putString("hint_search", this.getResources().getString(R.string.enter_pickup_address));
		bundle.putString("text_search", this.getResources().getString(R.string.find_pickup_address));
	    CurrentLocationFragment fragment = new CurrentLocationFragment();
	    fragment.setArguments(bundle);
	    FragmentTransaction t = this.getSupportFragmentManager()
	        .beginTransaction();
	    t.replace(R.id.frameFragment, fragment);
	    t.commit();
	 }
	
	@Override
	public void onClick(View v) {
		if(v == btnBack)
		{
			Place place = this.getPlacePick();
			if(place != null)
			{
				SetResultPickup(place);
			}
			else
			{
				this.finish();
			}
		}
	}
	
	public Location GetMyLocation() {
		Location location = gpsTracker.getLocation();
		return location;
	}
	
	/**
	 * A null place does nothing and the activity stays open. In result mode the launching intent
	 * is reused with "place_pick" added, so with is_pickup false the caller gets
	 * RESULT_CODE_DESTINATION; in booking mode BookingActivity receives the same extra. Either way
	 * the activity finishes.
	 */
	public void SetResultPickup(Place place){
		if(place!=null){
			if(blnResult)
			{
				Intent intent = this.getIntent();
				intent.putExtra("place_pick", place);
				int codeResult = Common.RESULT_CODE_DESTINATION;
				if(blnIsPickup)
					codeResult = Common.RESULT_CODE_PICKUP;
				this.setResult(codeResult, intent);
			}
			else
			{
				Intent newform = new Intent(this, BookingActivity.class);
				newform.putExtra("place_pick", place);
				this.startActivity(newform);
			}
			finish();
		}
	}	
	
	/**
	 * Returns null when the frame holds no fragment or the fragment has no place chosen yet.
	 */
	private Place getPlacePick() {
		Place place = null;
		CurrentLocationFragment searchContactsFragment = (CurrentLocationFragment)
			      this.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
			  if (searchContactsFragment != null) {
				  place = searchContactsFragment.GetPlacePickup();
			  }
		
		return place;
	}
	
	private void removeMapBeforeDestroy() {
		
		CurrentLocationFragment fragment = (CurrentLocationFragment)
		      this.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
		if (fragment != null) {
			fragment.removeMap();
		}
		else
		{
			Log.v(this.TAG + " removeMapBeforeDestroy", "CurrentLocationFragment NULL");
		}	
	}
	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		// Runs before super so the fragment can release its map while the activity is still alive.
		removeMapBeforeDestroy();
		super.onDestroy();
	}

}
