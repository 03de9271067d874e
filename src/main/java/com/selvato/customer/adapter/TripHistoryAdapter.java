/*
 * Lists past trips, each row showing the reference number, status text and color, pickup and
 * drop-off addresses, pickup time, and a menu button. Pressing the button reports the row's
 * position and the button to the TripHistoryAdapterListener given at construction. getView
 * recycles row views and keeps a wrapper in each view's tag, so the six child lookups happen once
 * per inflated row.
 */
package com.selvato.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.obj.TripInfo;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class TripHistoryAdapter extends ArrayAdapter<TripInfo> 
{
	protected final String TAG = getClass().getSimpleName();
	private Activity context = null;
	private int layoutID = 0;
	private ArrayList<TripInfo> arrayList = null;
	/**
	 * Receives menu button presses; onClick calls it without a null check, so it must be set.
	 */
	private TripHistoryAdapterListener listener = null;

	public TripHistoryAdapter(Activity context, ArrayList<TripInfo> arrayList, TripHistoryAdapterListener pListener) 
	{
		super(context, R.layout.item_trip_history, arrayList);
		this.context = context;
		this.layoutID = R.layout.item_trip_history;
		this.arrayList = arrayList;
		this.listener = pListener;
	}
	
	
	@Override
	public int getCount() 
	{
		// Counts the list given at construction, which getView also reads by position.
		return arrayList.size();
	}

	

	@Override
	public View getView(final int position, View v, ViewGroup parent) 
	{
		View item = v;
		ViewWrapper wrapper;
		if ( item == null ) 
		{
			LayoutInflater inflater = context.getLayoutInflater();
			item = inflater.inflate(layoutID, null);
			wrapper = new ViewWrapper(item);
			item.setTag(wrapper);
		}
		else
		{
			wrapper = (ViewWrapper)item.getTag();
		}
		
		TextView txtID = wrapper.GetTripID();
		TextView txtStatus = wrapper.GetTripStatus();
		TextView txtPUAdd = wrapper.GetTripPUAdd();
		TextView txtDOAdd = wrapper.GetTripDOAdd();
		TextView txtTimer = wrapper.GetTripTimer();
		
		final Button btnMenu = wrapper.GetMenu();

		// ID and status use the font with the flag true, and the timer and address views use it
		// with false.
		Util.setLayoutFont(context, true, txtID, txtStatus);
		Util.setLayoutFont(context, false, txtTimer, txtPUAdd, txtDOAdd);
		
		// A new click listener is set on each bind and replaces the one from the row's earlier
		// position, so a recycled button reports the position it shows now.
		btnMenu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Passes the position captured for this bind and the button itself, so the host
				// knows which trip was pressed and which view was tapped.
				listener.OnMenuTripSelect(position, btnMenu);
			}
		});
		
		TripInfo obj = arrayList.get(position);
		// A null entry leaves the recycled row's old text and color in place.
		if ( obj!= null )
		{
			txtID.setText("Ref#: " + obj.getRefNo());
			// Util.getStatus turns the status value into the text shown after "Status: ".
			txtStatus.setText("Status: " + Util.getStatus(obj.getStatus()));
			// The color is reset on every bind so a recycled row does not keep the color of the
			// trip it showed before.
			Util.setStatusColor(context, txtStatus, obj.getStatus());
			txtPUAdd.setText(obj.getPUAdd());
			
			String doAdd = obj.getDOAdd();
			
			// An empty drop-off address is shown as "AS DIRECTION".
			if ( doAdd.isEmpty() )
				txtDOAdd.setText("AS DIRECTION");
			else
				txtDOAdd.setText(doAdd);
			
			// Util.GetDateUI formats the pickup time, and the row shows it after a "Pickup Time: "
			// prefix.
			txtTimer.setText("Pickup Time: " + Util.GetDateUI(obj.getPUTime()));
		}
		
		return item;
	}
	
	/**
	 * Each getter finds its child view on the first call and returns the cached view after that.
	 */
	static class ViewWrapper 
	{   
	    View base;
	    private TextView txtTripID = null;
	    private TextView txtTripStatus = null;
	    private TextView txtTripPUAdd = null;
	    private TextView txtTripDOAdd = null;
	    private TextView txtTripTimer = null;
	    private Button btnMenu = null;
	    
	    ViewWrapper(View base) 
	    {
	      this.base=base;
	    }
	    
	    TextView GetTripID()
	    {
	    	if ( txtTripID == null )
	    		txtTripID=(TextView) base.findViewById(R.id.txtTripID);

	    	return txtTripID;
	    }
	    
	    TextView GetTripStatus()
	    {
	    	if ( txtTripStatus == null )
	    		txtTripStatus=(TextView) base.findViewById(R.id.txtTripStatus);

	    	return txtTripStatus;
	    }
	    
	    TextView GetTripPUAdd()
	    {
	    	if ( txtTripPUAdd == null )
	    		txtTripPUAdd=(TextView) base.findViewById(R.id.txtTripPUAdd);

	    	return txtTripPUAdd;
	    }
	    
	    TextView GetTripDOAdd()
	    {
	    	if ( txtTripDOAdd == null )
	    		txtTripDOAdd=(TextView) base.findViewById(R.id.txtTripDOAdd);

	    	return txtTripDOAdd;
	    }
	    
	    TextView GetTripTimer()
	    {
	    	if ( txtTripTimer == null )
	    		txtTripTimer=(TextView) base.findViewById(R.id.txtTripTimer);

	    	return txtTripTimer;
	    }
	    
	    Button GetMenu()
	    {
	    	if ( btnMenu == null )
	    		btnMenu=(Button) base.findViewById(R.id.btnTripMenu);

	    	return btnMenu;
	    }
	    
	}
	
	/**
	 * Implemented by the host to act on a row's menu button; v is that row's button.
	 */
	public interface TripHistoryAdapterListener
	{
		public void OnMenuTripSelect(int position, View v);
	}
}
