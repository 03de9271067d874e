/*
 * Hosts SignUpFragment in the form frame and reacts to its callbacks. Completion opens a
 * VerifyDialog over this activity, and "finished" closes it. The relabelled form button returns to
 * StartUpActivity and finishes this screen.
 */
package com.selvato.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.selvato.customer.dialog.VerifyDialog;
import com.selvato.customer.fragment.SignUpFragment;
import com.selvato.customer.utility.Util;

public class SignUpActivity extends FragmentActivity implements View.OnClickListener, SignUpFragment.OnSignUpSelectedListener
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
		// The shared form layout's cancel button is relabelled with the sign-up text and serves as
		// the back button.
		btnBack.setText(getResources().getString(R.string.sign_up));
		btnBack.setOnClickListener(this);		
	}
	
	private void onCreateFragment()
	{
		SignUpFragment fragment = new SignUpFragment();
		FragmentTransaction t =  getSupportFragmentManager().beginTransaction();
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
	public void onSignUpComlete() 
	{		
		// Completion does not finish the activity; it stays underneath the verification dialog.
		dialogVerify();
	}
	
	@Override
	public void onSignUpFinished() 
	{		
		finish();
	}
		
	private void dialogVerify()
	{
		VerifyDialog dialog = new VerifyDialog(this) {			
			@Override
			public void OnVerifyResult(VerifyDialog dialog, String message) 
			{
				// The dialog is dismissed first, then any non-empty message is toasted. The
				// activity stays open.
				dialog.dismiss();;
				if (!message.isEmpty())
				{
					Util.JToast(SignUpActivity.this, message);
				}
			}
		};
		dialog.show();
	}
}
