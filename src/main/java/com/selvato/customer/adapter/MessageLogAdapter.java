/*
 * Lists message log entries, each with the message text, a formatted date and an image that shows
 * whether the message went out or came in. getView reuses row views that the list hands back and
 * keeps a wrapper in each view's tag, so the three child lookups happen once per inflated row. The
 * fragment passed to the constructor is not kept.
 */
package com.selvato.customer.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.obj.MsgLog;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class MessageLogAdapter extends ArrayAdapter<MsgLog> 
{
	protected final String TAG = getClass().getSimpleName();
	private Activity context = null;
	private int layoutID = 0;
	private ArrayList<MsgLog> arrayList = null;

	public MessageLogAdapter(Activity context, ArrayList<MsgLog> arrayList, Fragment oFragment) 
	{
		super(context, R.layout.item_history_log, arrayList);
		this.context = context;
		this.layoutID = R.layout.item_history_log;
		this.arrayList = arrayList;
	}
	
	
	@Override
	public int getCount() 
	{
		// Reads the list given at construction, so changes to it show after the adapter is
		// notified.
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
		
		TextView txtName = wrapper.GetTextName();
		TextView txtTime = wrapper.GetTextTime();
		// The font is reapplied on every bind, recycled rows included.
		Util.setLayoutFont(context, false, txtName, txtTime);
		
		ImageView imgDic = wrapper.GetImageView();
		
		MsgLog obj = arrayList.get(position);
		// A null entry leaves the recycled row's previous text and image on screen.
		if ( obj != null )
		{
			txtName.setText(obj.getMsg());
			// Util.GetDateUI formats the entry's date, and the row shows it after a "Date: "
			// prefix.
			txtTime.setText("Date: " + Util.GetDateUI(obj.getDate()));
			
			// The image is set on every bind, so a recycled row never keeps the direction of the
			// entry it showed before.
			if ( obj.isOut() )
				imgDic.setImageResource(R.drawable.direction_out);
			else
				imgDic.setImageResource(R.drawable.direction_in);
		}
		return item;
	}
	
	/**
	 * An inner class rather than a static one, so each wrapper also holds a reference to its
	 * adapter.
	 */
	private class ViewWrapper 
	{   
	    View base;
	    TextView textName = null;
	    TextView textTime = null;
	    ImageView imageView = null;

	    ViewWrapper(View base) 
	    {
	      this.base=base;
	    }
	    
	    /**
	     * Each getter finds its child view on the first call and returns the cached view after
	     * that.
	     */
	    ImageView GetImageView()
	    {
	    	if ( imageView == null )
	    		imageView=(ImageView) base.findViewById(R.id.imgDirecLog);

	    	return imageView;
	    }
	    
	    TextView GetTextName()
	    {
	    	if ( textName == null )
	    		textName=(TextView) base.findViewById(R.id.txtNameMsg);

	    	return textName;
	    }
	    
	    TextView GetTextTime()
	    {
	    	if ( textTime == null )
	    		textTime=(TextView) base.findViewById(R.id.txtTimeMsg);

	    	return textTime;
	    }
	    
	}
}
