/*
 * Shows an incoming message in a full-screen alert with a text box for a reply, plays the
 * notification sound, and sends the reply to a driver or to the dispatcher depending on the
 * "this_driver" extra. CallerIntent stores "this_driver" and "this_id" in fields that sendMessage
 * later passes to MsgToDriverTask or MsgToDispatcherTask. When a task reports success, the reply
 * is stored as an outgoing MsgLog row in SQLite and a broadcast announces the new log entry. After
 * the task's result the screen closes, whether the send succeeded or not.
 */
package com.selvato.customer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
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
import android.widget.EditText;
import android.widget.TextView;

import com.selvato.customer.asynctask.MsgToDispatcherTask;
import com.selvato.customer.asynctask.MsgToDriverTask;
import com.selvato.customer.obj.MsgLog;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Util;

public class AlertReplyMessage extends Activity implements View.OnClickListener {

	protected final String TAG = getClass().getSimpleName();
	
	private Button btnSend, btnBack;
	private TextView txtMess, txtTitle;
	private EditText txtTextMessge;
	private Ringtone ringtone = null;
	
	/**
	 * Picks the recipient of the reply: true sends through MsgToDriverTask, false (also the value
	 * when the extra is missing) through MsgToDispatcherTask.
	 */
	private Boolean this_driver = false;
	/**
	 * Passed unchanged to whichever task sends the reply; 0 when the intent has no "this_id"
	 * extra.
	 */
	private int this_id = 0;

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
		setContentView(R.layout.alert_reply_dialog_layout);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;		
	    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;	
	    getWindow().setAttributes(layoutParams);
	}
	
	private void init(){
		
		btnSend = (Button)findViewById(R.id.btnAlertSend);
		btnBack = (Button)findViewById(R.id.btnAlertBack);
		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		txtTextMessge = (EditText)findViewById(R.id.txtAlertTextMessage);
		txtMess = (TextView)findViewById(R.id.txtAlertMessage);
		txtTitle = (TextView)findViewById(R.id.txtAlertTitle);
		
		//custom font
		Util.setLayoutFont(this, false, txtMess, txtTitle);
		Util.setLayoutFont(this, false, txtTextMessge);
		Util.setLayoutFont(this, false, btnSend);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private void CallerIntent(Intent intent){
		// Without extras there is no message to answer, so the screen closes before any sound
		// starts and the fields keep their defaults.
		if(intent.getExtras() == null){
			goFinish();
			return;
		}
		
		String title = intent.getStringExtra("title");
		String msgbody = intent.getStringExtra("msg_body");
		
		this_driver = intent.getBooleanExtra("this_driver", false);
		this_id = intent.getIntExtra("this_id", 0);
		
		txtTitle.setText(title);
		txtMess.setText(msgbody);
		
		//notification_sound
		StartRingtone();
		
	}
	
	private void StartRingtone(){
		try{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = RingtoneManager.getRingtone(AlertReplyMessage.this, notification);
			ringtone.play();
		}catch(Exception e){
			Log.v(TAG+" StartRingtone", e.toString());
		}
	}
	
	private void StopRingtone(){
		try{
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
	
	/**
	 * Sent to receivers registered for MainActivity.INTENT_FILTER_INFO; the "keys" extra names the
	 * event, here a new message-log row.
	 */
	private void updateUIMsgLog(){
		Intent intent = new Intent(MainActivity.INTENT_FILTER_INFO);
		intent.putExtra("keys", "home.new.msglog");		
		sendBroadcast(intent);
	}
	
	/**
	 * Empty text is never logged. Each row gets the current date and is_out marks its direction,
	 * true for replies sent from this screen. The broadcast goes out only when addMsgLog returns a
	 * value above 0, and any exception is just logged, so a logging failure never keeps the screen
	 * from closing.
	 */
	private void updateMsgLog(String msg, boolean is_out){
		try{
			if(!msg.isEmpty()){
				MsgLog model = new MsgLog();
				model.setMsg(msg);
				model.setDate(Util.GetDateNow());
				model.setOut(is_out);
				
				MySQLiteHelper db = new MySQLiteHelper(this);
				long ret = db.addMsgLog(model);
				
				Log.v(TAG+" updateMsgLog", "insert:"+ret);
				
				if(ret > 0){
					updateUIMsgLog();
				}
			}
		}catch(Exception e){
			Log.v(TAG+" updateMsgLog", e.toString());
		}
	}
	
	/**
	 * Only emptiness is checked: "" marks the box as an error and blocks sending, while text of
	 * only spaces, such as "  ", passes because isEmpty is false.
	 */
	private boolean validInput(String txt){
		boolean is_valid = true;
		if(!txt.isEmpty()){
			is_valid = true;
			Util.setInputViewValid(txtTextMessge);
		}else{
			is_valid = false;
			Util.setInputViewError(txtTextMessge);
		}
		return is_valid;
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnBack){
			goFinish();
			
		}else if(v == btnSend){
			
			// Final because the anonymous tasks' OnResult uses it after the send, to log exactly
			// the text that was sent.
			final String txt = txtTextMessge.getText().toString();
			
			if(validInput(txt)){
				
				sendMessage(txt);
			}
			
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendMessage(final String txt){
		
		// The two branches differ only in the task class; the result handling and the way the task
		// is started are the same.
		if(this_driver){
			
			MsgToDriverTask task = new  MsgToDriverTask(this, txt, this_id) {
				// Runs when the task finishes: on success a non-empty message from the task is
				// shown as a toast and the reply is logged as outgoing. In every case the screen
				// then closes, so after a failed send the typed text is not kept.
				@Override
				public void OnResult(Boolean result, String msg) {
					
					//update msg logs
					if(result){
						//display returned message
						if(!msg.isEmpty())
							Util.JToast(AlertReplyMessage.this, msg);
						
						//log sent message
						updateMsgLog(txt, true);
						
					}
					
					//close this activity
					goFinish();
				}
			};
			
			// executeOnExecutor exists from Honeycomb on, hence the TargetApi annotation;
			// Util.isApiForAsynTask chooses it or plain execute, and the serial executor runs
			// tasks one after another.
			if(Util.isApiForAsynTask())
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			else
				task.execute();
			
			
		}else{
			
			MsgToDispatcherTask task = new  MsgToDispatcherTask(this, txt, this_id) {
				@Override
				public void OnResult(Boolean result, String msg) {
					
					//update msg logs
					if(result){
						//display returned message
						if(!msg.isEmpty())
							Util.JToast(AlertReplyMessage.this, msg);
						
						//log sent message
						updateMsgLog(txt, true);
						
					}
					
					//close this activity
					goFinish();
				}
			};
			
			if(Util.isApiForAsynTask())
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			else
				task.execute();
			
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the sound on every exit path, since back, send results and Back all end in finish.
		StopRingtone();
		
		super.onDestroy();
	}

}
