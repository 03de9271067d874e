/*
 * Shows a full-screen, borderless alert with a title and message taken from the launching intent,
 * and plays the default notification sound once when it opens. onCreate runs layout, then init,
 * then CallerIntent in that order: the window feature must be requested before any content is set,
 * and the views must be looked up before the intent's text is put into them. The Ringtone started
 * on open is kept in a field so onDestroy can stop it. The close button and Back both just finish
 * the screen.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selvato.customer.utility.Util;

public class AlertNotification extends Activity implements View.OnClickListener {

	protected final String TAG = getClass().getSimpleName();
	
	private Button btnClose;
	private TextView txtMess, txtTitle;
	private Ringtone ringtone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		layout();
		init();
		CallerIntent(getIntent());
	}
	
	private void layout(){
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window, so only the layout's own dialog shape covers the screen below.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.alert_notifi_dialog_layout);
		// Set after the content so the window fills the whole screen in both directions instead of
		// wrapping the dialog layout.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;		
	    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;	
	    getWindow().setAttributes(layoutParams);
	}
	
	private void init(){
		
		btnClose = (Button)findViewById(R.id.btnAlertClose);
		btnClose.setOnClickListener(this);
		txtMess = (TextView)findViewById(R.id.txtAlertMessage);
		txtTitle = (TextView)findViewById(R.id.txtAlertTitle);
		
		//custom font
		Util.setLayoutFont(this, false, txtMess, txtTitle);
		Util.setLayoutFont(this, true, btnClose);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private void CallerIntent(Intent intent){
		// An intent without extras has nothing to show, so the screen closes at once and no sound
		// is started.
		if(intent.getExtras() == null){
			goFinish();
			return;
		}
		
		String title = intent.getStringExtra("title");
		String msgbody = intent.getStringExtra("msg_body");
		
		txtTitle.setText(title);
		txtMess.setText(msgbody);
		
		//notification_sound
		StartRingtone();
		
	}
	
	private void StartRingtone(){
		try{
			// Any failure here, such as no default notification sound being available, is only
			// logged, so the alert is still shown, just silently.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = RingtoneManager.getRingtone(AlertNotification.this, notification);
			ringtone.play();
		}catch(Exception e){
			Log.v(TAG+" StartRingtone", e.toString());
		}
	}
	
	private void StopRingtone(){
		try{
			// The field stays null when the screen closed for lack of extras or when starting the
			// sound failed before assignment.
			if(ringtone != null){
				if(ringtone.isPlaying()){
					ringtone.stop();
				}
			}
		}catch(Exception e){
			Log.v(TAG+" StopRingtone", e.toString());
		}
	}

	private void goFinish(){
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		goFinish();
	}
	
	@Override
	public void onClick(View v) {
		goFinish();
	}
	
	@Override
	protected void onDestroy() {
		// Stopping here covers every way the screen closes, since both the button and Back only
		// call finish.
		StopRingtone();
		
		super.onDestroy();
	}

}
