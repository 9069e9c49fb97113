/*
 * Makes the phone's Wi-Fi answer connect and disconnect calls the way the app sees them on a
 * device. enableNetwork keeps the superclass result and, when asked to connect, reports the
 * configured network with that id as joined. disconnect reports an empty connection. Both go
 * through report, which posts to the main looper. The connection info and the
 * NETWORK_STATE_CHANGED broadcast therefore change together, and only when a test runs that
 * looper, for example through idle or waitUntil.
 */
package com.syrora.smallhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone's Wi-Fi as Android plays it: enabling a configured network (to connect) joins it and
 * reports the new connection; disconnecting leaves the network. Reports come on the main thread,
 * as Android's do.
 */
@Implements(WifiManager.class)
public class HomeWifi extends ShadowWifiManager {

    @Override
    @Implementation
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        // The superclass records the enabled network and decides the return value; the report is
        // only added on top.
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        if (attemptConnect) {
            // The network is matched by id, so each configured network with that id gets reported.
            for (WifiConfiguration config : super.getConfiguredNetworks()) {
                if (config.networkId == netId) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    // Configured SSIDs are held in double quotes, so a stored "Home" in quotes is
                    // reported as Home, the same form onWifi uses.
                    shadowOf(info).setSSID(config.SSID.replace("\"", ""));
                    shadowOf(info).setBSSID(config.BSSID);
                    shadowOf(info).setNetworkId(netId);
                    report(info, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
                }
            }
        }
        return enabled;
    }

    @Implementation
    protected boolean disconnect() {
        // A fresh WifiInfo with nothing set, so the connection info no longer names the network
        // that was left.
        report(ShadowWifiInfo.newInstance(), NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        return true;
    }

    private void report(final WifiInfo info, final NetworkInfo.DetailedState detail, final NetworkInfo.State state) {
        // The runnable is posted rather than run at once, so callers on any thread see no change
        // until the main looper runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The connection info is set before the broadcast, so a receiver that reads
                // getConnectionInfo sees the new network.
                setConnectionInfo(info);
                Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                intent.putExtra(WifiManager.EXTRA_NETWORK_INFO,
                        ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        });
    }
}
