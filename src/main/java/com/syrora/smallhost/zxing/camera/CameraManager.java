package com.syrora.smallhost.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the scanner, runs its preview into the scanner's surface and hands
 * single preview frames and auto-focus results to a Handler.
 */
public final class CameraManager {

	/** Delay before the next auto-focus request after one completes. */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;
	private boolean useAutoFocus;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// One frame per request: the decoder asks again after each attempt.
			if (previewHandler != null) {
				previewHandler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera and points its preview at holder. Throws IOException when there is no back
	 * camera or the surface can't be used; Camera.open throws RuntimeException when the camera is
	 * busy or not allowed.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		Camera opened = Camera.open();
		if (opened == null) {
			throw new IOException("No back camera");
		}
		try {
			opened.setPreviewDisplay(holder);
		} catch (IOException e) {
			opened.release();
			throw e;
		}
		Camera.Parameters parameters = opened.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		useAutoFocus = false;
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			useAutoFocus = true;
		}
		opened.setParameters(parameters);
		previewSize = opened.getParameters().getPreviewSize();
		// The sensor is landscape; a portrait screen shows the preview turned by 90 degrees. QR
		// codes decode in any orientation, so the frames are used as they come.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			opened.setDisplayOrientation(90);
		}
		camera = opened;
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what with arg1 width, arg2 height and obj
	 * the frame's bytes (NV21).
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Only for cameras without continuous focus: focuses once, then sends what to handler. */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing && useAutoFocus) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			camera.autoFocus(autoFocusCallback);
		}
	}
}
