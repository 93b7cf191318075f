/*
 * Shows the camera preview and tries to decode a QR code from each preview frame. hasSurface
 * records whether the preview surface exists. The camera is opened when the surface is first
 * created, or in onResume if the surface is already there, and released in onPause. A frame that
 * fails to decode is dropped. The first success posts a QrEvent on the default EventBus and closes
 * the screen.
 */
package com.dorravik.wemap.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorravik.wemap.event.QrEvent;
import com.dorravik.wemapnew_mtc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/** The QR scanner: shows the camera's preview, decodes its frames and posts the first code it reads as a QrEvent. */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	@ViewInject(id = R.id.preview_view)
	SurfaceView mPreview;
	Camera mCamera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. It lets onResume open the camera only
	 * when there is a surface to draw on.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		FinalActivity.initInjectedView(this);
		mPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera(mPreview.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the callback first stops frames from reaching onPreviewFrame while the camera
		// is being released.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void openCamera(SurfaceHolder holder) {
		// Camera.open() opens the first back-facing camera.
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the preview cannot attach to the surface, the screen closes without posting an
			// event.
			finish();
			return;
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The source covers the whole frame. It reads the first width*height bytes as luminance,
		// which holds for the default NV21 preview format.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		QrEvent event = new QrEvent();
		try {
			event.scanValue = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// No code in this frame; the callback stays set, so the next frame is tried.
			return;
		}
		// The callback is removed before posting, so a later frame cannot post a second event
		// before finish takes effect.
		camera.setPreviewCallback(null);
		EventBus.getDefault().post(event);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps the camera from being opened twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, onResume will not reopen the camera; the next surfaceCreated does.
		hasSurface = false;
	}
}
