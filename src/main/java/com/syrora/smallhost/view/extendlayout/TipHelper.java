package com.syrora.smallhost.view.extendlayout;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short haptic feedback for remote-control key presses.
 */
public class TipHelper {

    /**
     * Vibrates the phone for the given number of milliseconds. Does nothing on a device without
     * a vibrator.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
