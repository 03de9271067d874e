/*
 * Abstract picker offering front and rear camera buttons, each shown only when the device reports
 * the matching camera feature. A tap passes the Camera.CameraInfo facing constant to the
 * subclass's OnSwitchCameraClick and then dismisses the dialog.
 */
package com.selvato.customer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.selvato.customer.R;
import com.selvato.customer.utility.Util;

public abstract class SwitchCameraDialog extends Dialog implements View.OnClickListener{
	private final String TAG=SwitchCameraDialog.class.getSimpleName();
	private Context context;
	private Button btnFront,btnRear;
	public SwitchCameraDialog(Context context) {
		super(context);
		this.context=context;
		doLayout();
		init();
		doLoad(context);
	}
	private void doLayout() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.switch_camera_dialog);		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params=this.getWindow().getAttributes();					
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);		
		this.setCancelable(true);
	}
	/**
	 * Both buttons start hidden, so doLoad, which runs after this, is the only place that shows
	 * them. On a device with neither feature, or if doLoad throws, the dialog shows no buttons and
	 * can only be closed by cancelling it.
	 */
	private void init(){
		btnFront=(Button)this.findViewById(R.id.btnCameraFront);
		btnRear=(Button)this.findViewById(R.id.btnCameraRear);
		btnFront.setVisibility(View.GONE);
		btnRear.setVisibility(View.GONE);
		btnFront.setOnClickListener(this);
		btnRear.setOnClickListener(this);		
		Util.setLayoutFont(context, false, new Button[]{btnRear,btnFront});
	}
	private void doLoad(Context context){
		try{
			PackageManager pm = context.getPackageManager();
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				btnFront.setVisibility(View.VISIBLE);			
			}
			// FEATURE_CAMERA refers to the back-facing camera, so it controls the rear button
			// only.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				btnRear.setVisibility(View.VISIBLE);				
			}		
		}catch (Exception e) {
			Log.v(TAG+" doLoad",e.toString());
		}
	}
	@Override
	public void onClick(View v) {
		// If the callback throws, the catch still dismisses, so the dialog closes whatever the
		// outcome.
		try{			
			if(v==btnFront){
				this.OnSwitchCameraClick(Camera.CameraInfo.CAMERA_FACING_FRONT);
				this.dismiss();
			}else if(v==btnRear){
				this.OnSwitchCameraClick(Camera.CameraInfo.CAMERA_FACING_BACK);
				this.dismiss();
			}
		}catch(Exception e){
			Log.v(TAG+" onClick",e.toString());
			this.dismiss();
		}
	}
	public abstract void OnSwitchCameraClick(int cameraFacing);
}
