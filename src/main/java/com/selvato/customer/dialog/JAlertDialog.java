/*
 * Abstract alert dialog that shows a message under the title "Message", with either a Cancel/OK
 * button pair or a single Close button. The constructor builds the window, binds the views, then
 * sets the text and picks the button row, in that order, because the setters use the views that
 * init binds. Every button press goes through onClick to one of three abstract callbacks, each
 * given this dialog. Nothing here dismisses the dialog, so a subclass has to do it.
 */
package com.selvato.customer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.utility.Util;

public abstract class JAlertDialog extends Dialog implements View.OnClickListener {
	protected Context context;
	private TextView txtMessage,txtTitle;
	private Button btnOk,btnCancel,btnClose;
	private LinearLayout lnCancelOk,lnClose;
	
	public static enum TYPE_JALERT {
		CANCEL_OK, CLOSE
	}
	
	public JAlertDialog(Context context,String message,TYPE_JALERT type){
		super(context);
		this.context=context;
		doLayout();
		init();
		setJMessage(message);		
		setJTitle("Message");
		setType(type);
	}
	/**
	 * requestWindowFeature has to come before setContentView, which Android enforces. The
	 * transparent background lets the layout draw its own frame at full width and content height.
	 */
	private void doLayout(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.alert_dialog_layout);		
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
	/**
	 * Must run after doLayout, because findViewById searches the content view set there.
	 */
	private void init(){
		lnCancelOk=(LinearLayout)this.findViewById(R.id.lnAlertCancelOk);
		lnClose=(LinearLayout)this.findViewById(R.id.lnAlertClose);
		txtMessage=(TextView)this.findViewById(R.id.txtAlertMessage);
		txtTitle=(TextView)this.findViewById(R.id.txtAlertTitle);
		btnCancel=(Button)this.findViewById(R.id.btnAlertCancel);
		btnOk=(Button)this.findViewById(R.id.btnAlertOk);
		btnClose=(Button)this.findViewById(R.id.btnAlertClose);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		Util.setLayoutFont(context, false, txtMessage,txtTitle);
		Util.setLayoutFont(context, false, new Button[]{btnCancel,btnOk,btnClose});
	}
	public void setJMessage(String mess){
		txtMessage.setText(mess);
	}
	public void setJTitle(String title){
		txtTitle.setText(title);
	}
	/**
	 * type must be non-null. CANCEL_OK shows the two-button row and hides Close, and CLOSE does
	 * the reverse.
	 */
	private void setType(TYPE_JALERT type){
		if(type.equals(TYPE_JALERT.CANCEL_OK)){
			lnCancelOk.setVisibility(View.VISIBLE);
			lnClose.setVisibility(View.GONE);
		}
		else if(type.equals(TYPE_JALERT.CLOSE)){
			lnCancelOk.setVisibility(View.GONE);
			lnClose.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		if(v==btnCancel)
			OnJCancelClick(this);
		else if(v==btnOk)
			OnJOkClick(this);
		else if(v==btnClose)
			OnJCloseClick(this);

	}
	public abstract void OnJOkClick(JAlertDialog jdialog);
	public abstract void OnJCancelClick(JAlertDialog jdialog);
	public abstract void OnJCloseClick(JAlertDialog jdialog);
}
