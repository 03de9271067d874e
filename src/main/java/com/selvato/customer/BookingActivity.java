/*
 * Hosts a BookingFragment in the shared form layout and serves as its listener: it opens
 * PickupActivity to choose a pickup or destination, hands the chosen Place back to the fragment,
 * and on a completed booking broadcasts "home.new.book" to MainActivity.INTENT_FILTER_INFO before
 * closing. A Place passed in the "place_pick" extra becomes the fragment's starting pickup
 * argument. Results from PickupActivity are told apart by result code, not request code, and both
 * kinds carry the place under the same "place_pick" key.
 */
package com.selvato.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selvato.customer.fragment.BookingFragment;
import com.selvato.customer.obj.Place;
import com.selvato.customer.utility.Common;

public class BookingActivity extends FragmentActivity implements View.OnClickListener, BookingFragment.OnBookingSelectedListener {

	protected final String TAG = this.getClass().getSimpleName();
	
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_layout);
		
		init();
		
		// A recreated screen keeps the fragment that the fragment manager restores.
		if (savedInstanceState == null)
			onCreateFragment(getIntent());
	}
	
	private void init(){
		btnBack = (Button)findViewById(R.id.btnCancelForm);
		// The form's shared button is titled with the booking text and only closes this screen.
		btnBack.setText(getResources().getString(R.string.booking));
		btnBack.setOnClickListener(this);
	}
	
	private void onCreateFragment(Intent pIntent){
		
			// Stays null when the extra is missing, so the fragment then receives a null
			// "place_pick" argument.
			Place objPlace_Pick = null;
			
			
			if(pIntent.hasExtra("place_pick")){
				objPlace_Pick = pIntent.getParcelableExtra("place_pick");
			}
		
			Bundle _args = new Bundle();
			_args.putParcelable("place_pick", objPlace_Pick);
		
			BookingFragment _fmNewFrag = new BookingFragment();
			_fmNewFrag.setArguments(_args);
			
			//Add Fragment to Fragment Manager
			FragmentManager _fmManager = getSupportFragmentManager();
			FragmentTransaction _fragmentTransaction = _fmManager.beginTransaction();
			// replace swaps out any fragment already in the frame.
			_fragmentTransaction.replace(R.id.frameFragment, _fmNewFrag);
			_fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onBookinginComlete() {
		Intent _intent = new Intent(MainActivity.INTENT_FILTER_INFO);			
		_intent.putExtra("keys", "home.new.book");
		sendBroadcast(_intent);
		
		finish();
	}

	@Override
	public void onBookingPick() {
		Intent _intent = new Intent(this, PickupActivity.class);
		// Pickup and destination differ only in this flag and the request code; the reply is
		// matched in onActivityResult by its result code.
		_intent.putExtra("is_pickup", true);
        startActivityForResult(_intent, Common.REQUEST_CODE_PICKUP);
	}

	@Override
	public void onBookingDestination() {
		Intent _intent = new Intent(this, PickupActivity.class);
		_intent.putExtra("is_pickup", false);
        startActivityForResult(_intent, Common.REQUEST_CODE_DESTINATION);
	}

	private void setPickupPlace(Place pPlace){
		if(pPlace != null){
			// The fragment is looked up in the frame at each call rather than kept in a field, so
			// the one currently attached is used, including one restored after recreation.
			BookingFragment _fBooking = (BookingFragment)getSupportFragmentManager()
					.findFragmentById(R.id.frameFragment);
			
			if(_fBooking != null){
				_fBooking.SetPickPlace(pPlace);
			}
		}
	}
	
	private void setDestinationPlace(Place pPlace){
		if(pPlace != null){
			BookingFragment _fBooking = (BookingFragment)getSupportFragmentManager()
					.findFragmentById(R.id.frameFragment);
			
			if(_fBooking != null){
				_fBooking.SetDestinationPlace(pPlace);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent pIntent){
		super.onActivityResult(requestCode, resultCode, pIntent);
		
		Log.v(TAG, "requestCode:" + requestCode);
		Log.v(TAG, "resultCode:" + resultCode);
		
		// Any result code other than the two from Common, such as a cancelled pick, is ignored and
		// the fragment keeps its places.
		if(resultCode == Common.RESULT_CODE_PICKUP){
			if(pIntent.hasExtra("place_pick")){
				Place _objPlace = pIntent.getParcelableExtra("place_pick");					
				setPickupPlace(_objPlace);
			}
		}else if(resultCode == Common.RESULT_CODE_DESTINATION){
			if(pIntent.hasExtra("place_pick")){
				Place _objPlace = pIntent.getParcelableExtra("place_pick");					
				setDestinationPlace(_objPlace);
			}
		}
	}
}
