package com.selvato.customer.scancodes;

import android.graphics.Bitmap;
import android.os.Handler;

import com.selvato.customer.scancodes.camera.CameraManager;
import com.google.zxing.Result;

/**
 * Interface to handle the camera and UI components for a Barcode decoder.
 */
public interface IDecoderActivity {
    void handleDecode(Result rawResult, Bitmap barcode);

    CameraManager getCameraManager();

    ViewfinderView getViewfinder();

    Handler getHandler();
}
