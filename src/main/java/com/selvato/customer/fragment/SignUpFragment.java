/*
 * Runs the customer sign-up screen: it reads six input fields, checks them locally, and on success
 * sends them to the server through SignUpTask. A successful sign-up shows a message naming the
 * entered email. Closing that message tells the host activity that sign-up is complete. The
 * sign-in label instead opens SignInActivity and tells the host that sign-up is finished. Both
 * calls to the host go through the optional OnSignUpSelectedListener, which is held only between
 * onAttach and onDetach.
 */
package com.selvato.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.SignInActivity;
import com.selvato.customer.asynctask.SignUpTask;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.utility.Util;

public class SignUpFragment extends Fragment implements View.OnClickListener
{
	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Set in onCreateView and used for fonts, dialogs, the sign-up task and starting activities,
	 * so it is null until the view has been created.
	 */
	private Activity context = null;
	/**
	 * Stays null when the host activity does not implement the interface, so every callback
	 * through it is null-checked first.
	 */
	private OnSignUpSelectedListener listener = null;

	private EditText txtUser = null;
	private EditText txtPass = null;
	private EditText txtEmail = null;
	private EditText txtFName = null;
	private EditText txtLName = null;
	private EditText txtTell = null;
	
	private Button btnSignUp = null;
	private TextView lblSignIn = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_signup_layout, container, false);
		// Assigned before init because init passes the activity to Util.setLayoutFont.
		this.context = this.getActivity();
		init(view);
		return view;
	}	
	private void init(View view)
	{
		this.btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
		this.txtEmail = (EditText) view.findViewById(R.id.txtSignUpEmal);
		this.txtUser = (EditText) view.findViewById(R.id.txtSignUpUser);
		this.txtPass = (EditText) view.findViewById(R.id.txtSignUpPass);
		this.txtFName = (EditText) view.findViewById(R.id.txtSignUpFName);
		this.txtLName = (EditText) view.findViewById(R.id.txtSignUpLName);
		this.txtTell = (EditText) view.findViewById(R.id.txtSignUpTell);
		
		TextView lblExistAccount = (TextView) view.findViewById(R.id.lblExistAccount);
		this.lblSignIn = (TextView) view.findViewById(R.id.lblSignIn);
	
		// One listener serves both views; onClick tells them apart by comparing the clicked view
		// with the stored references.
		this.btnSignUp.setOnClickListener(this);
		this.lblSignIn.setOnClickListener(this);
		
		Util.setLayoutFont(this.context, false, lblExistAccount);
		Util.setLayoutFont(this.context, true, this.lblSignIn);
		Util.setLayoutFont(this.context, false, new EditText[]{this.txtEmail,this.txtUser,this.txtPass,this.txtFName,this.txtLName,this.txtTell});
		Util.setLayoutFont(this.context, false, new Button[]{this.btnSignUp});
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if(activity instanceof OnSignUpSelectedListener)
		{
			this.listener = (OnSignUpSelectedListener) activity;
		}
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
		// After detach the null checks skip host callbacks, for example when the sign-up task
		// finishes late.
		this.listener = null;
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v)
	{
		if (v == this.btnSignUp)
		{
			this.postLogin();
		} 
		else if(v == this.lblSignIn)
		{
			this.OpenSignIn();
		}
	}
	private void OpenSignIn()
	{
		// The sign-in screen is started first, and only then is the host notified.
		this.context.startActivity(new Intent(context, SignInActivity.class));
		if(listener != null)
		{
			this.listener.onSignUpFinished();
		}
	}
	private void postLogin()
	{
		String user = this.txtUser.getText().toString();
		String pass = this.txtPass.getText().toString();
        // Declared final because the anonymous OnResult captures it to build the success message.
        final String email = this.txtEmail.getText().toString();
        String fname = this.txtFName.getText().toString();
        String lname = this.txtLName.getText().toString();
        String tell = this.txtTell.getText().toString();
        
        // The task is built and run only when every field passes; otherwise the flagged fields are
        // left for the user to correct.
        if(this.ValidInputs(user, pass, email, fname, lname, tell))
        {
            SignUpTask loginTask = new SignUpTask(this.context, user, pass, email, fname, lname, tell)	
            {
				@Override
				public void OnResult(Boolean status, String message)
				{
					// On failure an alert appears only when the server message is non-empty; an
					// empty message shows nothing.
					if(status)
					{
						dialogBeforeVerify(email);
					}
					else
					{
						if(!message.isEmpty())
						{
							Util.JAlert(SignUpFragment.this.context, message);
						}
					}
				}
			};
			// executeOnExecutor exists only from API level 11, so the helper picks that path or
			// plain execute; SERIAL_EXECUTOR queues tasks one after another.
			if(Util.isApiForAsynTask())
			{
				loginTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
			else
			{
				loginTask.execute();
			}
        }
	}
	private void dialogBeforeVerify(String email)
	{
		String str = this.context.getResources().getString(R.string.MSG_REG_SUCCESSFUL);
		// The resource string is a format pattern and the email is its single argument.
		String msg = String.format(str, email);
		// A CLOSE-type dialog, so only OnJCloseClick does anything.
		JAlertDialog alertDialog = new JAlertDialog(this.context, msg, JAlertDialog.TYPE_JALERT.CLOSE)	
		{	
			@Override
			public void OnJOkClick(JAlertDialog jAlertDialog)
			{
			}
			@Override
			public void OnJCloseClick(JAlertDialog jAlertDialog)
			{
				jAlertDialog.dismiss();
				if(listener != null)
				{
					// Sent only after the user closes the success dialog, not when the server
					// replies.
					listener.onSignUpComlete();
				}
			}
			@Override
			public void OnJCancelClick(JAlertDialog jAlertDialog)
			{
			}
		};
		alertDialog.setJCancelable(false);
		alertDialog.show();
	}
	/**
	 * Checks all six fields with no early return, so every bad field is marked in one pass and
	 * every good field is reset to valid. All fields must be non-empty. The password needs at
	 * least four characters, and the email must pass Util.CheckValidEmail.
	 */
	private boolean ValidInputs(String user, String pass, String email, String fName, String lName,String tell)
	{
		boolean status = true;
		//--username
		if(!user.isEmpty())
		{
			Util.setInputViewValid(this.txtUser);
		}
		else
		{
			status = false;
			Util.setInputViewError(this.txtUser);
		}
		//--password
		if(!pass.isEmpty())
		{
			// For example, "abc" has length 3 and is flagged, while "abcd" is accepted.
			if(pass.length() < 4)
			{
				status = false;
				Util.setInputViewError(this.txtPass);
			}
			else
			{
				Util.setInputViewValid(this.txtPass);
			}
			
		}
		else
		{
			status = false;
			Util.setInputViewError(this.txtPass);
		}
		//--email
		if(!email.isEmpty())
		{
			if(!Util.CheckValidEmail(email))
			{
				status = false;
				Util.setInputViewError(this.txtEmail);
			}
			else
			{
				Util.setInputViewValid(this.txtEmail);
			}
		}
		else
		{
			status = false;
			Util.setInputViewError(this.txtEmail);
		}
		//-- fName
		if(fName.isEmpty())
		{
			status = false;
			Util.setInputViewError(txtFName);
		}
		else
		{
			Util.setInputViewValid(txtFName);
		}
		//-- lName
		if(lName.isEmpty())
		{
			status = false;
			Util.setInputViewError(txtLName);
		}
		else
		{
			Util.setInputViewValid(txtLName);
		}
		//-- tell
		if(tell.isEmpty())
		{
			status = false;
			Util.setInputViewError(txtTell);
		}
		else
		{
			Util.setInputViewValid(txtTell);
		}

		return status;
	}
	/**
	 * Host callbacks: onSignUpComlete fires after the success dialog is closed, and
	 * onSignUpFinished fires after the sign-in screen has been opened.
	 */
	public interface OnSignUpSelectedListener
	{
		public void onSignUpComlete();
		public void onSignUpFinished();
	}
	
}
