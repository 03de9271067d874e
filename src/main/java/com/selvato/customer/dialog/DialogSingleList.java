/*
 * Shows a title-less, full-width dialog holding one list fed by a caller-supplied adapter of any
 * item type. onCreate sets the window and layout, then binds the adapter and itself as click
 * listener; a tap passes only the row position to the subclass's onItemSelect.
 */
package com.selvato.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.selvato.customer.R;

public abstract class DialogSingleList<T> extends Dialog implements OnItemClickListener
{	
	protected final String TAG 					= this.getClass().getSimpleName();
	
	/**
	 * May be null, in which case the list is shown with no adapter and no rows.
	 */
	private ArrayAdapter<T> adapter 			= null;
	

	//////////////////////////////////////////////////////////////////////////////// CONSTRUCTION
	public DialogSingleList(Activity context,ArrayAdapter<T> adapter)
	{
		super(context);
		this.adapter = adapter;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setLayout();
		this.init();
	}
	
	/**
	 * The window feature must be requested before setContentView is called.
	 */
	private void setLayout()
	{
			
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_list_single);
		WindowManager.LayoutParams params = getWindow().getAttributes();
	   	params.width = FrameLayout.LayoutParams.MATCH_PARENT;
	   	params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
	   	getWindow().setAttributes(params); 
	}
	private void init()
	{
		
		ListView lvDialog = (ListView)findViewById(R.id.lvDialog);
		lvDialog.setOnItemClickListener(this);
		if(adapter != null)
		{
			lvDialog.setAdapter(this.adapter);
		}		
	}

	///////////////////////////////////////////////////////////////////////////////////////////// EVENT
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{			
		// Only the position is passed, so the subclass looks the item up in its own adapter; the
		// dialog does not dismiss itself.
		onItemSelect(this,position);
	}
	
	
	public abstract void onItemSelect(DialogSingleList<T> dialog,int index);
}
