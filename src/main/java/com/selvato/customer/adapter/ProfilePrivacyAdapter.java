/*
 * Shows privacy options as single-line rows and marks the selected one with a check icon. The
 * selection can be set by position through setIndexSelected or by item id through
 * setPrivacySelected, which scans the list for the first item with that id. getView recycles row
 * views and keeps a wrapper in each view's tag to cache the text view.
 */
package com.selvato.customer.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.obj.ItemObj;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class ProfilePrivacyAdapter extends ArrayAdapter<ItemObj> 
{
	protected final String TAG = getClass().getSimpleName();
	private Activity context = null;
	private int layoutID = 0;
	private ArrayList<ItemObj> arrayList = null;
	/**
	 * -1 matches no position, so no row is checked until a selection is set.
	 */
	private int index_selected = -1;

	public ProfilePrivacyAdapter(Activity context, ArrayList<ItemObj> arrayList) 
	{
		super(context, R.layout.item_single, arrayList);
		this.context = context;
		this.layoutID = R.layout.item_single;
		this.arrayList = arrayList;
	}
	
	@Override
	public int getCount() 
	{
		// Counts the list given at construction; a null list throws here.
		return arrayList.size();
	}
	
	public void setIndexSelected(int index)
	{
		index_selected = index;
	}
	
	/**
	 * Linear search by id; for example, with ids [1, 3, 5] and id 3 the selection becomes index 1.
	 * If no id matches, index_selected keeps its previous value.
	 */
	public void setPrivacySelected(int id)
	{
		try 
		{
			if(arrayList != null)
			{
				for (int i = 0; i < arrayList.size(); i++) 
				{
					ItemObj privacy = arrayList.get(i);
					// A null entry throws here, and the catch below logs it and ends the search.
					if(privacy.getId() == id)
					{
						index_selected = i;
						break;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			Log.v(TAG + " setPrivacySelected", e.toString());
		}
	}

	@Override
	public ItemObj getItem(int position) 
	{
		// Gives null for a null or empty list, but a position outside a non-empty list still
		// throws.
		return ( arrayList != null && arrayList.size() != 0 ? arrayList.get(position) : null);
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
		
		TextView txtItem = wrapper.GetText();
		Util.setLayoutFont(context, false, txtItem);
		
		// The drawable is cleared on the other rows because a recycled view may still carry the
		// check icon.
		if ( position == index_selected)
			txtItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_dropdown_checked, 0);
		else
			txtItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		ItemObj obj = arrayList.get(position);
		if ( obj != null )
			txtItem.setText(obj.getText());
		
		return item;
	}
	
	static class ViewWrapper 
	{   
	    View base;
	    TextView text = null;

	    ViewWrapper(View base) 
	    {
	      this.base=base;
	    }
	    
	    /**
	     * Finds the text view on the first call and returns the cached view after that.
	     */
	    TextView GetText()
	    {
	    	if ( text == null )
	    		text=(TextView) base.findViewById(R.id.txtItem);

	    	return text;
	    }
	}
}
