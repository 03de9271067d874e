package com.selvato.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvato.customer.utility.Util;

/**
 * First screen for a device with no stored profile: sign in or sign up.
 */
public class StartUpActivity extends Activity implements View.OnClickListener
{
	private Button btnSignIn, btnSignUp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_up_layout);
		btnSignIn = (Button)findViewById(R.id.btnStartSignIn);
		btnSignUp = (Button)findViewById(R.id.btnStartSignUp);
		btnSignIn.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		Util.setLayoutFont(this, false, new Button[]{btnSignIn, btnSignUp});
	}

	@Override
	public void onClick(View v)
	{
		// The sign-in and sign-up screens come back here with their back button.
		startActivity(new Intent(this, v == btnSignIn ? SignInActivity.class : SignUpActivity.class));
		finish();
	}
}
