/*
 * Shows a list of card types as single-line rows and marks one row with a check icon on its right.
 * Rows are recycled: getView inflates the layout only when the list passes in no old view, and it
 * keeps a wrapper in the view's tag so the text view is looked up once per inflated row. The
 * caller picks the marked row with setIndexSelected, and the change shows the next time rows are
 * drawn.
 */
package com.selvato.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.obj.CardType;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class CardTypesAdapter extends ArrayAdapter<CardType> 
{
	protected final String TAG = getClass().getSimpleName();
	private Activity context = null;
	private int layoutID = 0;
	private ArrayList<CardType> arrayList = null;
	/**
	 * -1 matches no position, so no row is checked until setIndexSelected is called.
	 */
	private int index_selected = -1;

	public CardTypesAdapter(Activity context, ArrayList<CardType> arrayList) 
	{
		super(context, R.layout.item_single, arrayList);
		this.context = context;
		this.layoutID = R.layout.item_single;
		this.arrayList = arrayList;
	}
	
	@Override
	public int getCount() 
	{
		// Counts the list passed to the constructor, so later changes to that list show only after
		// the adapter is notified.
		return arrayList.size();
	}
	
	public void setIndexSelected(int index)
	{
		index_selected = index;
	}

	@Override
	public CardType getItem(int position) 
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
		
		// Both branches set the drawable because a recycled view may still carry the check icon
		// from the row it showed before.
		if ( position == index_selected)
			txtItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_dropdown_checked, 0);
		else
			txtItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		// A null entry leaves the recycled view's old text in place.
		CardType obj = arrayList.get(position);
		if ( obj != null )
			txtItem.setText(obj.getCardType());
		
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
