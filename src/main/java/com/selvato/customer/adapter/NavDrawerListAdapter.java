/*
 * Fills the navigation drawer with one row per item, each showing a title and an icon. getView
 * reuses row views and keeps a wrapper in each view's tag, so the title and icon are looked up
 * once per inflated row. If setting an item's icon resource throws, the icon view is hidden and
 * the row shows only its title.
 */
package com.selvato.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvato.customer.R;
import com.selvato.customer.obj.NavItem;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class NavDrawerListAdapter extends ArrayAdapter<NavItem> 
{
	protected final String TAG = getClass().getSimpleName();
	private Activity context = null;
	private int layoutID = 0;
	private ArrayList<NavItem> navDrawerItems = null;

	public NavDrawerListAdapter(Activity context, ArrayList<NavItem> navDrawerItems) 
	{
		super(context, R.layout.drawer_list_item, navDrawerItems);
		this.context = context;
		this.layoutID = R.layout.drawer_list_item;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() 
	{
		// Counts the list given at construction, which is read directly on every bind.
		return navDrawerItems.size();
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
		
		TextView txtTitle = wrapper.GetMemu();
		Util.setLayoutFont(context, false, txtTitle);
		
		ImageView txtIcon = wrapper.GetIcon();
		
		NavItem obj = navDrawerItems.get(position);
		// A null item leaves the recycled row's old title and icon unchanged.
		if ( obj != null )
		{
			txtTitle.setText(obj.getTitle());

			try 
			{
				txtIcon.setImageResource(obj.getIcon());
			}
			catch (Exception e) 
			{
				// A failed resource lookup hides the icon view instead of letting the exception
				// end the bind.
				txtIcon.setVisibility(View.GONE);
			}
			
		}
		return item;
	}
	
	static class ViewWrapper 
	{   
	    View base;
	    TextView menu = null;
	    ImageView icon = null;
	    

	    ViewWrapper(View base) 
	    {
	      this.base=base;
	    }
	    
	    /**
	     * Finds the title view on the first call and returns the cached view after that.
	     */
	    TextView GetMemu()
	    {
	    	if ( menu == null )
	    		menu=(TextView) base.findViewById(R.id.title);

	    	return menu;
	    }
	    
	    /**
	     * Finds the icon view once per inflated row and returns the cached view after that.
	     */
	    ImageView GetIcon()
	    {
	    	if ( icon == null )
	    		icon=(ImageView) base.findViewById(R.id.icon);

	    	return icon;
	    }
	}
}
