/*
 * Exercises two Wi-Fi screens reached from the hub: the hotspot password dialog and the picker for
 * the network the host joins. Scan results are planted in the shadowed Wi-Fi manager before the
 * main screen opens, so the picker has two networks to list. The network part starts only after
 * the socket service reports the native link connected again following the password change. The
 * results are read back from the host's own fields and its gateway record.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayService;

/** Job 5: the host's Wi-Fi: the password of its own hotspot, and the network it joins. */
public class HostWifiTest extends HostTestCase {

    @Test
    public void changeTheHotspotPasswordAndTheNetworkTheHostJoins() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // These results are set before any screen reads them, and the picker keeps this order, as
        // the assertion on its rows expects.
        shadowOf(wifi).setScanResults(Arrays.asList(scan(HOME_WIFI), scan("Upstairs")));
        Activity main = openMainOnHost();
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_host_modify);
        tap(hub, R.id.fl_host_wifi_pw);
        ((EditText) await(R.id.etv_dialog_content)).setText("hotspot2");
        clickShown(R.id.btn_save);
        waitUntil("the hotspot password changed", () -> string(R.string.host_psd_ok).equals(toastText()));
        assertEquals("hotspot2", home.host.apPassword);
        waitUntil("the link to the host again", SHSocketService::isNativeConnected);
        tap(hub, R.id.lv_left_tab);

        tap(hub, R.id.fl_setting_wifi);
        tap(hub, R.id.tv_wifi_ssid);
        ListView networks = view(hub, R.id.lv_s_wifi);
        assertEquals(Arrays.asList(HOME_WIFI, "Upstairs"), rows(networks));
        clickRow(networks, position(networks, "Upstairs"));
        ((EditText) view(hub, R.id.etv_wifi_password)).setText("upstairs-1");
        tap(hub, R.id.btn_connect);
        waitUntil("the settings close", hub::isFinishing);
        // The joined network is read from the gateway record built from the host, while the
        // password is read straight from the host's field.
        assertEquals("Upstairs", GatewayService.gateway(home.host).getString("ssid"));
        assertEquals("upstairs-1", home.host.uplinkPassword);
    }

    /**
     * Only the SSID varies between results and all share one BSSID, so the picker's rows differ by
     * name alone.
     */
    private static ScanResult scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        return result;
    }
}
