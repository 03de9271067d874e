/*
 * Lists stored message logs. The database helper is created with the view, and once the activity
 * exists bindData loads every row into a list handed to a MessageLogAdapter. refreshBindData
 * reloads the rows into that same list.
 */
package com.selvato.customer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvato.customer.R;
import com.selvato.customer.adapter.MessageLogAdapter;
import com.selvato.customer.obj.MsgLog;
import com.selvato.customer.sqlite.MySQLiteHelper;

import java.util.ArrayList;

public class MessageLogFragment extends ListFragment {
	protected final String TAG = this.getClass().getSimpleName();
	private Activity context = null;
	private ArrayList<MsgLog> arrayList = null;
	private MessageLogAdapter adapter = null;
	private MySQLiteHelper mySQLiteHelper = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		    View view = inflater.inflate(R.layout.fragment_message_log, container, false);
		    context = getActivity();
		    init(view);
		    return view;
	}
	
	private void init(View view) {
		mySQLiteHelper = new MySQLiteHelper(context);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindData();
	}
	
	private void bindData() {
		try {
			arrayList  = mySQLiteHelper.getAllMsgLog();
			adapter = new MessageLogAdapter(context, arrayList, this);
			setListAdapter(adapter);
		} catch(Exception ex) {
			Log.v(TAG + " bindData", ex.toString());
		}
	}
	
	/**
	 * Refills the list object passed to the adapter and notifies the adapter, so it relies on
	 * bindData having run; before that, arrayList is null and the exception is only logged. The
	 * size test passes for any list, so an empty result empties the screen, while a null result
	 * keeps the old rows.
	 */
	public void refreshBindData() {
		try {
			ArrayList<MsgLog> array  = mySQLiteHelper.getAllMsgLog();
			if(array != null) {
				if(array.size() >= 0) {
					arrayList.clear();
					arrayList.addAll(array);
					adapter.notifyDataSetChanged();
				}
			}
		} catch(Exception ex) {
			Log.v(TAG + " refreshBindData", ex.toString());
		}
	}
}
