/*
 * Follows the set-up of a new host. The phone sees the host's hotspot and the home Wi-Fi, joins
 * the hotspot, picks the host found there and unlocks it with its pattern. It then sends the host
 * the home network and its password. The test checks the SSID, password and relay address the host
 * received, and that the relay bound the host to the account.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.syrora.dorsavan.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayService;
import standin.Home;

/** Job 3: a new host: join its hotspot, link it, give it the home Wi-Fi. */
public class HostSetUpNewTest extends HostTestCase {

    @Test
    public void setUpANewHostJoinItsHotspotLinkItAndGiveItTheHomeWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        String hotspot = home.host.apSsid();
        // The scan shows both networks, yet the list at 627 must hold only the hotspot.
        shadowOf(wifi).setScanResults(Arrays.asList(scan(hotspot), scan(HOME_WIFI)));
        Activity main = openMainWithoutHost();
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_host_add);
        Activity hosts = next(hub);
        tap(hosts, R.id.ly_tap_right);
        tap(hosts, R.id.btn_host_add_sure);

        ListView hotspots = view(hosts, R.id.lv_s_wifi);
        assertEquals(Arrays.asList(hotspot), rows(hotspots));
        // The user has joined the host's hotspot in Android's settings, as the host's leaflet says.
        onWifi(hotspot);
        clickRow(hotspots, 1);
        waitUntil("the hosts found on the hotspot", () -> {
            // Picking the hotspot swaps in a new list with the same id, so the old list object is
            // excluded.
            ListView found = (ListView) shownIn(hosts.getWindow().getDecorView(), R.id.lv_s_wifi);
            return found != null && found != hotspots && rows(found).contains("Home 127.0.0.2");
        });
        clickRow(view(hosts, R.id.lv_s_wifi), 1);
        drawPattern(Home.DEMO_HOST_PASSWORD);
        // The switch button's text changing to wifi_tip_connect marks that the host is linked.
        waitUntil("the new host's page", () -> string(R.string.wifi_tip_connect).equals(textOf(hosts, R.id.btn_host_switch)));

        tap(hosts, R.id.btn_host_switch);
        tap(hosts, R.id.tv_wifi_ssid);
        ListView networks = view(hosts, R.id.lv_s_wifi);
        // position finds the home network's row by the start of its text.
        clickRow(networks, position(networks, HOME_WIFI));
        assertEquals(HOME_WIFI, textOf(hosts, R.id.tv_wifi_ssid));
        ((EditText) view(hosts, R.id.etv_wifi_password)).setText("home-secret");
        tap(hosts, R.id.btn_connect);
        waitUntil("the set-up ends", hosts::isFinishing);
        assertEquals(HOME_WIFI, GatewayService.gateway(home.host).getString("ssid"));
        assertEquals("home-secret", home.host.uplinkPassword);
        // The host must also have been given the relay's address, as ip:port.
        assertEquals(Home.RELAY_IP + ":" + Home.RELAY_PORT, home.host.relayAddress);
        assertTrue(home.relay.account(Home.DEMO_ACCOUNT).hosts.containsKey(home.host.mac));
    }

    /**
     * Both scan results share one BSSID; only their SSIDs tell them apart.
     */
    private static ScanResult scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        return result;
    }
}
