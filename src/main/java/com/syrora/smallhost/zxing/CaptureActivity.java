package com.syrora.smallhost.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.zxing.camera.CameraManager;
import com.syrora.smallhost.zxing.decoding.CaptureActivityHandler;
import com.syrora.smallhost.zxing.decoding.DecodeThread;
import com.syrora.smallhost.zxing.decoding.InactivityTimer;
import com.syrora.smallhost.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描
 * <p>
 * Scans a QR code with the back camera, or decodes a picture handed to decodeImage(Bitmap). The
 * text goes back as the caller's "scanner_decode" extra asks:
 * <ul>
 * <li>3: result code 3 with the text in "qr_info" (camera pages);</li>
 * <li>1: broadcast "ir_scanner_result" within the app with the text in "scanner_result" (plug
 * remote rebinding), and RESULT_OK with the same extra;</li>
 * <li>anything else: RESULT_OK with the text in "scanner_result".</li>
 * </ul>
 * Back without a scan returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * MediaPlayer volume on the 0 to 1 scale, so 0.10f is one tenth of full volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * The camera starts once the preview surface exists (surfaceCreated) and the screen is resumed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
		// Null formats mean QR codes (see DecodeThread).
		decodeFormats = null;
		characterSet = null;

		// No beep while the phone is silent or on vibrate.
		playBeep = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException | RuntimeException e) {
			// No camera, or it is busy or not allowed: the screen stays without a preview.
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Decodes a whole picture, e.g. a saved QR code, and on success returns its text like a camera
	 * scan. Returns false, leaving the screen open, when the picture holds no code.
	 */
	public boolean decodeImage(Bitmap bitmap) {
		Result result = DecodeThread.decodeBitmap(bitmap, decodeFormats, characterSet);
		if (result == null) {
			return false;
		}
		handleDecode(result);
		return true;
	}

	/**
	 * A found code: an empty text restarts the scan, anything else goes back to the caller and
	 * closes the screen.
	 */
	public void handleDecode(Result result) {
		inactivityTimer.onActivity();
		String text = result.getText();
		if (TextUtils.isEmpty(text)) {
			if (handler != null) {
				handler.sendEmptyMessage(R.id.restart_preview);
			}
			return;
		}
		playBeepSoundAndVibrate();

		int mode = getIntent().getIntExtra("scanner_decode", 0);
		Intent data = new Intent();
		if (mode == 3) {
			data.putExtra("qr_info", text);
			setResult(3, data);
		} else {
			data.putExtra("scanner_result", text);
			if (mode == 1) {
				Intent broadcast = new Intent("ir_scanner_result");
				broadcast.setPackage(getPackageName());
				broadcast.putExtra("scanner_result", text);
				sendBroadcast(broadcast);
			}
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.seekTo(0);
				}
			});
			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
				try {
					player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				} finally {
					file.close();
				}
				player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				player.prepare();
				mediaPlayer = player;
			} catch (IOException | RuntimeException e) {
				// The beep can't be played here: scan silently.
				player.release();
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}

}
