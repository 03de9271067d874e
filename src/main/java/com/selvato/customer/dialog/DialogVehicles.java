/*
 * Lets the user choose one of the customer's vehicles from a full-width list dialog. init loads
 * the vehicles through JsonCustomer each time the dialog is created and gives them, with the
 * currently chosen id, to VehsAdapter; tapping a row passes that vehicle to onVehItemSelect and
 * then closes the dialog.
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.adapter.VehsAdapter;
import com.selvato.customer.json.JsonCustomer;
import com.selvato.customer.obj.Vehicle;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public abstract class DialogVehicles extends Dialog implements OnItemClickListener
{	
	protected final String TAG 					= this.getClass().getSimpleName();
	//internal
	private Activity context;
	
	private ArrayList<Vehicle> arrayVehs 			= null;
	
	
	/**
	 * Id of the vehicle already chosen, given to the adapter; it does not change which rows are
	 * shown.
	 */
	private int vehIDSelect 					= 0;
	//////////////////////////////////////////////////////////////////////////////// CONSTRUCTION
	public DialogVehicles(Activity context,int vehIDSelect) 
	{
		super(context);
		this.context = context;
		this.vehIDSelect = vehIDSelect;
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
		setContentView(R.layout.dialog_vehicles_layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
	   	params.width = FrameLayout.LayoutParams.MATCH_PARENT;
	   	params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
	   	getWindow().setAttributes(params); 
	}
	private void init()
	{
		TextView lblTitile = (TextView)findViewById(R.id.txtDialogVehTitle);
		Util.setLayoutFont(context, true,lblTitile);	
		
		ListView lvVehs = (ListView)findViewById(R.id.lvDialogVehs);
		lvVehs.setOnItemClickListener(this);
		
		JsonCustomer jsonCustomer = new JsonCustomer(this.context);
		
		// The list is read fresh on each onCreate and is also used by onItemClick, so row
		// positions index into it.
		arrayVehs = jsonCustomer.GetListVehicle();
		
		
		VehsAdapter adapter = new VehsAdapter(this.context,this.arrayVehs,this.vehIDSelect);
		lvVehs.setAdapter(adapter);
	}

	///////////////////////////////////////////////////////////////////////////////////////////// EVENT
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	
		if(arrayVehs != null)
		{
			Vehicle veh = arrayVehs.get(position);			
			onVehItemSelect(veh);
			// Dismissed after the callback, so the callback runs while the dialog is still
			// showing.
			this.dismiss();
		}
		
	}
	
	
	public abstract void onVehItemSelect(Vehicle veh);
}
