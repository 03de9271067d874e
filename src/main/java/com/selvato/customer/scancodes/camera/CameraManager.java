package com.selvato.customer.scancodes.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera facing the asked way, runs its preview on a surface and hands out single
 * preview frames as luminance sources for the decoder.
 */
public final class CameraManager {
	private Camera camera;

	public synchronized void openDriver(SurfaceHolder holder, int facing) throws IOException {
		closeDriver();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				camera = Camera.open(i);
		}
		if (camera == null)
			camera = Camera.open();
		if (camera == null)
			throw new IOException("No camera");
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Asks for the next preview frame; it arrives once at the callback. */
	public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null)
			camera.setOneShotPreviewCallback(callback);
	}

	/** The luminance of a whole NV21 preview frame of the camera's preview size. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, Camera frameCamera) {
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		return new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
	}
}
