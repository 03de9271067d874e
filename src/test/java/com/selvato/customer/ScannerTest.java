/*
 * Drives the card screen's QR scanner with no real camera. openScanner registers a back and a
 * front camera, clicks the scan button, follows the started DecoderActivity and calls its
 * surfaceCreated. frame has to come after that, because it reads the camera from the scanner's
 * camera manager and pushes one NV21 preview frame, blank or holding a QR code, into its callback.
 * The tests check that a decoded number returns result 201 and fills the card field, and that a
 * blank frame keeps the scanner open until the front camera decodes a code.
 */
package com.selvato.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvato.customer.scancodes.DecoderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class ScannerTest {

	/** The device: a back and a front camera; the scanner opened from the card screen, its surface ready. */
	private DecoderActivity openScanner(CardInfoActivity card) {
		// Each camera is registered under an id equal to its facing constant, so the front
		// camera's id is CAMERA_FACING_FRONT, the value the switch test later expects as the last
		// opened id.
		for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		card.findViewById(R.id.btnSelectCreditQRCode).performClick();
		// The scan button must start the scanner for a result with request code 200, the pending
		// request Robolectric later uses to route the result back.
		assertEquals(200, shadowOf(card).peekNextStartedActivityForResult().requestCode);
		DecoderActivity scanner = Device.follow(card, DecoderActivity.class);
		scanner.surfaceCreated(((SurfaceView) root(scanner).getChildAt(0)).getHolder());
		return scanner;
	}

	private static ViewGroup root(DecoderActivity scanner) {
		return (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The camera hands the waiting preview callback an NV21 frame: blank, or holding the text as a QR code. */
	private void frame(DecoderActivity scanner, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by interleaved chroma at quarter size, so a 640
		// by 480 preview needs 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 235);
		if (text != null) {
			// The code is as tall as the preview, so it fits the frame height; each set module at
			// (x, y) darkens luma byte y*width+x, e.g. (3, 2) in a 640-wide frame is byte 1283.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y))
						nv21[y * size.width + x] = 16;
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	private static String number(CardInfoActivity card) {
		return ((EditText) card.findViewById(R.id.txtCardNumber)).getText().toString().trim();
	}

	@Test
	public void scannedNumberFillsTheCardField() throws Exception {
		Device.signIn(Device.customer("sam", false), "pass1234");
		CardInfoActivity card = Device.start(CardInfoActivity.class);
		DecoderActivity scanner = openScanner(card);
		frame(scanner, "4111111111111111");
		assertTrue(Device.waitFor(scanner::isFinishing, 5000));
		assertEquals(201, shadowOf(scanner).getResultCode());
		// Robolectric matches this intent to the one started with request code 200 and hands the
		// scanner's result back to the card screen.
		shadowOf(card).receiveResult(new Intent(card, DecoderActivity.class), 201, shadowOf(scanner).getResultIntent());
		assertEquals("4111 1111 1111 1111", number(card));
	}

	@Test
	public void blankFrameKeepsScanningAndSwitchReopensTheCamera() throws Exception {
		Device.signIn(Device.customer("kit", false), "pass1234");
		CardInfoActivity card = Device.start(CardInfoActivity.class);
		DecoderActivity scanner = openScanner(card);
		frame(scanner, null);
		// A condition that never holds makes waitFor just let 500 ms pass, time enough for a
		// decode of the blank frame to have closed the scanner.
		Device.waitFor(() -> false, 500);
		assertFalse(scanner.isFinishing());
		assertEquals("", number(card));

		root(scanner).getChildAt(2).performClick();
		Device.dialogClick(R.id.btnCameraFront);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		frame(scanner, "5500000000000004");
		assertTrue(Device.waitFor(scanner::isFinishing, 5000));
		// The extra key carries the bare digits; only the card screen adds the spaces.
		assertEquals("5500000000000004", shadowOf(scanner).getResultIntent().getStringExtra("key"));
	}
}
