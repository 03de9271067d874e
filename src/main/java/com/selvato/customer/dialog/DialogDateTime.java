/*
 * Lets the user pick a date and time, keeps a label showing the pick as "MM/dd/yyyy hh:mm a", and
 * reports it through abstract callbacks. onCreate sets both pickers to the current time and wires
 * their change listeners to updateLable, which rebuilds the label. The label text is the chosen
 * value itself: Select parses it back with the same pattern in CheckDialogDate and passes it to
 * SelectClick only if it is not earlier than about a minute ago, while Set Now only calls
 * SetNowClick and leaves the action to the subclass.
 */
package com.selvato.customer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.selvato.customer.R;
import com.selvato.customer.utility.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class DialogDateTime  extends Dialog implements OnClickListener
{	
	private Context context;
	
	private TextView txtView;
	private DatePicker dp;
	private TimePicker tp;
	private Button btnSetNow;
	private Button btnSelect;
	
	//////////////////////////////////////////////////////////////////////////////// CONSTRUCTION
	public DialogDateTime(Context context) 
	{
		super(context);
		this.context = context;
	}
	/**
	 * requestWindowFeature must run before setContentView or Android throws, which is why
	 * SetLayout orders them this way.
	 */
	private void SetLayout()
	{			
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_date_time_layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
	   	params.width = FrameLayout.LayoutParams.MATCH_PARENT;
	   	params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
	   	getWindow().setAttributes(params); 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.SetLayout();

		TextView lblDateTime		= (TextView)findViewById(R.id.lblDateTime);
		txtView 					= (TextView)findViewById(R.id.txtDateTime);
		dp 							= (DatePicker)findViewById(R.id.datePicker1);
		tp 							= (TimePicker)findViewById(R.id.timePicker1);
		 btnSetNow 					= (Button)findViewById(R.id.btnSetDateNow);
		 btnSelect 					= (Button)findViewById(R.id.btnSelectDateTime);
		 
		 // The 12-hour view only changes the display; getCurrentHour still returns 0 to 23.
		 tp.setIs24HourView(false);	
		 tp.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		 tp.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
		 tp.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
			{
				updateLable();
			}
		});
		 
		 // Calendar.MONTH is zero-based, matching what DatePicker expects.
		 dp.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), dateSetListener);

		btnSetNow.setOnClickListener(this);
		btnSelect.setOnClickListener(this);

		Util.setLayoutFont(this.context,true,new Button[]{btnSelect,btnSetNow});
		Util.setLayoutFont(this.context,true,txtView,lblDateTime);	
		
		
		// Listeners only fire on a change, so the label is filled once here for the starting time.
		this.updateLable();
	}
	@Override
	public void onClick(View view) 
	{
		if(view == this.btnSelect)
		{
			String date 	= this.txtView.getText().toString();
			// accept times up to 60 seconds in the past
			boolean result	= this.CheckDialogDate(date, -60);
			// Only a parseable time that passes the check reaches SelectClick; otherwise a toast
			// is shown and the dialog stays open.
			if(result)
			{
				SelectClick(this,date);
			}
			else
			{
				Util.JToast(this.context, this.context.getResources().getString(R.string.MSG_TIMER_INVALID));
			}
		}
		else if(view == this.btnSetNow)
		{
			// The dialog neither resets the pickers nor closes itself here; the subclass decides
			// what now means.
			SetNowClick(this);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////// FUNCTION	
	private void updateLable() 
	{
		try
		{			
			int year 			= dp.getYear();
			// getMonth is zero-based, so 1 is added before building the text date.
			int month 			= dp.getMonth() +1;
			int day 			= dp.getDayOfMonth();  
			int hour 			= tp.getCurrentHour();
			int minus 			= tp.getCurrentMinute();
			String smonth 		= "";
			String sday 		= "";
			String shour 		= "";
			String sminus 		= "";
			if(month < 10)smonth 	= "0" + month;else smonth 	= month + "";
			if(day < 10)sday 		= "0" + day;else sday 		= day + "";
			if(hour < 10)shour 		= "0" + hour;else shour 	= hour + "";
			if(minus < 10)sminus 	= "0" + minus;else sminus 	= minus + "";
			

			String FORMAT_DATE 		= "yyyy-MM-dd HH:mm";
			String VALUE_DATE 		= "";
			String FORMAT_RESULT 	= "";
			
			Calendar calendar 		= null;
			SimpleDateFormat sdf 	= null;
			
			// Each part is zero-padded, then parsed and reformatted to 12-hour form; hour 14 and
			// minute 5 become "02:05 PM" with the date in front.
			VALUE_DATE 				= year +"-"+smonth +"-"+sday +" "+shour+":"+sminus;
			sdf 					= new SimpleDateFormat(FORMAT_DATE);
			calendar 				= Calendar.getInstance();	
			calendar.setTime(sdf.parse(VALUE_DATE));
			
			FORMAT_RESULT 			= "MM/dd/yyyy hh:mm a";
			sdf 					= new SimpleDateFormat(FORMAT_RESULT);
			String date 			= sdf.format(calendar.getTime());
			this.txtView.setText(date);		
		}
		catch(Exception ex)
		{
			// On a parse failure the label keeps its previous text.
			Log.v("updateLable",ex.toString());
		}		
	}
	/**
	 * Returns true only when the parsed time is strictly after now shifted by clearing_time
	 * seconds. The label has minute precision, so with -60 the current minute passes: at 10:30:45
	 * the threshold is 10:29:45 and a label of 10:30 is after it. Unparseable text returns false.
	 */
	private boolean CheckDialogDate(String date,int clearing_time)
	{			
		try
		{	
			String VALUE_DATE 		= date;
			String FORMAT_DATE 		= "MM/dd/yyyy hh:mm a";
			
			SimpleDateFormat sdf 	= new SimpleDateFormat(FORMAT_DATE);
			
			Calendar calBook 		= Calendar.getInstance();		
			calBook.setTime(sdf.parse(VALUE_DATE));		
			
			Calendar current 		= Calendar.getInstance();
			current.add(Calendar.SECOND, clearing_time);
			
			if(calBook.after(current))
			{
				return true;
			}
		}
		catch(Exception ex)
		{
			Log.v("CheckDialogDate",ex.toString());
		}
		return false;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////// EVENT
	private OnDateChangedListener dateSetListener = new OnDateChangedListener() 
	{		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			updateLable();
		}
	};
	/////////////////////////////////////////////////////////////////////////////////////////////// EVENT CALL BACK
	public abstract void SelectClick(DialogDateTime dialog,String date);
	public abstract void SetNowClick(DialogDateTime dialog);

}
