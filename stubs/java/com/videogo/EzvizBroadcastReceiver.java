// Stand-in for the camera cloud SDK's broadcast receiver (com.videogo). It receives the
// sign-in, device-added and connectivity broadcasts the app registers it for; the local
// stand-in keeps no network state, so it only logs what it hears.
package com.videogo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EzvizBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("EzvizBroadcastReceiver", "received " + intent.getAction());
    }
}
