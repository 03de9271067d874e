/*
 * Abstract dialog where the user types a verification code and submits it. Submit checks that the
 * code is non-empty and marks the field valid or in error, then runs VerifyCodeTask with it.
 * Success hands the task's result string and this dialog to OnVerifyResult, while a failure with a
 * non-empty message shows that message as an alert. The dialog never dismisses itself, so closing
 * it after success is left to the subclass.
 */
package com.selvato.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.asynctask.VerifyCodeTask;
import com.selvato.customer.utility.Util;

public abstract class VerifyDialog extends Dialog implements View.OnClickListener {
	/**
	 * Takes the runtime class name, so it names the subclass, and for an anonymous subclass
	 * getSimpleName gives an empty string.
	 */
	protected final String TAG=getClass().getSimpleName();
	private Activity context;
	private EditText txtVerifyCode;
	private Button btnSubmit;
	public VerifyDialog(Activity context) {
		super(context);
		this.context=context;
		doLayout();
		init();
	}

	private void doLayout() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.verify_dialog_layout);		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params=this.getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
		this.setCancelable(true);
	}
	public void setJCancelable(boolean b){
		this.setCancelable(b);
	}
	private void init(){
		TextView lblTitle=(TextView)this.findViewById(R.id.lblVerifyTitle);
		txtVerifyCode=(EditText)this.findViewById(R.id.txtVerifyCode);		
		btnSubmit=(Button)this.findViewById(R.id.btnVerifyClose);
		btnSubmit.setOnClickListener(this);		
		Util.setLayoutFont(context, false, lblTitle);
		Util.setLayoutFont(context, false, new Button[]{btnSubmit});
	}
	/**
	 * Returns false for "" only; the input is not trimmed, so " " counts as a code.
	 */
	private boolean validInput(final String code){
		boolean isFlag=true;		
		if (!code.isEmpty())
			Util.setInputViewValid(txtVerifyCode);
		else {
			isFlag=false;
			Util.setInputViewError(txtVerifyCode);
		}
		return isFlag;
	}	
	private void doVerifyCode(final String code){
		try {
			final VerifyCodeTask verifyCodeTask=new VerifyCodeTask(context,code) {
				@Override
				public void OnResult(Boolean isResult, String result) {
					// A failure with an empty result shows nothing and leaves the field as it is.
					if(isResult){
						VerifyDialog.this.OnVerifyResult(VerifyDialog.this,result);
					}else if(!result.isEmpty()){
						Util.JAlert(VerifyDialog.this.context, result);//show error message
					}	
				}
			};
			// Each submit starts a new task, so repeated taps queue several requests, which the
			// serial executor runs one after another.
			if (Util.isApiForAsynTask()) {
				verifyCodeTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			} else {
				verifyCodeTask.execute();
			}	
		} catch (Exception e) {
			Log.v(TAG+" doVerifyCode",e.toString());
		}
	}

	@Override
	public void onClick(View v) {		
		if(v==btnSubmit){
			final String code=txtVerifyCode.getText().toString();
			if(this.validInput(code))
				this.doVerifyCode(code);
		}

	}
	public abstract void OnVerifyResult(VerifyDialog d,String result);

}
