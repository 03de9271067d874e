/*
 * Shows a compact list of trips, each row giving the reference number, the status text with its
 * color, and the pickup time. getView reuses row views and keeps a wrapper in each view's tag, so
 * the three text views are looked up once per inflated row.
 */
package com.selvato.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.obj.TripInfoSmall;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class TripSmallTrackerAdapter extends ArrayAdapter<TripInfoSmall> 
{
	protected final String TAG = getClass().getSimpleName();
	private Activity context = null;
	private int layoutID = 0;
	private ArrayList<TripInfoSmall> arrayList = null;

	public TripSmallTrackerAdapter(Activity context, ArrayList<TripInfoSmall> arrayList) 
	{
		super(context, R.layout.item_trip_small_tracker, arrayList);
		this.context = context;
		this.layoutID = R.layout.item_trip_small_tracker;
		this.arrayList = arrayList;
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
		
		TextView textNum = wrapper.GetTextNum();
		TextView textStatus = wrapper.GetTextStatus();
		TextView textTime = wrapper.GetTextTime();
		
		// The font is reapplied on every bind, recycled rows included.
		Util.setLayoutFont(context, false, textNum, textStatus, textTime);
		
		TripInfoSmall obj = arrayList.get(position);
		// A null entry leaves the recycled row's previous text and color unchanged.
		if ( obj!= null )
		{
			textNum.setText("Ref#: " + obj.getRefNo());
			// Util.getStatus turns the status value into the text shown after "Status: ".
			textStatus.setText("Status: " + Util.getStatus(obj.getStatus()));
			// The status color is reset on every bind so a recycled row does not keep the color of
			// its previous trip.
			Util.setStatusColor(context, textStatus, obj.getStatus());
			// Util.GetDateUI formats the pickup time, which the row shows after a "Pickup time: "
			// prefix.
			textTime.setText("Pickup time: " + Util.GetDateUI(obj.getPUTime()));
		}
		
		return item;
	}
	
	static class ViewWrapper 
	{   
	    View base;
	    TextView textNum = null;
	    TextView textStatus = null;
	    TextView textTime = null;

	    ViewWrapper(View base) 
	    {
	      this.base=base;
	    }
	    
	    /**
	     * Each getter finds its child view on the first call and returns the cached view after
	     * that.
	     */
	    TextView GetTextNum()
	    {
	    	if ( textNum == null )
	    		textNum=(TextView) base.findViewById(R.id.txtTripNum);

	    	return textNum;
	    }
	    
	    TextView GetTextStatus()
	    {
	    	if ( textStatus == null )
	    		textStatus=(TextView) base.findViewById(R.id.txtTripStatus);

	    	return textStatus;
	    }

	    TextView GetTextTime()
	    {
	    	if ( textTime == null )
	    		textTime=(TextView) base.findViewById(R.id.txtTripTimer);

	    	return textTime;
	    }
	    
	}
}
