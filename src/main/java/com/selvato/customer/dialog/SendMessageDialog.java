/*
 * Dialog for composing a text message and sending it either to a driver or to the dispatcher,
 * chosen by the this_driver flag, with id handed to the send task. OK checks that the text is not
 * empty, then starts the matching async task. On success, its OnResult callback shows any returned
 * text, stores the message as outgoing in SQLite and broadcasts a refresh. It then dismisses the
 * dialog whether or not the send succeeded. Cancel only dismisses, and back does not close it
 * because the dialog is not cancellable.
 */
package com.selvato.customer.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvato.customer.MainActivity;
import com.selvato.customer.R;
import com.selvato.customer.asynctask.MsgToDispatcherTask;
import com.selvato.customer.asynctask.MsgToDriverTask;
import com.selvato.customer.obj.MsgLog;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Util;

public class SendMessageDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = SendMessageDialog.class.getSimpleName();
	private Activity context;
	private TextView txtTitle;
	private EditText txtMess;
	private Button btnOk, btnCancel;
	/**
	 * Passed unchanged to whichever send task runs.
	 */
	private int id = 0;
	private boolean this_driver=false;
	public SendMessageDialog(Activity context, int id,boolean this_driver) {
		super(context);
		this.context = context;
		this.id = id;
		this.this_driver=this_driver;
		doLayout();
		init();
	}

	private void init() {
		txtTitle = (TextView) this.findViewById(R.id.lblTitle);
		txtMess = (EditText) this.findViewById(R.id.txtValueMessage);
		btnOk = (Button) this.findViewById(R.id.btnOkMessage);
		btnCancel = (Button) this.findViewById(R.id.btnCancelMessage);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		Util.setLayoutFont(context, false, txtTitle);
		Util.setLayoutFont(context, false, new EditText[]{txtMess});
		Util.setLayoutFont(context, true, new Button[]{btnCancel, btnOk});
	}

	private void doLayout() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.send_message_dialog_layout);
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
		this.setCancelable(false);
	}

	public void setJTitle(String title) {
		txtTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == btnOk) {
				boolean isFlag = true;
				final String sms = txtMess.getText().toString();
				// The text is not trimmed, so a message of only spaces such as "  " passes and is
				// sent.
				if (sms.isEmpty()) {
					isFlag = false;
					Util.setInputViewError(txtMess);
				} else
					Util.setInputViewValid(txtMess);
				if (isFlag)
					this.postMessageToHost(sms);
			} else if (v == btnCancel) {
				dismiss();
			}
		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}

	}

	/**
	 * executeOnExecutor exists from API 11, hence the annotation, and when Util.isApiForAsynTask
	 * is false the plain execute call is used instead. If building or starting a task throws, the
	 * exception is logged and the dialog stays open.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void postMessageToHost(final String msg) {
		try {
			if(this_driver){
				MsgToDriverTask smsToCustTask = new MsgToDriverTask(
						context, msg, id) {
					@Override
					public void OnResult(Boolean isResult, String result) {
						// On failure nothing is shown or stored, but the dialog still closes
						// below, so the typed text is lost.
						if (isResult) {
							if (!result.isEmpty())
								Toast.makeText(SendMessageDialog.this.context, result, Toast.LENGTH_SHORT)
										.show();
							SendMessageDialog.this.updateMsgLog(msg, true);
						}
						SendMessageDialog.this.dismiss();
					}
				};
				if (Util.isApiForAsynTask()) {
					smsToCustTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				} else {
					smsToCustTask.execute();
				}
			}else{
				MsgToDispatcherTask smsToCab = new MsgToDispatcherTask(
						context, msg, id) {
					@Override
					public void OnResult(Boolean isResult, String result) {
						if (isResult) {
							if (!result.isEmpty())
								Util.JToast(SendMessageDialog.this.context, result);
							SendMessageDialog.this.updateMsgLog(msg, true);
						}
						SendMessageDialog.this.dismiss();
					}
				};
				if (Util.isApiForAsynTask()) {
					smsToCab.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				} else {
					smsToCab.execute();
				}
			}
			
		} catch (Exception e) {
			Log.v(TAG + " postMessageToHost", e.toString());
		}
	}
	private void updateUIMsgLog() {
		// The intent carries no message data, only the action and the "keys" value, so receivers
		// have to read the stored log to see the new entry.
		Intent intent = new Intent(MainActivity.INTENT_FILTER_INFO);
		intent.putExtra("keys", "home.new.msglog");
		context.sendBroadcast(intent);
	}
	/**
	 * Records msg with the current date and the out flag. Only a positive insert result triggers
	 * the broadcast, so a failed insert leaves the shown log unchanged.
	 */
	private void updateMsgLog(final String msg, final boolean out) {
		try {
			MsgLog msgLog = new MsgLog();
			msgLog.setMsg(msg);
			msgLog.setDate(Util.GetDateNow());
			msgLog.setOut(out);
			MySQLiteHelper mysql = new MySQLiteHelper(context);
			long insert = mysql.addMsgLog(msgLog);
			Log.v(TAG + " updateMsgLog", "insert:" + insert);
			if (insert > 0) {
				updateUIMsgLog();
			}
		} catch (Exception e) {
			Log.v(TAG + " updateMsgLog", e.toString());
		}
	}
}
