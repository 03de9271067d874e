/*
 * Builds its screen in code: a camera surface, the viewfinder overlay and a switch button stacked
 * in a frame. The camera starts only when the surface exists and the activity is resumed, and it
 * is closed on pause. Frames arrive one per request; each is decoded on a new thread, and when it
 * holds no code the next frame is requested from the main thread. The first successful decode
 * becomes display text and is returned to the caller.
 */
package com.selvato.customer.scancodes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selvato.customer.dialog.SwitchCameraDialog;
import com.selvato.customer.scancodes.camera.CameraManager;
import com.selvato.customer.scancodes.result.ResultHandlerFactory;
import com.selvato.customer.utility.Common;

/**
 * Scans a QR code or barcode from the camera preview. Each preview frame is decoded off the main
 * thread; a frame without a code asks for the next one. The first code found goes back to the
 * caller under Common.BUNDLE_SCANNER.BUNDLE_KEY with Common.RESULT_CODE_SCANNER.
 */
public class DecoderActivity extends Activity implements IDecoderActivity, SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler();
	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private SurfaceHolder holder;
	/**
	 * Tracks whether the preview surface exists, so onResume restarts the camera only when the
	 * surface outlived the pause.
	 */
	private boolean hasSurface = false;
	/**
	 * Set by the switch dialog and passed to the camera manager on every start; it starts as the
	 * back camera.
	 */
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		viewfinderView = new ViewfinderView(this);
		Button btnSwitch = new Button(this);
		btnSwitch.setText("Switch camera");
		btnSwitch.setOnClickListener(this);
		root.addView(surfaceView);
		root.addView(viewfinderView);
		root.addView(btnSwitch, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		cameraManager = new CameraManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first launch the surface is not ready yet, so surfaceCreated starts the camera
		// instead.
		if (hasSurface)
			startCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause; onResume or surfaceCreated opens it again.
		cameraManager.closeDriver();
		super.onPause();
	}

	private void startCamera() {
		try {
			cameraManager.openDriver(holder, facing);
			cameraManager.requestPreviewFrame(this);
		} catch (Exception e) {
			Log.v(TAG + " startCamera", e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		new SwitchCameraDialog(this) {
			@Override
			public void OnSwitchCameraClick(int cameraFacing) {
				facing = cameraFacing;
				if (hasSurface)
					startCamera();
			}
		}.show();
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		// Wraps the whole frame, with its size read from the camera's preview parameters, in a
		// binarizer the reader can decode.
		final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(cameraManager.buildLuminanceSource(data, camera)));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Result result = reader.decode(bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							handleDecode(result, null);
						}
					});
				} catch (NotFoundException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// NotFoundException means this frame had no code, so another single
							// frame is requested; the request is posted so it runs on the main
							// thread.
							cameraManager.requestPreviewFrame(DecoderActivity.this);
						}
					});
				} finally {
					// Clears the reader's state after every attempt, so the next frame starts
					// fresh.
					reader.reset();
				}
			}
		}).start();
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// The handler's display text has carriage returns removed before it goes into the result
		// intent.
		CharSequence contents = ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents();
		setResult(Common.RESULT_CODE_SCANNER, new Intent().putExtra(Common.BUNDLE_SCANNER.BUNDLE_KEY, contents.toString()));
		finish();
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (!hasSurface) {
			hasSurface = true;
			// The flag guards against a repeated create callback opening the camera a second time.
			startCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}
}
