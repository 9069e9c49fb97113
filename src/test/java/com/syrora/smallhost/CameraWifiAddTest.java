/*
 * Adds a camera on its own Wi-Fi after scanning its QR code. The test sends the home network and
 * password to the camera and relinks the phone to the host through the gesture lock. It then names
 * the camera and checks the row stored in the host. Each step's fragment appears only after the
 * previous click, so each step waits for its view before it acts.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.add.LinkHostActivity;
import com.syrora.smallhost.fragment.AddCameraWifiTipFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vstc2.nativecaller.NativeCaller;

/**
 * A camera added by scanning its QR code, on the Wi-Fi page (AddCameraWifiTipFragment): the camera
 * gets the home Wi-Fi, the phone links to the host again, the camera is stored in the host and
 * listed.
 */
public class CameraWifiAddTest extends CameraTestCase {
    /** The host's password as a gesture: the cells 0, 1, 2, 5, 8. */
    private static final String HOST_GESTURE = "01258";

    @Test
    public void aCameraScannedOnItsWifiJoinsTheHomeWifiAndIsStoredAndListed() throws Exception {
        // Registers the camera under UID with its user and password, so the app's native calls can
        // reach it and the test can read back the Wi-Fi it gets.
        NativeCaller.Camera camera = NativeCaller.registerCamera(UID, CAMERA_USER, CAMERA_PASSWORD);
        // Makes HOME_WIFI one of the networks the camera reports.
        NativeCaller.registerNetwork(HOME_WIFI, "00:11:22:33:44:55", 4, 6, -40);
        // The host's lock must match the gesture drawn later.
        home.host.password = HOST_GESTURE;
        Activity main = openMainOnHost();
        Activity kinds = openAddCamera(main);
        GridView grid = (GridView) shownFragment(kinds).findViewById(R.id.gv);
        // Taps the second camera kind, the one that leads to the Wi-Fi add flow.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity link = next(kinds);
        click(fragmentView(link, AddCameraWifiTipFragment.class), R.id.get_qr);
        // The QR payload is JSON whose ID field carries the camera's UID.
        scan(link, "{\"ID\":\"" + UID + "\"}");

        Activity step = next(link);
        type(shownFragment(step), R.id.dev_pd, CAMERA_PASSWORD);
        click(shownFragment(step), R.id.add_link);

        // The camera's Wi-Fi: the phone's network, picked from the networks the camera sees.
        waitUntil("the Wi-Fi step", () -> shownFragment(step).findViewById(R.id.wifi_na) != null);
        View wifi = shownFragment(step);
        assertEquals(HOME_WIFI, text(wifi, R.id.wifi_na));
        click(wifi, R.id.wifi_na);
        // Runs the pending work on the main looper so the network dialog exists before it is
        // looked up.
        idle(java.time.Duration.ZERO);
        ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.add_iir_wifi_dialog_lv);
        // Only the network registered above should be listed.
        assertEquals(1, networks.getAdapter().getCount());
        networks.performItemClick(null, 0, 0);
        type(wifi, R.id.wifi_pd, "homepass1");
        click(wifi, R.id.add_link);
        // The camera received the chosen SSID, so the Wi-Fi step reached the camera and not just
        // the screen.
        assertEquals(HOME_WIFI, camera.getWifiSsid());

        // The phone links to the host on the home Wi-Fi again.
        assertEquals(string(R.string.p_link_host), toastText());
        Activity linkHost = next(step);
        assertEquals(LinkHostActivity.class, linkHost.getClass());
        ListView hosts = (ListView) linkHost.findViewById(R.id.lv_host_list);
        // Waits for a host row whose state is "-1", which is how the found host is listed.
        waitUntil("the host found on the Wi-Fi", () -> row(hosts, h -> "-1".equals(((Map<?, ?>) h).get("state"))) >= 0);
        tapRow(hosts, h -> "-1".equals(((Map<?, ?>) h).get("state")));
        PopupWindow lock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View gesture = lock.getContentView().findViewById(R.id.gv_alarm_update_lock);
        // A gesture cannot be drawn on a view that is not laid out yet, since its cells have no
        // size.
        waitUntil("the gesture lock laid out", () -> gesture.getWidth() > 0);
        draw(gesture, 0, 1, 2, 5, 8);
        waitUntil("the link to the host", linkHost::isFinishing);
        // Robolectric does not deliver results between activities, so the link screen's result is
        // handed to the step screen by hand.
        shadowOf(step).receiveResult(linkHost.getIntent(), shadowOf(linkHost).getResultCode(),
                shadowOf(linkHost).getResultIntent());

        // After the relink, add_link is pressed again to go on to the naming step.
        click(shownFragment(step), R.id.add_link);
        waitUntil("the naming step", () -> shownFragment(step).findViewById(R.id.addiir_dev_name) != null);
        View naming = shownFragment(step);
        // Waits for the room grid to fill so the save has a room to use.
        waitUntil("the rooms", () -> ((GridView) naming.findViewById(R.id.addiir_gv_room)).getAdapter().getCount() > 0);
        type(naming, R.id.addiir_dev_name, "Hall camera");
        click(naming, R.id.ly_tap_right);
        waitUntil("the screen to close", step::isFinishing);

        // The test expects the new camera in the host's third device row, at index 2.
        JSONObject stored = home.host.table("device").rows().get(2);
        assertEquals("Hall camera", stored.getString("devicename"));
        assertEquals(UID, stored.getString("extreadd"));
        // The camera password is stored as dev_pd inside the states JSON.
        assertEquals(CAMERA_PASSWORD, JSONObject.parseObject(stored.getString("states")).getString("dev_pd"));
        openDeviceList(main, "Hall camera");
    }
}
