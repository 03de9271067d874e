/*
 * Asks the user to accept or decline a wait time for a booking in a full-screen alert that loops
 * the notification sound until an answer is given, then sends the answer to the server through
 * ReplyWaitTimeTask. OK sends an acceptance with the text "Accept". Cancel first opens
 * EnterMessageDialog and sends a decline with the entered reason. The looping MediaPlayer lives in
 * mMediaPlayer and is stopped when a reply is sent, when the screen finishes and in onDestroy.
 * Back is ignored, so the screen closes only through the task's result paths or an intent without
 * extras.
 */
package com.selvato.customer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selvato.customer.asynctask.ReplyWaitTimeTask;
import com.selvato.customer.dialog.EnterMessageDialog;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.utility.Util;

public class AlertWaitTimeDialog extends Activity implements View.OnClickListener {

	protected final String TAG = getClass().getSimpleName();
	
	private Button btnOk, btnCancel;
	private TextView txtMess, txtTitle;
	/**
	 * Read from the "book_id" extra, 0 when absent, and passed to ReplyWaitTimeTask with the
	 * answer.
	 */
	private int book_id = 0;
	/**
	 * A MediaPlayer rather than a Ringtone so the sound can loop until the user answers.
	 */
	private MediaPlayer mMediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		layout();
		init();
		CallerIntent(getIntent());
	}
	
	private void layout(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.alert_wait_time_dialog_layout);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;		
	    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;	
	    getWindow().setAttributes(layoutParams);
	}
	
	private void init(){
		
		btnOk = (Button)findViewById(R.id.btnWTOk);
		btnCancel = (Button)findViewById(R.id.btnWTCancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		txtMess = (TextView)findViewById(R.id.txtWTMessage);
		txtTitle = (TextView)findViewById(R.id.txtWTTitle);
		
		//custom font
		Util.setLayoutFont(this, false, txtMess, txtTitle);
		Util.setLayoutFont(this, true, btnOk, btnCancel);
		
	}
	
	private void CallerIntent(Intent intent){
		if(intent.getExtras() == null){
			doFinish();
			return;
		}
		
		String title = intent.getStringExtra("title");
		String msgbody = intent.getStringExtra("msg_body");
		
		book_id = intent.getIntExtra("book_id", 0);
		
		txtTitle.setText(title);
		txtMess.setText(msgbody);
		
		//notification_sound
		StartSkipRingtone();
		
	}
	
	private void StartSkipRingtone(){
		try{
			// Stops and releases a player left from an earlier call before a new one replaces the
			// field.
			StopRingtone();
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, notification);
			
			// only play while the notification stream is not muted
			final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				// With looping on, the sound repeats until StopRingtone runs.
				mMediaPlayer.setLooping(true);
				// prepare is synchronous and must finish before start; when the stream is muted
				// the player is created but never prepared or started.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		}catch(Exception e){
			Log.v(TAG+" StartSkipRingtone", e.toString());
		}
	}
	
	private void StopRingtone(){
		try{
			if(mMediaPlayer != null){
				// The inner finally releases the player even if stop throws, as it can for a
				// player never prepared because the notification stream was muted.
				try{
					mMediaPlayer.stop();
				}finally{
					mMediaPlayer.release();
				}
			}
		}catch(Exception e){
			Log.v(TAG+" StopRingtone", e.toString());
		}
	}

	private void doFinish(){
		StopRingtone();
		this.finish();
	}
	
	/**
	 * Left empty so Back cannot dismiss the alert; the user has to answer through OK or Cancel.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void onDestroy() {
		StopRingtone();
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		 // Cancel does not decline at once; the decline is sent only after a reason is entered.
		 if(v == btnCancel){
			dialogEnterReason();
			
		}else if(v == btnOk){
			
			//send reply to server
			replyWaitTime(true, "Accept");
			
		}
		
	}

	private void dialogEnterReason(){
		try{
			
			EnterMessageDialog dialog = new  EnterMessageDialog(AlertWaitTimeDialog.this) {
				
				@Override
				public void OnResult(EnterMessageDialog objDialog, String body) {
					// The reason dialog is closed first, then its text is sent as the decline
					// message.
					objDialog.dismiss();
					replyWaitTime(false, body);
				}
			};
			dialog.setJCancelable(false);
			dialog.setJHintText("Enter your reason");
			dialog.show();
			
		}catch(Exception e){
			Log.v(TAG+" dialogEnterReason", e.toString());
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void replyWaitTime(boolean is_ok, String msg){
		try{
			// The sound stops as soon as an answer is sent, before the server replies.
			StopRingtone();
			ReplyWaitTimeTask task = new  ReplyWaitTimeTask(this, book_id, is_ok, msg) {
				
				@Override
				public void OnResult(Boolean validError,
						Boolean result, String msg) {
					// On a validation error the alert is shown and this screen stays open, so OK
					// or Cancel can be pressed again. Otherwise a non-empty server message is
					// shown in a dialog whose Close finishes the screen, and an empty one finishes
					// it directly.
					if(validError){
						if(!msg.isEmpty())
							Util.JAlert(AlertWaitTimeDialog.this, msg);
						
					}else{
						if(!msg.isEmpty()){
							displayAlert(msg);
						}else{
							doFinish();
						}
					}
				}
			};
			
			if(Util.isApiForAsynTask())
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			else
				task.execute();
			
		}catch(Exception e){
			Log.v(TAG+" replyWaitTime", e.toString());
		}
	}
	
	private void displayAlert(String msg){
		// Only the Close callback does anything; it dismisses the dialog and then finishes this
		// screen.
		JAlertDialog dialog = new JAlertDialog(AlertWaitTimeDialog.this, msg, JAlertDialog.TYPE_JALERT.CLOSE) {
			
			@Override
			public void OnJOkClick(JAlertDialog jDialog) {
				
			}
			
			@Override
			public void OnJCloseClick(JAlertDialog jDialog) {
				jDialog.dismiss();
				doFinish();
			}
			
			@Override
			public void OnJCancelClick(JAlertDialog jDialog) {
				
			}
		};
		
		dialog.setJCancelable(false);
		dialog.show();
	}
	

}
