/*
 * Shows a full-screen, transparent alert with the details of a dispatched driver, taken from the
 * launching intent's extras, and plays the default notification sound. onCreate sets up the window
 * first, then binds the views, then fills them; an intent without extras finishes the activity at
 * once. Pressing OK broadcasts the reference number to the tracker screen or the main screen,
 * whichever is open, and closes the alert. Back is ignored, and onDestroy stops the sound however
 * the alert closes.
 */
package com.selvato.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvato.customer.http.ParseHttp;
import com.selvato.customer.imagecache.ImageLoader;
import com.selvato.customer.utility.Util;

public class PromptDriverDialog extends Activity implements View.OnClickListener
{
	private static final String TAG = PromptDriverDialog.class.getSimpleName();  	
	public ImageLoader imageLoader; 
	private ImageView imgPicture;
	private Button btnBid;
	private TextView txtRef;
	private TextView txtDrName;
	private TextView txtVehModel;
	private TextView txtVehColor;
	private TextView txtVehPlate;
	private TextView txtEst;  
	private int ref_num = 0;
	private Ringtone ringtone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		Log.v(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		SetLayout();
		init();
		CallerIntent(getIntent());
	}
	
	private void SetLayout()
	{
		// requestWindowFeature must run before setContentView, or Android throws, so this order
		// inside SetLayout is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// SET LAYOUT
		setContentView(R.layout.prompt_assign_layout);
		// Forcing width and height to MATCH_PARENT after the content is set makes the transparent
		// window cover the whole screen.
		WindowManager.LayoutParams params=getWindow().getAttributes(); 
		params.width= ViewGroup.LayoutParams.MATCH_PARENT; 
		params.height= ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	private void init()
	{	
		// The loader must exist before CallerIntent, which uses it to show the driver photo.
		this.imageLoader = new ImageLoader(this);
		
		btnBid = (Button)findViewById(R.id.btnOKAS);
		btnBid.setOnClickListener(this);
		imgPicture = (ImageView)findViewById(R.id.imgAlertDriverPicture);
		TextView lblTitle = (TextView)findViewById(R.id.txtTitleAS);
		lblTitle.setText("Driver Dispatched");
		txtRef = (TextView)findViewById(R.id.txtAlertRef);
		txtDrName = (TextView)findViewById(R.id.txtAlertDriverName);
		txtVehModel = (TextView)findViewById(R.id.txtAlertVehModel);
		txtVehColor = (TextView)findViewById(R.id.txtAlertVehColor);
		txtVehPlate = (TextView)findViewById(R.id.txtAlertVehPlate);
		txtEst = (TextView)findViewById(R.id.txtAlertDriverEst);
		Util.setLayoutFont(this, false, lblTitle, txtRef, txtDrName, txtVehModel, txtVehColor, txtVehPlate, txtEst);
		Util.setLayoutFont(this, true, btnBid);
	}
		
	private void CallerIntent(Intent intent)
	{
		if(intent.getExtras() != null)
		{
			// A missing "ref" extra leaves ref_num at 0, and that 0 is what setResult later
			// broadcasts.
			ref_num = intent.getIntExtra("ref", 0);
			String drName = intent.getStringExtra("driver_name");
			String dravatar = intent.getStringExtra("driver_avatar");
			String vehModel = intent.getStringExtra("veh_model");;
			String vehColor = intent.getStringExtra("veh_color");;
			String vehPlate =intent.getStringExtra("veh_plate");;
			String est = intent.getStringExtra("est");;
			// The photo is loaded only for a non-empty avatar string; otherwise imgPicture keeps
			// whatever the layout gave it.
			if(!dravatar.isEmpty())
			{
				String path = ParseHttp.getUrlDriverPhoto(dravatar);
				this.imageLoader.DisplayImage(path, this.imgPicture);
			}
			// FromHtml renders only the label in bold, so ref 42 shows as a bold "Ref#: " followed
			// by 42.
			txtRef.setText(Util.FromHtml("<b>Ref#: </b>" + ref_num));
			txtDrName.setText(Util.FromHtml("<b>Driver Name: </b>" + drName));
			txtVehModel.setText(Util.FromHtml("<b>Vehicle Model: </b>" + vehModel));
			txtVehColor.setText(Util.FromHtml("<b>Vehicle Color: </b>" + vehColor));
			txtVehPlate.setText(Util.FromHtml("<b>Vehicle Plate: </b>" + vehPlate));
			txtEst.setText(Util.FromHtml("<b>ETA: </b>" + est));
		
			// The sound starts only after every view is filled, so the alert plays only when there
			// is something to show.
			StartRingtone();
		}
		else
			finish();	
	}
	
	private void StartRingtone()
	{
		try
		{
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    // The ringtone is kept in a field so that StopRingtone can reach it from onDestroy.
		    ringtone = RingtoneManager.getRingtone(this, alert);
		    ringtone.play();		    
		}
		catch(Exception e)
		{
			// Failures are only logged, so a device without a usable sound still shows the alert.
			Log.v(TAG +" StartRingtone", e.toString());
		}
	}
	
	private void StopRingtone()
	{
		try
		{
			// ringtone is still null if StartRingtone never ran or failed before assigning it.
			if(ringtone != null)
			{
				if(ringtone.isPlaying())
				{
					ringtone.stop();
				}
			}			
		}
		catch(Exception e){
			Log.v(TAG +" StopRingtone", e.toString());
		}	
	}
			
	private void setResult()
	{		
		// Nothing is broadcast unless MainActivity's form is alive. The tracker gets
		// "trip.new.assign" if it is open, otherwise the main screen gets "home.new.assign". The
		// alert finishes in every case.
		if(MainActivity.myForm!=null && !MainActivity.myForm.isFinishing())
		{
			if(TripTrackerActivity.myForm!=null && !TripTrackerActivity.myForm.isFinishing())
			{
				Intent intent = new Intent(TripTrackerActivity.INTENT_FILTER_INFO);
				intent.putExtra("keys", "trip.new.assign");
				intent.putExtra("ref", ref_num);
				sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent(MainActivity.INTENT_FILTER_INFO);
				intent.putExtra("keys", "home.new.assign");
				intent.putExtra("ref", ref_num);
				sendBroadcast(intent);
			}
		}
		finish();
	}
	
	// Back is disabled; the dialog closes only through the OK button
	@Override
	public void onBackPressed()
	{
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		// super.onNewIntent neither replaces the intent nor calls CallerIntent, so the views keep
		// the first intent's values.
		Log.v(TAG, "onNewIntent");

		super.onNewIntent(intent);		
	}
		
	@Override
	protected void onResume()
	{
		Log.v(TAG, "onResume");
		super.onResume();
		
		Log.v(TAG, "onResume ref:" +ref_num);
	}

	@Override
	public void onClick(View v) 
	{
		if(v == btnBid)
			setResult();
	}
	
	@Override
    protected void onDestroy()
	{
		Log.v(TAG, "onDestroy");
		
		// The sound is stopped before super.onDestroy so it never keeps playing after the alert is
		// gone.
		StopRingtone();
		super.onDestroy();
	}
}
