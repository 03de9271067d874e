/*
 * Hosts SignInFragment in the form frame and turns its callbacks into navigation. Completion opens
 * MainActivity, a card requirement shows a non-cancelable alert whose close button opens
 * CardInfoActivity, and "finished" just closes. The relabelled form button returns to
 * StartUpActivity. Every route finishes this activity, so back never returns to it.
 */
package com.selvato.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.fragment.SignInFragment;

public class SignInActivity extends FragmentActivity implements View.OnClickListener, SignInFragment.OnSignInSelectedListener
{
	protected final String TAG = getClass().getSimpleName(); 
	
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_layout);
		
		init();
		onCreateFragment();					
	}
	
	private void init()
	{
		btnBack = (Button)findViewById(R.id.btnCancelForm);	
		// The form layout's cancel button is relabelled with the sign-in text and serves as the
		// back button.
		btnBack.setText(getResources().getString(R.string.sign_in));
		btnBack.setOnClickListener(this);		
	}
	
	private void onCreateFragment()
	{
		SignInFragment fragment = new SignInFragment();
		FragmentTransaction t =  getSupportFragmentManager().beginTransaction();
		// replace swaps out any fragment already in the frame, so only one sign-in form is ever
		// shown.
		t.replace(R.id.frameFragment, fragment);
		t.commit();
	}
			
	@Override
	public void onClick(View v) 
	{	
		if(v == btnBack)
		{
			startActivity(new Intent(this, StartUpActivity.class));
			finish();
		}		
	}

	@Override
	public void onSignInRequirementCard(String message)
	{
		// Only the close button acts. The OK and cancel callbacks are empty, so the card screen is
		// the only way forward.
		JAlertDialog dialog = new JAlertDialog(this, message, JAlertDialog.TYPE_JALERT.CLOSE)
		{			
			@Override
			public void OnJOkClick(JAlertDialog jAlertDialog) {
			}			
			@Override
			public void OnJCloseClick(JAlertDialog jAlertDialog) 
			{
				jAlertDialog.dismiss();
				openCreditCardActivity();
			}
			
			@Override
			public void OnJCancelClick(JAlertDialog jAlertDialog) {
			}
		};
		
		// The dialog is made non-cancelable so it cannot be dismissed without reaching the card
		// screen.
		dialog.setJCancelable(false);
		dialog.show();		
	}

	@Override
	public void onSignInComlete() 
	{		
		openHomeActivity();		
	}
	
	@Override
	public void onSignInFinished()
	{
		finish();
	}

	private void openCreditCardActivity()
	{
		startActivity(new Intent(this, CardInfoActivity.class));
		finish();
	}
	
	private void openHomeActivity()
	{
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
