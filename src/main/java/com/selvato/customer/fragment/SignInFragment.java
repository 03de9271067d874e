/*
 * A sign-in screen that checks the user name and password, runs SignInTask in the background and
 * reports the outcome to the host activity through OnSignInSelectedListener. onAttach sets the
 * listener only when the activity implements it, and onDetach clears it, so every callback is
 * null-checked. A successful login is reported either as complete or as a card requirement. An
 * "Account inactive" failure leads to an alert and then a verification dialog. The sign-up link
 * starts SignUpActivity and tells the host that sign-in is finished.
 */
package com.selvato.customer.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.SignUpActivity;
import com.selvato.customer.asynctask.SignInTask;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.dialog.VerifyDialog;
import com.selvato.customer.utility.Util;

public class SignInFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Callbacks the host activity implements to react to sign-in outcomes.
	 */
	public interface OnSignInSelectedListener 
	{
		public void onSignInComlete();
		public void onSignInFinished();
		public void onSignInRequirementCard(String msg);
	}
	
	protected final String TAG = this.getClass().getSimpleName();
	
	private Activity context = null;
	private OnSignInSelectedListener listener = null;
	
	private Button 		btnSignIn 	= null;
	
	private EditText	txtUser 	= null;
	private EditText	txtPass 	= null;
	
	private TextView	lblSignUp	= null;
	private TextView	lblReset	= null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.fragment_signin_layout, container, false);
		context = getActivity();
		init(view);
		return view;
	}
	
	private void init(View view)
	{
		btnSignIn 	= (Button) view.findViewById(R.id.btnSignIn);
		
		txtUser 	= (EditText) view.findViewById(R.id.txtSignInUser);
		txtPass 	= (EditText) view.findViewById(R.id.txtSignInPass);
		
		final TextView	lblAccount = (TextView) view.findViewById(R.id.lblSignUpNeedAccount);
		// The need_a_account string is used as a format pattern and filled with the app name.
		lblAccount.setText(String.format(context.getResources().getString(R.string.need_a_account), context.getResources().getString(R.string.app_name)));
		
		lblSignUp	= (TextView) view.findViewById(R.id.lblSignUp);
		lblReset	= (TextView) view.findViewById(R.id.lblSignInReset);
		
		btnSignIn.setOnClickListener(this);
		lblSignUp.setOnClickListener(this);
		lblReset.setOnClickListener(this);
		
		Util.setLayoutFont(context, true, lblSignUp);
		Util.setLayoutFont(context, false, lblAccount, lblReset);
		Util.setLayoutFont(context,  false, new EditText[]{
				txtUser, txtPass
		});
		
		Util.setLayoutFont(context, false, new Button[]{btnSignIn});
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		// A host that does not implement the interface leaves listener null; results are then
		// shown only as toasts or alerts.
		if(activity instanceof OnSignInSelectedListener)
			listener = (OnSignInSelectedListener) activity;
	}
	
	@Override
	public void onDetach() 
	{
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
	}
	
	@Override
	public void onClick(View view) 
	{
		if(view == btnSignIn)
			postLogin();
		else if(view == lblReset)
		{
			
		}
		else if(view == lblSignUp)
			OpenSignUp();
	}
	
	private void OpenSignUp()
	{
		context.startActivity(new Intent(context, SignUpActivity.class));
		
		// Reported after SignUpActivity is started, so the host can end the sign-in flow.
		if(listener != null)
			listener.onSignInFinished();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void postLogin()
	{
		final String user = txtUser.getText().toString();
		final String pass = txtPass.getText().toString();
		
		final boolean flag = ValidInputs(user, pass);
		
		if(flag)
		{
			final SignInTask signInTask = new SignInTask(context, user, pass)
			{
				@Override
				public void OnResult(Boolean result, String message) 
				{
					if(result)
					{
						// An empty success message is replaced with MSG_LOGIN_SUCCESSFUL, so the
						// toast below always has text.
						if(message.isEmpty()) message = context.getResources().getString(R.string.MSG_LOGIN_SUCCESSFUL);
						
						// A card requirement is detected by comparing the server message with the
						// resource string; in that case no toast is shown and the host receives
						// the message.
						if(message.equals(context.getResources().getString(R.string.MSG_CARD_CREDIT_REQUIREMENTS)))
						{
							if(listener != null)
								listener.onSignInRequirementCard(message);
						}
						else
						{
							Util.JToast(context, message);
							if(listener != null)
								listener.onSignInComlete();
						}
					}
					else
					{
						if(!message.isEmpty())
						{
							// Only the exact text "Account inactive" starts the verification flow;
							// any other non-empty failure is shown as an alert, and an empty one
							// shows nothing.
							if(message.equals("Account inactive"))
								displayMsgVerify(message);
							else Util.JAlert(context, message);
						}
					}
				}
			};
			
			if(Util.isApiForAsynTask())
				signInTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			else signInTask.execute();
		}
	}
	
	/**
	 * The user name only has to be non-empty, while the password needs at least 4 characters;
	 * "abc" fails.
	 */
	private boolean ValidInputs(String user, String pass)
	{
		boolean flag = true;
		
		if(!user.isEmpty())
			Util.setInputViewValid(txtUser);
		else
		{
			flag = false;
			Util.setInputViewError(txtUser);
		}
		
		if(!pass.isEmpty())
		{
			if(pass.length() < 4)
			{
				flag = false;
				Util.setInputViewError(txtPass);
			}
			else Util.setInputViewValid(txtPass);
		}
		else
		{
			flag = false;
			Util.setInputViewError(txtPass);
		}
		
		return flag;
	}
	
	private void displayMsgVerify(String message)
	{
		JAlertDialog dialog = new JAlertDialog(context, message, JAlertDialog.TYPE_JALERT.CLOSE) 
		{
			@Override
			public void OnJOkClick(JAlertDialog jAlertDialog) 
			{
				
			}
			
			@Override
			public void OnJCloseClick(JAlertDialog jAlertDialog) 
			{
				// The alert is dismissed before the verification dialog opens, so the two are
				// never shown together.
				jAlertDialog.dismiss();
				
				dialogVerify();
			}
			
			@Override
			public void OnJCancelClick(JAlertDialog jAlertDialog) 
			{
				
			}
		};
		
		dialog.setJCancelable(false);
		dialog.show();
	}
	
	private void dialogVerify()
	{
		VerifyDialog dialog = new VerifyDialog(context)
		{
			@Override
			public void OnVerifyResult(VerifyDialog dialog, String message) 
			{
				// The verification dialog closes on every result; a toast appears only for a
				// non-empty message.
				dialog.dismiss();
				
				if(!message.isEmpty())
					Util.JToast(context, message);
			}
		};
		
		dialog.show();
	}
}
