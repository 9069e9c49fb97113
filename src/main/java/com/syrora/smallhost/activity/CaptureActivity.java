package com.syrora.smallhost.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.zxing.decoding.CaptureActivityHandler;
import com.syrora.smallhost.zxing.decoding.InactivityTimer;
import com.syrora.smallhost.zxing.view.ViewfinderView;

import java.util.Vector;

/**
 * 二维码扫描
 * 
 * 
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

	/**
	 * Only the layout is set here. The SurfaceHolder callbacks below are empty, so surface changes
	 * neither start nor stop anything in this class.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
