/*
 * Shows a list of small trip records in a full-width dialog titled "Trips", with a back button
 * that simply closes it. onCreate builds the window and then init binds a TripSmallTrackerAdapter
 * over the list given to the constructor; tapping a row looks up the same list by position and
 * passes that trip and this dialog to the subclass. The list is shared by the adapter and the
 * click handler, so its order must not change while the dialog is shown.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.adapter.TripSmallTrackerAdapter;
import com.selvato.customer.obj.TripInfoSmall;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public abstract class DialogTripTracker extends Dialog implements OnItemClickListener
{	
	protected final String TAG 					= this.getClass().getSimpleName();
	//internal
	private Activity context;
	
	/**
	 * The same list backs the adapter rows and the click lookup, so a row position maps straight
	 * to an index here.
	 */
	private ArrayList<TripInfoSmall> array 			= null;
	

	//////////////////////////////////////////////////////////////////////////////// CONSTRUCTION
	public DialogTripTracker(Activity context,ArrayList<TripInfoSmall> arrayList)
	{
		super(context);
		this.context = context;
		this.array = arrayList;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setLayout();
		this.init();
	}
	
	private void setLayout()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_list_trip_tracker_layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
	   	params.width = FrameLayout.LayoutParams.MATCH_PARENT;
	   	params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
	   	getWindow().setAttributes(params); 
	}
	private void init()
	{
		
    	// Back closes the dialog without calling the selection callback.
    	Button btnBack = (Button)findViewById(R.id.btnAlertBack);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		TextView lblTitile = (TextView)findViewById(R.id.txtAlertTitle);
		lblTitile.setText("Trips");
		Util.setLayoutFont(context, true,lblTitile);		
		
		ListView lvDialog = (ListView)findViewById(R.id.lvDialog);
		lvDialog.setOnItemClickListener(this);
		
		TripSmallTrackerAdapter adapter = new TripSmallTrackerAdapter(this.context,this.array);
		lvDialog.setAdapter(adapter);
		
	}

	///////////////////////////////////////////////////////////////////////////////////////////// EVENT
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	
		// With a null list no callback runs; after a selection the dialog stays open, so the
		// subclass uses the passed dialog to close it.
		if(this.array != null)
		{
			TripInfoSmall trip = this.array.get(position);			

			onTripSmallTrackerItemSelect(this,trip);
		}
		
	}
	
	
	public abstract void onTripSmallTrackerItemSelect(DialogTripTracker dialog,TripInfoSmall item);
}
