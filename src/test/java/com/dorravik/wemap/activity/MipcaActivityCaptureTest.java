/*
 * Drives the QR scanner opened from the login screen through Robolectric's shadow camera. Each
 * test starts the scanner from the intent the login screen recorded and calls the preview surface
 * callbacks by hand. It then feeds synthetic NV21 frames to the preview callback. A frame without
 * a code leaves the scanner open, while a frame with a QR code finishes it and puts the decoded
 * text in the login screen's user name field. The second test pauses and resumes the scanner to
 * check that the camera is released, and that a new one previews and decodes again.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.dorravik.wemap.ServerTestCase;
import com.dorravik.wemapnew_mtc.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest extends ServerTestCase {

	/** A white NV21 preview frame of the camera's size, with a QR code of the text in it unless the text is null. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by chroma at half that size, hence
		// width*height*3/2; a 640x480 preview gives 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Filling with 255 makes the luma plane white; only luma bytes are changed below, so every
		// chroma byte stays 255.
		Arrays.fill(nv21, (byte) 255);
		if (text != null) {
			// The matrix is 300x300 pixels and includes the quiet zone QRCodeWriter adds around
			// the code.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (code.get(x, y))
						nv21[(y + 90) * size.width + x + 170] = 0;
		}
		return nv21;
	}

	/** Opens the scanner as the login screen's scan link does; the device then creates its preview surface. */
	private ActivityController<MipcaActivityCapture> openScanner(LoginActivity login) {
		login.findViewById(R.id.scan).performClick();
		// The click only records the intent in the shadow. The scanner is then built from that
		// intent so it receives the same extras, and a wrong target fails the class name check
		// first.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), next.getComponent().getClassName());
		ActivityController<MipcaActivityCapture> scanner = Robolectric.buildActivity(MipcaActivityCapture.class, next).setup();
		SurfaceView preview = (SurfaceView) scanner.get().findViewById(R.id.preview_view);
		// Robolectric creates no real surface, so surfaceCreated is called on every registered
		// callback; the tests then expect the camera to be previewing.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		return scanner;
	}

	@Test
	public void aScannedCodeFillsTheAccount() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		MipcaActivityCapture scanner = openScanner(login).get();
		ShadowCamera camera = shadowOf(scanner.mCamera);
		assertTrue(camera.isPreviewing());
		// An all-white frame holds no code, so the scanner must stay open.
		camera.invokePreviewCallback(frame(scanner.mCamera, null));
		assertFalse(scanner.isFinishing());
		camera.invokePreviewCallback(frame(scanner.mCamera, "alice"));
		assertTrue(scanner.isFinishing());
		// The decoded text reaches the login screen that started the scanner and fills its user
		// name field.
		assertEquals("alice", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void leavingTheScannerReleasesTheCameraAndComingBackScansAgain() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		ActivityController<MipcaActivityCapture> scanner = openScanner(login);
		ShadowCamera first = shadowOf(scanner.get().mCamera);
		// Pausing must release the camera and clear mCamera. Resuming must provide a new camera,
		// which is checked by previewing and decoding again.
		scanner.pause();
		assertTrue(first.isReleased());
		assertNull(scanner.get().mCamera);
		scanner.resume();
		Camera camera = scanner.get().mCamera;
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(frame(camera, "test"));
		assertTrue(scanner.get().isFinishing());
		assertEquals("test", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
	}
}
