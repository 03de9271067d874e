/*
 * Collects a whole-star rating of one to five and an optional note for the booking id passed as
 * "ref", then submits them with a RatingTask. On success it shows the server message, returns
 * RESULT_CODE_RATING with the original intent and closes. On failure it shows an alert and stays
 * open so the user can try again. Cancel closes without setting a result.
 */
package com.selvato.customer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvato.customer.asynctask.RatingTask;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;

public class RatingActivity extends Activity implements View.OnClickListener
{
	protected final String TAG = getClass().getSimpleName(); 
		
	private EditText txtNodes;
	private TextView txtRateBonus;
	private RatingBar ratingBar;
	private Button btnSubmit;
	private Button btnCancel;

	private int book_id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rating_layout); 
		
		init();
		CallerIntent(getIntent());		
	}
	
	private void init()
	{
		btnSubmit = (Button)findViewById(R.id.btnRatingSubmit);
		btnCancel = (Button)findViewById(R.id.btnCancelRating);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		txtNodes = (EditText)findViewById(R.id.txtTextRating);
		txtRateBonus = (TextView)findViewById(R.id.txtRateBonus);
		Util.setLayoutFont(this, false, btnCancel, btnSubmit);
		Util.setLayoutFont(this, false, txtNodes);
		Util.setLayoutFont(this, false, txtRateBonus);
		ratingBar = (RatingBar)findViewById(R.id.ratingbar);
		// The rating starts at 3 in whole-star steps. setTextRating is called directly because the
		// listener is attached only afterwards.
		ratingBar.setRating(3);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		setTextRating(ratingBar.getRating());
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				setTextRating(rating);
			}
        });
	}
	
	private void CallerIntent(Intent intent)
	{
		if(intent != null)
		{
			// A ref of 0, whether missing or explicit, closes the screen, since there is no
			// booking to rate.
			book_id = intent.getExtras().getInt("ref", 0);
			if(book_id == 0)
				finish();
		}		
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == btnCancel){
			finish();}
		else if(v == btnSubmit){
			postRating();}
	}
	
	private void setTextRating(float rating)
	{
		// The cast truncates, so a rating of 4.0 shows as "Driver Rating: 4".
		txtRateBonus.setText("Driver Rating: " + (int)rating );
	}
	
	private int getRating()
	{
		return (int)ratingBar.getRating();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void postRating()
	{	
		// The note is trimmed, and an empty note is still submitted.
		String nodes = txtNodes.getText().toString().trim();
		int rate = getRating();
		RatingTask ratingTask = new RatingTask(this, book_id, rate, nodes) {
			
			@Override
			public void OnResult(Boolean result, String message) 
			{
				if(result) 
				{ 
					if(!message.isEmpty())
						Toast.makeText(RatingActivity.this, message, Toast.LENGTH_SHORT).show();
					
					setResultRating(); 
				}
				else
				{
					if(!message.isEmpty())
						Util.JAlert(RatingActivity.this, message);
				}
			}
		};
		
		// executeOnExecutor needs API 11, hence the version check and @TargetApi. SERIAL_EXECUTOR
		// runs this task one at a time with the app's other serial tasks.
		if(Util.isApiForAsynTask())
			ratingTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		else
			ratingTask.execute();
	}
	
	private void setResultRating()
	{
		Intent intent = getIntent();
		// The caller's own intent is returned unchanged, so the result still carries its "ref"
		// extra.
		setResult(Common.RESULT_CODE_RATING, intent);
		finish();
	}
}
