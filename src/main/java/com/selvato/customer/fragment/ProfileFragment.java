/*
 * Shows the locally stored profile in editable fields and sends profile and password changes to
 * the server through background tasks. onCreateView binds the views and builds the privacy
 * adapter. onActivityCreated then fills the fields from JsonProfile, so the adapter already exists
 * when loadProfile selects the stored privacy. The privacy choice is carried as the integer tag on
 * txtPrivacy: initPrivacy, setPrivacySelected or the dialog set it, and the posting code reads it
 * back. The stored password is kept as the old-password field's tag and checked with
 * JsonProfile.checkPass before the password task starts. After either task succeeds, the local
 * profile copy is rewritten from the field values.
 */
package com.selvato.customer.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selvato.customer.R;
import com.selvato.customer.adapter.ProfilePrivacyAdapter;
import com.selvato.customer.asynctask.UpdatePasswordTask;
import com.selvato.customer.asynctask.UpdateProfileTask;
import com.selvato.customer.dialog.DialogSingleList;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.obj.ItemObj;
import com.selvato.customer.obj.ProfileLocal;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class ProfileFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Prefix for the log lines written by the catch blocks; getSimpleName is evaluated at runtime,
	 * so a subclass would log under its own name.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	
	private Button		btnProfileUpdate	= null;
	private Button		btnProfilePass	= null;
	
	private EditText 	txtEmail		= null;
	private EditText 	txtUser			= null;
	private EditText 	txtOdlPass		= null;
	private EditText 	txtNewPass		= null;
	private EditText 	txtConfirmPass	= null;
	private EditText 	txtFName		= null;
	private EditText 	txtLName		= null;
	private EditText 	txtTell			= null;
	private EditText 	txtPrivacy		= null;
	
	/**
	 * Host activity captured in onCreateView; every later font, JsonProfile, task and dialog call
	 * uses it.
	 */
	private Activity 	context			= null;
	/**
	 * Holds the four privacy options built by initPrivacy; setPrivacySelected and
	 * openDialogPrivacy both skip their work while it is null.
	 */
	private ProfilePrivacyAdapter privacyAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		context = getActivity();
		init(view);
		// Must follow init, because initPrivacy writes the default label and tag into txtPrivacy,
		// which init has just looked up.
		initPrivacy();
		return view;
	}
	
	private void init(View view)
	{
		btnProfileUpdate = (Button) view.findViewById(R.id.btnProfileUpdate);
		btnProfilePass = (Button) view.findViewById(R.id.btnProfilePass);
		
		txtEmail 		= (EditText) view.findViewById(R.id.txtProfileEmal);
		txtUser 		= (EditText) view.findViewById(R.id.txtProfileUser);
		txtOdlPass 		= (EditText) view.findViewById(R.id.txtProfileOldPass);
		txtNewPass 		= (EditText) view.findViewById(R.id.txtProfileNewPass);
		txtConfirmPass 	= (EditText) view.findViewById(R.id.txtProfileConfirmPass);
		txtFName 		= (EditText) view.findViewById(R.id.txtProfileFName);
		txtLName 		= (EditText) view.findViewById(R.id.txtProfileLName);
		txtTell 		= (EditText) view.findViewById(R.id.txtProfileTell);
		txtPrivacy 		= (EditText) view.findViewById(R.id.txtProfilePrivacy);
		
		btnProfileUpdate.setOnClickListener(this);
		btnProfilePass.setOnClickListener(this);
		
		// Taps on the privacy field reach onClick, which opens the option dialog rather than
		// relying on typed text.
		txtPrivacy.setOnClickListener(this);
		
		Util.setLayoutFont(context,  false, new EditText[]{
				txtEmail,txtUser,txtOdlPass,txtNewPass, 
				txtConfirmPass, txtFName, txtLName, txtTell,txtPrivacy
		});
		Util.setLayoutFont(context, true, new Button[]{
				btnProfileUpdate,
				btnProfilePass,
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views and privacy adapter exist; a stored privacy value
		// here replaces the default that initPrivacy set.
		loadProfile();
	}
	
	@Override
	public void onClick(View view) 
	{
		if(view == btnProfileUpdate)
			postProfile();
		else if(view == btnProfilePass)
			postUpdatePass();
		else if(view == txtPrivacy)
			openDialogPrivacy();
	}
	
	/**
	 * Load Profile.
	 */
	private void loadProfile()
	{
		final JsonProfile jsonProfile = new JsonProfile(context);
		final ProfileLocal profile = jsonProfile.GetProfile();
		
		// With no stored profile the fields stay empty and privacy keeps the NO_FNAME_LNAME
		// default.
		if(profile != null)
		{
			txtFName.setText(profile.getFName());
			txtLName.setText(profile.getLName());
			txtEmail.setText(profile.getEmail());
			txtUser.setText(profile.getUserName());
			txtTell.setText(profile.getPhoneNumber());
			// The stored password goes into the tag, not the text, so the field stays empty for
			// the user to type into; postUpdatePass compares the typed value against this tag.
			txtOdlPass.setTag(profile.getPassWord());
			final int privacy = profile.getPrivacy();
			setPrivacySelected(privacy);
		}
	}
	
	/**
	 * Init Privacy.
	 */
	private void initPrivacy()
	{
		// Each option pairs a Common.PROFILE_PRIVACY id with its label; these labels must match
		// the ones in setPrivacySelected, since both write the same field text.
		final ArrayList<ItemObj> arrPrivacy = new ArrayList<ItemObj>();
		
    	arrPrivacy.add(new ItemObj(Common.PROFILE_PRIVACY.ONLY_LNAME, "Show only Last Name"));
    	arrPrivacy.add(new ItemObj(Common.PROFILE_PRIVACY.ONLY_FNAME, "Show only First Name"));
    	arrPrivacy.add(new ItemObj(Common.PROFILE_PRIVACY.FNAME_LNAME, "Show First Name and Last Name"));
    	arrPrivacy.add(new ItemObj(Common.PROFILE_PRIVACY.NO_FNAME_LNAME, "No Show First Name or Last Name"));
    	
    	privacyAdapter = new ProfilePrivacyAdapter(context, arrPrivacy);
    	
    	// Default shown until loadProfile or the dialog selects another option.
    	txtPrivacy.setText("No Show First Name or Last Name");
    	txtPrivacy.setTag(Common.PROFILE_PRIVACY.NO_FNAME_LNAME);
	}
	
	/**
	 * Maps a privacy id to its label, marks it in the adapter and stores it in the field tag; for
	 * example FNAME_LNAME gives the text "Show First Name and Last Name" with tag FNAME_LNAME.
	 */
	private void setPrivacySelected(int privacy)
	{
		try
		{
			if(privacyAdapter != null)
			{
				String txt = "";
				int id = -1;
				
				if(privacy == Common.PROFILE_PRIVACY.ONLY_LNAME)
				{
					txt = "Show only Last Name";
					id = Common.PROFILE_PRIVACY.ONLY_LNAME;
				}
				else if(privacy == Common.PROFILE_PRIVACY.ONLY_FNAME)
				{
					txt = "Show only First Name";
					id = Common.PROFILE_PRIVACY.ONLY_FNAME;
				}
				else if(privacy == Common.PROFILE_PRIVACY.FNAME_LNAME)
				{
					txt = "Show First Name and Last Name";
					id = Common.PROFILE_PRIVACY.FNAME_LNAME;
				}
				else if(privacy == Common.PROFILE_PRIVACY.NO_FNAME_LNAME)
				{
					txt = "No Show First Name or Last Name";
					id = Common.PROFILE_PRIVACY.NO_FNAME_LNAME;
				}
				
				// An id matching none of the four constants leaves id at -1, so the field keeps
				// its previous label and tag.
				if(id != -1 && !txt.isEmpty())
				{
					privacyAdapter.setPrivacySelected(id);
					txtPrivacy.setText(txt);
					txtPrivacy.setTag(id);
				}
			}
		}
		catch (Exception e)
		{
			Log.v(TAG + " setPrivacySelected", e.toString());
		}
	}
	
	/**
	 * Open Privacy.
	 */
	private void openDialogPrivacy()
	{
		try
		{
			if(privacyAdapter != null)
			{
				DialogSingleList<ItemObj> dialog = new DialogSingleList<ItemObj>(context, privacyAdapter)
				{
					@Override
					public void onItemSelect(
							DialogSingleList<ItemObj> dialog, int position) 
					{
						// The tapped adapter item supplies both the label and the id, and
						// setIndexSelected keeps the adapter's selection in step with the field.
						final ItemObj item = privacyAdapter.getItem(position);
						
						if(item != null)
						{
							txtPrivacy.setText(item.getText());
							txtPrivacy.setTag(item.getId());
							privacyAdapter.setIndexSelected(position);
						}
						
						// The dialog closes even when no item exists at that position.
						dialog.dismiss();
					}
				};
				
				dialog.show();
			}
		}
		catch (Exception e)
		{
			Log.v(TAG + " openDialogPrivacy", e.toString());
		}
	}
	
	/**
	 * Update Profile
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void postProfile()
	{
		try
		{
			final String 	fname = txtFName.getText().toString();
			final String 	lname = txtLName.getText().toString();
			final String 	phone = txtTell.getText().toString();
			
			// Every field is checked even after one fails, so all empty fields are marked in a
			// single pass.
			boolean valid = ValidProfileInputs(fname, lname, phone);
			
			if(valid)
			{
				// The tag is an Object, so it is turned into text and parsed, with NO_FNAME_LNAME
				// passed as the fallback value.
				final int privacy = Util.parseInt(String.valueOf(txtPrivacy.getTag()), Common.PROFILE_PRIVACY.NO_FNAME_LNAME);
				
				UpdateProfileTask task = new UpdateProfileTask(context, fname, lname, phone, privacy) 
				{
					@Override
					public void OnResult(Boolean result, String message) 
					{
						// The local copy changes only after the server reports success; a success
						// message appears as a toast and a failure message as an alert.
						if(result)
						{
							updateEditProfileLocal();
							
							if(!message.isEmpty())
								Util.JToast(context, message);
						}
						else
						{
							if(!message.isEmpty())
								Util.JAlert(context, message);
						}
					}
				};
				
				// Uses executeOnExecutor with the serial executor when Util.isApiForAsynTask
				// allows it; the TargetApi annotation covers that newer call, and older platforms
				// fall back to execute.
				if(Util.isApiForAsynTask())
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				else task.execute();
			}
		}
		catch (Exception e)
		{
			Log.v(TAG + " postProfile", e.toString());
		}
	}
	
	/**
	 * Rereads the fields when the callback fires rather than reusing the values that were sent, so
	 * edits made while the task ran would also be stored.
	 */
	private void updateEditProfileLocal()
	{
		try
		{
			final String 	fname 	= txtFName.getText().toString();
			final String 	lname 	= txtLName.getText().toString();
			final String 	phone 	= txtTell.getText().toString();
			final int privacy 	= Util.parseInt(String.valueOf(txtPrivacy.getTag()),Common.PROFILE_PRIVACY.NO_FNAME_LNAME);
			final JsonProfile jsonProfile = new JsonProfile(context);
			jsonProfile.UpdateEditProfile(fname, lname, phone, privacy);
		}
		catch (Exception e)
		{
			Log.v(TAG + " updateEditProfileLocal", e.toString());
		}
	}
	
	/**
	 * Update Password.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void postUpdatePass()
	{
		final String oldPass 	= txtOdlPass.getText().toString();
		final String newPass 	= txtNewPass.getText().toString();
		final String confirmPass 	= txtConfirmPass.getText().toString();
		
		boolean valid = ValidPassInputs(oldPass, newPass, confirmPass);
		
		if(valid)
		{
			// If loadProfile found no profile, the tag is null and String.valueOf yields the text
			// "null".
			String old_pass = String.valueOf(txtOdlPass.getTag());
			
			if(JsonProfile.checkPass(oldPass, old_pass))
			{
				// Clears any earlier "old password incorrect" error once the check passes.
				txtOdlPass.setError(null);
				
				UpdatePasswordTask task = new UpdatePasswordTask(context, oldPass, newPass) 
				{
					@Override
					public void OnResult(Boolean result, String message) 
					{
						if(result)
						{
							updatePassLocal();
							
							if(!message.isEmpty())
								Util.JToast(context, message);
						}
						else 
						{
							if(!message.isEmpty())
								Util.JAlert(context, message);
						}
					}
				};
				
				if(Util.isApiForAsynTask())
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				else task.execute();
			}
			else
			{
				// Builds the error text as a red span over the whole resource message, so the
				// field error shows in red.
				final int ecolor = Color.RED;
				final String estring = context.getResources().getString(R.string.MSG_OLD_PASS_INCORRECT);
				final ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				final SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				txtOdlPass.setError(ssbuilder);
			}
		}
	}
	
	private void updatePassLocal()
	{
		try
		{
			final String newPass = txtNewPass.getText().toString();
			final JsonProfile jsonProfile = new JsonProfile(context);
			jsonProfile.UpdatePassProfile(newPass);
			// Reloads the stored password into the tag, so the next change is checked against the
			// new password.
			txtOdlPass.setTag(JsonProfile.getPass(context));
		}
		catch (Exception e)
		{
			Log.v(TAG + " updatePassLocal", e.toString());
		}
	}
	
	/**
	 * Each field only needs to be non-empty; nothing is trimmed, so a single space passes.
	 */
	private boolean ValidProfileInputs(String fName, String lName, String phone)
	{
		boolean flag = true;
		
		if(fName.isEmpty())
		{
			flag = false;
			Util.setInputViewError(txtFName);
		}
		else Util.setInputViewValid(txtFName);
		
		if(lName.isEmpty())
		{
			flag = false;
			Util.setInputViewError(txtLName);
		}
		else Util.setInputViewValid(txtLName);
		
		if(phone.isEmpty())
		{
			flag = false;
			Util.setInputViewError(txtTell);
		}
		else Util.setInputViewValid(txtTell);
		
		return flag;
	}
	
	/**
	 * Old and new passwords need at least 4 characters, and the confirmation must equal the new
	 * one exactly. For example, new "abcd" with confirm "abce" marks only the confirm field. The
	 * confirmation is compared even when the new password is too short.
	 */
	private boolean ValidPassInputs(String oldpass, String pass, String repass)
	{
		boolean flag = true;
		
		if(!oldpass.isEmpty())
		{
			if(oldpass.length() < 4)
			{
				flag = false;
				Util.setInputViewError(txtOdlPass);
			}
			else Util.setInputViewValid(txtOdlPass);
		}
		else 
		{
			flag = false;
			Util.setInputViewError(txtOdlPass);
		}
		
		if(!pass.isEmpty())
		{
			if(pass.length() <4)
			{
				flag = false;
				Util.setInputViewError(txtNewPass);
			}
			else Util.setInputViewValid(txtNewPass);
		}
		else
		{
			flag = false;
			Util.setInputViewError(txtNewPass);
		}
		
		if(!repass.isEmpty())
		{
			if(!pass.equals(repass))
			{
				flag = false;
				Util.setInputViewError(txtConfirmPass);
			}
			else Util.setInputViewValid(txtConfirmPass);
		}
		else
		{
			flag = false;
			Util.setInputViewError(txtConfirmPass);
		}
		
		return flag;
	}
}
