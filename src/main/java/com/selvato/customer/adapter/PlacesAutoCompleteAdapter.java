/*
 * Supplies address suggestions for an autocomplete field from the maps place autocomplete web
 * service. When the user types, the filter's performFiltering runs off the UI thread and calls
 * startAutoCompleteTask, which cancels any earlier task, starts a new AsyncTask and blocks on
 * get() until the request ends. The task builds the request URL from the API key, the country
 * code, the typed text and the stored location, and then keeps the "description" of each
 * prediction. publishResults stores that list in resultList on the UI thread, and getCount,
 * getItem and getView all read from it.
 */
package com.selvato.customer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selvato.customer.http.IHttp;
import com.selvato.customer.R;
import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.json.JsonSupport;
import com.selvato.customer.utility.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable 
{

	private final String TAG = getClass().getSimpleName();

	/**
	 * The most recent task started, kept so the next search can cancel it.
	 */
	private AutocompleteTask autocompleteTask = null;
	/**
	 * Given at construction; its coordinates are sent to bias results, and null means no location
	 * is sent.
	 */
	private Location location = null;
	/**
	 * Suggestions for the last non-null constraint; null until the first filtering result arrives.
	 */
	private ArrayList<String> resultList = null;
	private Activity context = null;
	private int layoutID = 0;

	public PlacesAutoCompleteAdapter( Activity pActivity, Location pLocation ) 
	{
		super(pActivity, R.layout.item_type_address);
		this.context = pActivity;
		this.layoutID = R.layout.item_type_address;
		this.location = pLocation;
	}

	@Override
	public int getCount() 
	{
		// Null and empty both give zero rows.
		if ( resultList == null || resultList.size() == 0 )
			return 0;
		else
			return resultList.size();
	}

	@Override
	public String getItem(int index) 
	{
		// Gives an empty string instead of null when there are no suggestions.
		if ( resultList == null || resultList.size() == 0 )
			return "";
		else
			return resultList.get(index);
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

		TextView txtadd = wrapper.GetTextAddress();
		Util.setLayoutFont(context, false, txtadd);

		// Guards the case where rows are drawn before any result has been stored.
		if ( resultList != null )
		{
			String address = resultList.get(position);
			txtadd.setText(address);
		}

		return item;
	}

	@Override
	public Filter getFilter() {
		// Creates a new Filter object on every call.
		Filter filter = new Filter() 
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves values null and count at 0.
				if (constraint != null) 
				{
					ArrayList<String> list = null;
					try 
					{
						// Blocks this worker thread until the web request finishes or fails.
						list = startAutoCompleteTask(constraint.toString());
					} catch (Exception e) 
					{
						Log.v(TAG + " FilterResults", e.toString());
					}

					filterResults.values = list;
					// A failed request leaves list null, which gives a count of 0.
					filterResults.count = list == null ? 0 : list.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				// resultList changes here on the UI thread, together with the notice below, so
				// getCount and getView never see a list the dropdown was not told of.
				if (constraint != null)
					resultList = (ArrayList<String>) results.values;
				// With no suggestions the data is invalidated, so the dropdown drops its rows;
				// otherwise the dropdown is asked to redraw with the new list.
				if (results != null && results.count > 0) 
				{
					notifyDataSetChanged();
				} else 
				{
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}



	@SuppressLint("NewApi")
	private ArrayList<String> startAutoCompleteTask(String input) 
	{
		// Shadows the field of the same name and holds only this call's result.
		ArrayList<String> resultList = null;
		double lat = 0.0;
		double lng = 0.0;

		try 
		{
			// Without a location, lat and lng stay 0.0, and getUrl treats that as no location.
			if ( location != null )
			{
				lat = location.getLatitude();
				lng = location.getLongitude();
			}

			// Cancels the previous task in case it is still running before the new one starts.
			if ( autocompleteTask != null )
				autocompleteTask.cancel(true);

			autocompleteTask = new AutocompleteTask(lat,lng);

			// Util.isApiForAsynTask chooses between the thread-pool executor and plain execute; in
			// both cases get() waits for the result.
			if( Util.isApiForAsynTask() )
				resultList = autocompleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input).get();
			else
				resultList = autocompleteTask.execute(input).get();

		} catch (Exception e) 
		{
			Log.v(TAG + " startAutoCompleteTask", e.toString());
		}
		return resultList;
	}

	private class AutocompleteTask extends AsyncTask<String, Void, ArrayList<String>> 
	{
		/**
		 * Stays null when no input gives a usable response, and doInBackground then returns null.
		 */
		private ArrayList<String> resultList = null;
		private double lat = 0.0;
		private double lng = 0.0;

		public AutocompleteTask(double lat, double lng) 
		{  
			this.lat = lat;
			this.lng = lng;
		}

		private String getUrl(String input) 
		{
			// Any exception while the URL is being built leaves this empty string as the result.
			String url = "";

			try 
			{
				String countryISO = JsonSupport.getCountryISO(context);

				StringBuilder sb = new StringBuilder(IHttp.MAPS_URL + "maps/api/place/autocomplete/json?");

				sb.append("sensor=false");
				sb.append("&key=" + context.getResources().getString(R.string.key_place));
				// The country filter is added only when JsonSupport returns a non-empty code.
				if(!countryISO.isEmpty())
					sb.append("&components=country:" + countryISO);

				// The input is URL-encoded as UTF-8, so "Main St" is sent as "Main+St".
				sb.append("&input="+ URLEncoder.encode(input, "utf8"));

				// Coordinates are added only when both are nonzero, so a point with a latitude or
				// longitude of exactly 0.0 is sent without a location.
				if ( lat != 0.0 && lng != 0.0 )
					sb.append("&location=" + lat + "," + lng);

				url = sb.toString();

			} catch (Exception e) 
			{
			}
			return url;
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// Each input is fetched in turn, and every parsed response replaces the list from the
			// one before, so the last parsed input wins.
			for (String input : params) {

				try
				{
					String url = getUrl(input);
					String jsonResults = ParseHttp.ParseHttpGet(context, url);

					// An empty response skips parsing and leaves resultList as it was.
					if (jsonResults.length() > 0)
					{
						JSONObject jsonObj = new JSONObject(jsonResults.toString());
						JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
						resultList = new ArrayList<String>(predsJsonArray.length());				

						// Keeps only each prediction's "description", in the order of the
						// response.
						for (int i = 0; i < predsJsonArray.length(); i++) 
							resultList.add(predsJsonArray.getJSONObject(i).getString("description"));					
					}

				} catch (Exception e) 
				{
					Log.v(TAG + " autocomplete", e.toString());
				}
			}

			return resultList;
		}
	}

	private class ViewWrapper 
	{   
		private View base;
		private TextView txtaddress = null;

		ViewWrapper(View base) 
		{
			this.base=base;
		}

		/**
		 * Finds the address view once per inflated row and returns the cached view after that.
		 */
		TextView GetTextAddress()
		{
			if ( txtaddress == null )
				txtaddress=(TextView) base.findViewById(R.id.txtAddressType);

			return txtaddress;
		}

	}
}
