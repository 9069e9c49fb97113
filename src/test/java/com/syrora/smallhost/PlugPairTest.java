/*
 * Walks a fresh phone from the main screen through Settings into the plug search, picks the plug's
 * access point and sends the plug the home Wi-Fi password. It then checks that the plug, the cloud
 * and the app's own device list all reflect the pairing. onHomeWifi runs before the search starts
 * and sets the scan list, with the plug's access point in reach, that the search finds.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;

import org.junit.Test;

import standin.PlugCloud;

/** Putting a new Wi-Fi IR plug on the home network (IRAddTipFragment0, IRAddDevActivity, PlugConfig). */
public class PlugPairTest extends PlugTestCase {

    @Test
    public void aPlugFoundOnTheNetworkIsGivenTheHomeWifiAuthorisedAndListed() {
        Activity main = openMainOnHost();
        onHomeWifi();
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        Activity pairing = openPairing(settings);

        ListView found = (ListView) pairing.findViewById(R.id.ir_unadd_listview);
        // Waits for the scan to list the plug's own access point, which is named by its apSsid.
        waitUntil("the plug's own Wi-Fi in the list", () -> rows(found, R.id.tv_common_name).contains(home.plug.apSsid));
        // Row position 1 is the one tapped; the wait above only shows that the plug's access point
        // is somewhere in the list.
        clickRow(found, 1);
        // The password popup names the network the phone is connected to, as set by onHomeWifi.
        assertTrue(((TextView) popup().findViewById(R.id.tv_dialog_wifi_name)).getText().toString().contains(HOME_WIFI));
        ((EditText) popup().findViewById(R.id.etv_dialog_wifipw)).setText("home-secret");
        popup().findViewById(R.id.btn_sure).performClick();
        waitUntil("the plug joined to the app", () -> string(R.string.link_ir_ok).equals(toastText()));

        // The plug itself received the network name and the password typed in the popup.
        assertEquals(HOME_WIFI, home.plug.stationSsid);
        assertEquals("home-secret", home.plug.stationPassword);
        String user = home.plug.mainAccount;
        // The cloud now holds an owner authorisation for the phone's user on this plug and records
        // the Wi-Fi the plug joined.
        PlugCloud.Auth auth = home.plugCloud.auth(user, home.plug.token);
        assertEquals(PlugCloud.OWNER, auth.group);
        assertEquals(HOME_WIFI, home.plugCloud.devices.get(home.plug.token).wifiName);

        click(settings, R.id.fl_setting_dev);
        Activity devicesAgain = next(settings);
        ((ViewGroup) devicesAgain.findViewById(R.id.top_s_dev_bar)).getChildAt(1).performClick();
        waitUntil("the plug in the list of devices not in a room",
                () -> rows((ListView) devicesAgain.findViewById(R.id.lv_dev_list), R.id.tv_dev_name).contains(home.plug.name));
    }
}
