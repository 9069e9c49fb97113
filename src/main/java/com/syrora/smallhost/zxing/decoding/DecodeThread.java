/*
 * Decodes camera frames on a looper thread of its own and posts each outcome to the result
 * handler, and also offers a static decode of a whole bitmap with a fresh reader. The hints are
 * built once in the constructor; run creates the reader and the handler, then opens the latch, so
 * getHandler blocks until run has got that far. The thread must be started before getHandler is
 * called, or that call waits for ever. A frame that decodes sends decode_succeeded with the
 * Result, and a ReaderException sends decode_failed.
 */
package com.syrora.smallhost.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syrora.dorsavan.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes camera frames off the main thread. Each R.id.decode message carries one frame (arg1
 * width, arg2 height, obj the NV21 bytes); the outcome goes back to the result handler as
 * R.id.decode_succeeded with the Result, or R.id.decode_failed.
 */
public final class DecodeThread extends Thread {

	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints;
	/**
	 * Counted down once in run, after handler is set; a successful await in getHandler also makes
	 * that write visible to the calling thread.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, Collection<BarcodeFormat> decodeFormats, String characterSet) {
		this.resultHandler = resultHandler;
		this.hints = buildHints(decodeFormats, characterSet);
	}

	/**
	 * If the waiting thread is interrupted, the interrupt flag is restored and the field is
	 * returned as it is, which may still be null.
	 */
	Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		// Must come before new Handler(): the no-argument Handler binds to this thread's looper
		// and throws if there is none.
		Looper.prepare();
		// One reader serves every frame and is only used on this thread.
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					byte[] data = (byte[]) message.obj;
					int width = message.arg1;
					int height = message.arg2;
					Result result = decode(reader,
							new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
					if (result != null) {
						Message.obtain(resultHandler, R.id.decode_succeeded, result).sendToTarget();
					} else {
						Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
					}
				}
			}
		};
		// Opened only after handler is assigned, so no caller gets a null handler.
		handlerReady.countDown();
		// Runs until the looper is quit, as CaptureActivityHandler.quitSynchronously does.
		Looper.loop();
	}

	/** Decodes a whole image, e.g. one handed to the scanner; null when no code is found. */
	public static Result decodeBitmap(Bitmap bitmap, Collection<BarcodeFormat> decodeFormats, String characterSet) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1000 by 1000 bitmap needs a million ints, about 4 MB.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = buildHints(decodeFormats, characterSet);
		// TRY_HARDER is added only for still images, not for the per-frame hints.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		return decode(reader, new RGBLuminanceSource(width, height, pixels));
	}

	private static Result decode(MultiFormatReader reader, LuminanceSource source) {
		try {
			// decodeWithState keeps the hints already set on the reader instead of taking new
			// ones.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs whether or not decoding succeeded, so the next frame starts from a cleared
			// reader.
			reader.reset();
		}
	}

	/** Without formats from the caller, QR codes are looked for. */
	private static Map<DecodeHintType, Object> buildHints(Collection<BarcodeFormat> decodeFormats, String characterSet) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty collection counts as none; EnumSet.copyOf throws IllegalArgumentException on an
		// empty collection that is not an EnumSet.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		} else {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(decodeFormats));
		}
		// Without a character set the reader's own default applies.
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		return hints;
	}
}
