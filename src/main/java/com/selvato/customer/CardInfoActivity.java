/*
 * Hosts CreditCardFragment in the shared form layout with the soft keyboard hidden when the screen
 * opens. Every exit, whether the cancel button, Back or the fragment reporting completion, starts
 * MainActivity and finishes this screen. Activity results are passed on to the fragment in the
 * frame so it can handle activities it started.
 */
package com.selvato.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selvato.customer.fragment.CreditCardFragment;
import com.selvato.customer.utility.Util;

public class CardInfoActivity extends FragmentActivity implements View.OnClickListener, CreditCardFragment.OnCreditCardSelectedListener {
	
	private final String TAG = CardInfoActivity.class.getSimpleName();
	private Button btnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_layout);
		
		// Keeps the keyboard from opening on arrival even if a field in the fragment takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		init();

		// Runs on every creation, so after recreation a new fragment replaces the one the fragment
		// manager restored.
		onCreateFragment();
		
	}
	
	private void init(){
		btnCancel = (Button)findViewById(R.id.btnCancelForm);
		btnCancel.setText(getResources().getString(R.string.credit_card_info));
		btnCancel.setOnClickListener(this);
		
		Util.setLayoutFont(this, false, btnCancel);
	}
	
	private void onCreateFragment(){
		try{
			
			CreditCardFragment cardFragment = new CreditCardFragment();
			
			//Add Fragment to Fragment Manager
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frameFragment, cardFragment);
			ft.commit();
			
		}catch(Exception e){
			Log.v(TAG+" onCreateFragment", e.toString());
		}
	}
	
	private void doFinish(){
		openHomeActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results reach the fragment only when the frame holds a CreditCardFragment; with an empty
		// frame they stop here.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameFragment);
		if(fragment != null && fragment instanceof CreditCardFragment){
			((CreditCardFragment)fragment).onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onBackPressed() {
		doFinish();
	}

	@Override
	public void onClick(View v) {
		if(v == btnCancel){
			doFinish();
		}
		
	}

	@Override
	public void onCreditCardComlete() {
		openHomeActivity();
	}
	
	/**
	 * Starts MainActivity with a plain intent and finishes this screen, so Back from the home
	 * screen does not return here.
	 */
	private void openHomeActivity(){
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

}
