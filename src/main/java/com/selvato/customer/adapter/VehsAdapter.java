/*
 * Lists vehicles as rows of a checkable text item. Each row shows the vehicle's type text, and the
 * row whose vehicle ID equals the selected ID gets a check icon on its right. Rows are recycled
 * through a holder kept in the view tag. setVehIDSelect changes the selection after construction,
 * and the change shows only in rows drawn afterwards.
 */
package com.selvato.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.selvato.customer.R;
import com.selvato.customer.obj.Vehicle;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class VehsAdapter extends ArrayAdapter<Vehicle> {

	protected final String TAG = getClass().getSimpleName();
	private Activity context;
	private int layoutID;
	private ArrayList<Vehicle> arrayList = null;
	private int vehIDSelect;
	
	public VehsAdapter(Activity context, ArrayList<Vehicle> _arrList,
			int _vehIDSelect) {
		super(context, R.layout.item_veh_type, _arrList);
		this.context = context;
		layoutID = R.layout.item_veh_type;
		arrayList = _arrList;
		vehIDSelect = _vehIDSelect;
	}

	/**
	 * Nothing is redrawn here; a row reflects the new ID only when getView runs for it again.
	 */
	public void setVehIDSelect(int vehIDSelect) {
    	this.vehIDSelect = vehIDSelect;
    }
	
	@Override
	public int getCount() {
		// The count comes from the same list object passed to the constructor, so items added to
		// it elsewhere are counted here too.
		return arrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused with the holder from its tag. A new row is inflated once and
		// given a holder, so later calls skip the view lookup.
		View row = convertView;
		ViewWrapper wrapper;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutID, null);
			wrapper = new ViewWrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) row.getTag();
		}

		CheckedTextView text = wrapper.GetText();
		// Clearing the drawables first means a recycled row whose vehicle is null does not keep a
		// check icon from its earlier use.
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		Util.setLayoutFont(context, false, text);
		Vehicle _veh = arrayList.get(position);
		if (_veh != null) {
			text.setText(_veh.getVehType());
			
			// Mark the selected vehicle type with a check icon
			if(_veh.getVehID() == vehIDSelect){	
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_dropdown_checked, 0);
			}else{
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}				
		}
		return row;
	}

	static class ViewWrapper {
		View base;
		CheckedTextView text = null;

		ViewWrapper(View base) {
			this.base = base;
		}

		CheckedTextView GetText() {
			// The text view is looked up on first use and then cached for the life of the row.
			if (text == null) {
				text = (CheckedTextView) base.findViewById(R.id.txtVehItem);
			}
			return text;
		}
	}

}
