/*
 * Asks the user for one line of text in a dialog with a title, an input field and an OK button.
 * The constructor builds the layout and looks up the views at once, so the setters for title, hint
 * and button label can be called right after construction, before show. OK passes the text to the
 * subclass's OnResult only when it is not empty; otherwise the field is marked as an error and
 * nothing is reported.
 */
package com.selvato.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.utility.Util;

public abstract class EnterMessageDialog  extends Dialog implements OnClickListener
{
	protected final String TAG 		= this.getClass().getSimpleName();	
	//internal	
	private Activity context;
	
	private TextView lblTitle;
	private EditText txtValue;
	private Button btnOk;
	
	public EnterMessageDialog(Activity context)
	{
		super(context);
		this.context = context;
		
		// doLayout must come first: init finds views inside the content view it sets, and the
		// setters rely on the fields init fills.
		this.doLayout();	
		this.init();
	}	
	private void doLayout()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.dialog_enter_value_layout);	
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
		WindowManager.LayoutParams params = getWindow().getAttributes();
	   	params.width 		= FrameLayout.LayoutParams.MATCH_PARENT;
	   	params.height 		= FrameLayout.LayoutParams.WRAP_CONTENT;
	   	getWindow().setAttributes(params); 
	   	setCancelable(true);
	}
	public void setJCancelable(boolean flag)
	{
		setCancelable(flag);
	}
	/**
	 * An empty string keeps the layout's default text; a null argument throws when isEmpty is
	 * called.
	 */
	public void setJHintText(String txt)
	{
		if(!txt.isEmpty())
		{
			txtValue.setHint(txt);
		}
	}
	public void setJTitle(String txt)
	{
		if(!txt.isEmpty())
		{
			lblTitle.setText(txt);
		}
	}
	public void setJLableOK(String txt)
	{
		if(!txt.isEmpty())
		{
			btnOk.setText(txt);
		}
	}
	private void init()
	{		
		lblTitle 		= (TextView)findViewById(R.id.lblEnterTitle);		
		txtValue 		= (EditText)findViewById(R.id.txtEnterValue);		
		btnOk 			= (Button)findViewById(R.id.btnEnterOk);	
		
		btnOk.setOnClickListener(this);	
		
		Util.setLayoutFont(context, false,lblTitle);	
		Util.setLayoutFont(context, false,new EditText[]{txtValue});
		Util.setLayoutFont(context, false,new Button[]{btnOk});
	}	
	/**
	 * Marks the field valid or in error as a side effect, so a corrected entry loses its error
	 * style on the next OK.
	 */
	private boolean validInput(String code)
	{
		boolean flag = true;	
		if(!code.isEmpty())
		{
			Util.setInputViewValid(txtValue);
		}
		else
		{
			flag = false;
			Util.setInputViewError(txtValue);
		}	
		return flag;
	}
	@Override
	public void onClick(View view) 
	{
		if(view == btnOk)
		{
			String code = txtValue.getText().toString();
			// The dialog is not dismissed here either way; the subclass closes it through the
			// passed reference.
			if(validInput(code))
			{
				OnResult(this,code);
			}			
		}
	}
	public abstract void OnResult(EnterMessageDialog dialog,String value);
	
}
