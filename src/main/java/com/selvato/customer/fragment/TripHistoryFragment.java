/*
 * Shows the locally stored trip history from MySQLiteHelper as a list, with a popup menu on each
 * row for rating, details or delete. The list object loaded in bindData is handed to the adapter
 * and later changed in place, by clear/addAll on refresh and remove on delete, with
 * notifyDataSetChanged after each change. Rating opens RatingActivity for a result, and the
 * matching request and result codes reload the list. Details and the status checks for rating and
 * delete read the TripInfo at the row's position. Every action catches its exceptions and logs
 * them.
 */
package com.selvato.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvato.customer.R;
import com.selvato.customer.RatingActivity;
import com.selvato.customer.adapter.TripHistoryAdapter;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.obj.TripInfo;
import com.selvato.customer.popup.PopupMenuHistoryTrip;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class TripHistoryFragment extends ListFragment implements TripHistoryAdapter.TripHistoryAdapterListener
{
	protected final String TAG = this.getClass().getSimpleName();

	private Activity context = null;
	/**
	 * The same instance the adapter holds, so it must be mutated, never reassigned, after
	 * bindData.
	 */
	private ArrayList<TripInfo> arrayList = null;
	private TripHistoryAdapter adapter = null;
	private MySQLiteHelper mySQLiteHelper = null;

	public TripHistoryFragment()
	{
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_trip_history, container, false);
		this.context = this.getActivity();
		init(view);
		return view;
	}

	private void init(View view)
	{
		// onActivityCreated runs after onCreateView, so the helper exists before bindData uses it.
		this.mySQLiteHelper = new MySQLiteHelper(this.context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.bindData();
	}
	private void bindData()
	{
		try
		{
			arrayList = this.mySQLiteHelper.getAllTripInfo();
			adapter = new TripHistoryAdapter(context, arrayList, this);
			setListAdapter(adapter);
		}
		catch(Exception e)
		{
			// On failure the list stays without an adapter, so later refresh or delete calls fail
			// and are logged.
			Log.v(this.TAG + " bindData", e.toString());
		}
	}
	private void refreshBindData()
	{
		try
		{
			ArrayList<TripInfo> array = this.mySQLiteHelper.getAllTripInfo();
			// A null result leaves the current rows unchanged.
			if(array != null && array.size() >= 0)
			{
				this.arrayList.clear();
				this.arrayList.addAll(array);
				this.adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
			Log.v(this.TAG + " refreshBindData", e.toString());
		}
	}

	@Override
	public void OnMenuTripSelect(final int position, View view)
	{
		// position is captured final so each popup callback acts on the row that opened the menu.
		PopupMenuHistoryTrip menuTrip = new PopupMenuHistoryTrip(this.context, view)	
		{	
			@Override
			public void OnRatingClicked()
			{
				onRating(position);
			}
			@Override
			public void OnDetailsClicked()
			{
				onShowDetail(position);
			}
			@Override
			public void OnDeleteClicked()
			{
				onDelete(position);
			}
		};
		// Horizontal offset comes from a dimension resource; the vertical offset is 0.
		menuTrip.showLikeQuickAction(this.context.getResources().getDimensionPixelSize(R.dimen.menu_offset), 0);
	}
	private void onShowDetail(int position)
	{
		try
		{
			if(arrayList != null)
			{
				// A position outside the list throws, which the catch below logs.
				TripInfo trip = arrayList.get(position);
				if(trip != null)
				{
					StringBuilder msg = new StringBuilder();
					msg.append("Reservation Ref#: " + trip.getRefNo());
					msg.append("\n");
					msg.append("Status: " + Util.getStatus(trip.getStatus()));
					msg.append("\n");
					msg.append("Pickup time: " + trip.getPUTime());
					msg.append("\n");
					msg.append("Pickup address: " + trip.getPUAdd());
					msg.append("\n");
					// An empty drop-off address is shown as "AS DIRECTION".
					msg.append("DropOff address: " + (trip.getDOAdd().isEmpty() ? "AS DIRECTION" : trip.getDOAdd()));
					Util.JAlert(this.context, "More info", msg.toString());
				}
			}
		}
		catch(Exception e)
		{
			Log.v(this.TAG + " onShowDetail", e.toString());
		}
	}
	private void onRating(int position)
	{
		try
		{
			if (arrayList != null)
			{
				TripInfo trip = arrayList.get(position);
				if (trip != null)
				{
					// only finished trips (status 4) that are not yet rated
					if(!trip.isRating() && trip.getStatus() == Common.STATUS.END)
					{
						Intent it = new Intent(context, RatingActivity.class);
						// The trip's reference number goes to RatingActivity under the key "ref".
						it.putExtra("ref", trip.getRefNo());
						// Started through the activity, so the result is delivered to the
						// activity's onActivityResult.
						context.startActivityForResult(it, Common.REQUEST_CODE_RATING);
					}
					else
					{
						// Shown when the trip is already rated or not finished.
						Util.JAlert(context, context.getResources().getString(R.string.MSG_ACCESS_DENIED));
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.v(this.TAG + " onRating", e.toString());
		}	
	}
	private void onDelete(int position)
	{
		try
		{
			if(arrayList != null)
			{
				TripInfo trip = arrayList.get(position);
				if(trip != null)
				{
					// only trips with status 4 or 7 may be deleted
					if(trip.getStatus() == Common.STATUS.END ||
							trip.getStatus() == Common.STATUS.CANCELLED)
					{
						dialogDeleteTrip(trip.getRefNo(), position);
					}
					else
					{
						Util.JAlert(this.context, this.context.getResources().getString(R.string.MSG_ACCESS_DENIED));
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.v(this.TAG + " onDelete", e.toString());
		}
	}
	/**
	 * book_id is the trip's reference number and fills the placeholder in the confirmation text.
	 */
	private void dialogDeleteTrip(final int book_id ,final int position)
	{
		try
		{
			String MSG = String.format(this.context.getResources().getString(R.string.MSG_DELETE_SIGNLE_BOOK), book_id);
			JAlertDialog jAlertDialog = new JAlertDialog(this.context, MSG, JAlertDialog.TYPE_JALERT.CANCEL_OK)	
			{
				@Override
				public void OnJOkClick(JAlertDialog jAlertDialog)
				{
					jAlertDialog.dismiss();
					// Only OK deletes; cancel just dismisses, and close does nothing.
					doDeleteTrip(book_id, position);
				}	
				@Override
				public void OnJCloseClick(JAlertDialog jAlertDialog)
				{
				}
				@Override
				public void OnJCancelClick(JAlertDialog jAlertDialog)
				{
					jAlertDialog.dismiss();
				}
			};
			jAlertDialog.show();
		}
		catch(Exception e)
		{
			Log.v(this.TAG + " dialogDeleteTrip", e.toString());
		}
	}
	private void doDeleteTrip(int book_id ,int position)
	{
		try
		{
			// The row is removed from the list only when the helper reports at least one deleted
			// record, which keeps the list and the database in step.
			if(this.mySQLiteHelper.deleteTrip(book_id) >= 1)
			{
				arrayList.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
			Log.v(this.TAG + " doDeleteTrip", e.toString());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Common.REQUEST_CODE_RATING)
		{
			// The list is reloaded only when both the request code and the result code match the
			// rating constants.
			if (resultCode == Common.RESULT_CODE_RATING)
			{
				this.refreshBindData();
			}
		}
	}
	
	
}
