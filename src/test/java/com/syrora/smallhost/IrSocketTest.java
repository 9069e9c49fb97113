/*
 * Robolectric tests that drive the app's screens against a simulated home and check both the
 * screens and the home's models and host tables. The first test adds the IR socket through
 * settings, the second upgrades its firmware from the device list, and the third opens its hub
 * screen to read the room and switch the outlet. Each test taps with `click` or `clickRow`, takes
 * the started screen with `next` or `waitNext`, and polls with `waitUntil` until replies from the
 * simulated host arrive.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;

import java.time.Duration;

import org.junit.Test;

import standin.Home;

/** The IR socket: adding it to the home, and its own screen (the IR hub). */
public class IrSocketTest extends IrTestCase {

    /**
     * Walks the whole add flow, first with a wrong password and then with the right one, and ends
     * with the socket renamed and placed in a room.
     */
    @Test
    public void addingTheIrSocketGivesItTheWiFiAndPutsItInARoom() {
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_dev);
        Activity devices = next(settings);
        click(devices, R.id.ly_tap_right);
        Activity addDevice = next(devices);
        click(addDevice, R.id.dev_intelligent_household);
        // Runs queued UI work for 100 ms so that the appliance group opened by the previous tap
        // can take the next tap.
        idle(Duration.ofMillis(100));
        click(addDevice, R.id.add_infrared_socket);
        Activity add = next(addDevice);
        click(add, R.id.button);
        idle(Duration.ofMillis(100));
        // The Wi-Fi name field arrives already filled with the home network's name, so the test
        // only types the password.
        assertEquals(HOME_WIFI, text(add, R.id.input_wifi_na));
        // Given a wrong password, the socket hears it and stays off the home Wi-Fi.
        type(add, R.id.input_wifi_pd, "wrong-secret");
        click(add, R.id.btn_sure);
        idle(Duration.ofMillis(100));
        assertEquals(string(R.string.iir_enter_net), progressText());
        // Polls the socket model until it has received the typed password; only then can `joined`
        // show that the join failed.
        waitUntil("the IR socket to hear the Wi-Fi", () -> "wrong-secret".equals(home.irSocketSetup.heardPassword));
        assertFalse(home.irSocketSetup.joined);
        // The host's device table is checked at its 2 rows, so the failed join must not have added
        // the socket.
        assertEquals(2, home.host.table("device").rows().size());
        assertEquals(string(R.string.iir_enter_net), progressText());
        // Leaves the progress fragment for the Wi-Fi form again, so the fields below belong to the
        // newly shown fragment.
        click(shownFragment(add), R.id.lv_left_tab);

        type(shownFragment(add), R.id.input_wifi_pd, Home.HOME_WIFI_PASSWORD);
        click(shownFragment(add), R.id.btn_sure);
        // Waits for the socket model's `mode` field to reach 1 before reading the list of found
        // devices.
        waitUntil("the IR socket to be told its mode", () -> home.irSocket.mode == 1);
        ListView found = shownFragment(add).findViewById(R.id.add_iir_dev_lv);
        // Row 1 is tapped next, so the wait needs at least two entries, not just one.
        waitUntil("the IR socket in the list", () -> found.getAdapter().getCount() > 1);
        clickRow(found, 1);
        idle(Duration.ofMillis(100));
        EditText name = add.findViewById(R.id.addiir_dev_name);
        // The suggested name is the localised socket name followed by "01".
        assertEquals(string(R.string.universal_infrared_socket) + "01", name.getText().toString());
        type(add, R.id.addiir_dev_name, "Living room IR");
        GridView rooms = add.findViewById(R.id.addiir_gv_room);
        // Saving needs the room grid to be loaded, and the home holds exactly one room.
        waitUntil("the rooms", () -> rooms.getAdapter().getCount() == 1);
        click(add, R.id.ly_tap_right);
        // Reads the host's own row through `socket()`, so the check holds only once the host has
        // stored the new name.
        waitUntil("the socket named and in its room", () -> "Living room IR".equals(socket().getString("devicename")));
        assertEquals(livingRoom(), socket().getIntValue("roomid"));
        waitUntil("the add to finish", add::isFinishing);
        assertEquals(string(R.string.add_device_success), toastText());
    }

    /**
     * Starts with the socket already joined, then waits for the device list to offer its upgrade
     * and tap it.
     */
    @Test
    public void theDeviceListOffersTheNewFirmwareAndTheHubFetchesIt() {
        Activity main = openMainWithIrSocket();
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_dev);
        Activity devices = next(settings);
        ListView list = devices.findViewById(R.id.lv_dev_list);
        // The adapter can still be null while the list loads, so that is checked before counting
        // its 3 devices.
        waitUntil("the room's devices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        int row = 0;
        // Finds the socket's row by device type, not by position, because the list's order comes
        // from the host.
        while (((SHDeviceInfoEntity) list.getAdapter().getItem(row)).getDev_type() != home.irSocket.devType) {
            row++;
        }
        // The lambdas below need an effectively final copy of the loop's counter.
        final int socketRow = row;
        waitUntil("the new firmware offered",
                () -> string(R.string.iir_need_upgrade).equals(((TextView) upgrade(list, socketRow)).getText().toString()));
        upgrade(list, socketRow).performClick();
        // The upgrade is complete once the socket model reports version "1.2"; the host's row must
        // then show the same version.
        waitUntil("the IR socket to run the new firmware", () -> "1.2".equals(home.irSocket.version));
        assertEquals("1.2", socket().getString("version"));
    }

    /** The IR socket row's update button, as the list shows it now. */
    private static View upgrade(ListView list, int row) {
        // Passing a null convertView makes the adapter inflate a fresh row, and that row's button
        // carries the same click listener as the one on screen.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.iir_upgrade_word);
    }

    /**
     * Returns the first host device row whose `dev_type` matches the socket model's, or null while
     * none exists.
     */
    private JSONObject socket() {
        for (JSONObject device : home.host.table("device").rows()) {
            if (device.getIntValue("dev_type") == home.irSocket.devType) {
                return device;
            }
        }
        return null;
    }

    @Test
    public void theHubShowsTheRoomAndSwitchesItsOutlet() {
        // Sets the readings before the app starts, so the hub's first query already returns them.
        home.irSocket.temperature = 27;
        home.irSocket.humidity = 61;
        Activity main = openMainWithIrSocket();
        click(main, R.id.ly_main_dev_control);
        Activity rooms = next(main);
        ListView devices = rooms.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> devices.getCount() == 3);
        for (int i = 0; i < devices.getCount(); i++) {
            // "IR socket" is the name `homeWithIrSocket` gives the socket in the host table.
            if ("IR socket".equals(((SHDeviceInfoEntity) devices.getItemAtPosition(i)).getDevicename())) {
                clickRow(devices, i);
            }
        }
        // `waitNext` polls until the rooms screen has started an activity, because the tap starts
        // it only after the app's own handling.
        Activity hub = waitNext(rooms);
        assertEquals(IirControlActiviy.class, hub.getClass());
        // Humidity is read straight after the temperature appears, with no separate wait.
        waitUntil("the room's temperature", () -> "27".equals(text(hub, R.id.dev_iir_temperature)));
        assertEquals("61", text(hub, R.id.dev_iir_humidity));

        click(hub, R.id.dev_iir_power_ll);
        // The tap reaches the socket model as the power value "off", then the icon follows.
        waitUntil("the outlet to switch off", () -> "off".equals(home.irSocket.power));
        ImageView power = hub.findViewById(R.id.dev_iir_power_ig);
        waitUntil("the power icon to show off",
                () -> shadowOf(power.getDrawable()).getCreatedFromResId() == R.drawable.dev_iir_power_off);
    }
}
