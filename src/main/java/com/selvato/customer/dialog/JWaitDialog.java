/*
 * Non-cancellable wait dialog that shows an optional message in a transparent, full-width window.
 */
package com.selvato.customer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvato.customer.R;

public class JWaitDialog extends Dialog {
	protected Context context;
	private TextView txtMessage;
	/**
	 * Leaves the message text as the layout defines it, and setJMessage can set it later.
	 */
	public JWaitDialog(Context context){
		super(context);
		this.context=context;
		doLayout();
		init();
	}
	public JWaitDialog(Context context,String message){
		super(context);
		this.context=context;
		doLayout();
		init();
		setJMessage(message);
	}
	/**
	 * The title feature is removed before setContentView, as Android requires.
	 */
	private void doLayout(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wait_dialog_layout);		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params=this.getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
		// The back key cannot close it, so the caller must call dismiss when the work ends.
		this.setCancelable(false);
	}
	private void init(){
		txtMessage=(TextView)this.findViewById(R.id.txtWaitDialogMsg);
	}
	public void setJMessage(String mess){
		txtMessage.setText(mess);
	}
}
