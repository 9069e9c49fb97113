/*
 * Drives the devices screen reached through Settings, whose first tab lists devices by room and
 * whose second lists devices in no room, and the form a row's modify button opens. Each test
 * starts with the demo light and socket in the living room plus a hall light added with no room,
 * which gets id 3. The tests rename a device and put it in a room, refuse blank or taken names,
 * take a device out of its room and then delete it, test a new device from its row, and add a
 * Zigbee device while the host reports a join.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Devices: Settings, Devices (in rooms / not in a room), a device's form. */
public class DevicesTest extends DevicesTestCase {

    /** The devices screen, opened from the main screen through Settings, with a light in no room. */
    private Activity openDevices() {
        Activity main = openMain();
        // roomid 0 puts the hall light among the devices in no room, so it is listed only on the
        // second tab.
        home.addDevice("Hall light", 0x01, 0, "{\"power\":\"off\"}");
        Activity settings = open(main, R.id.ly_main_setting);
        return open(settings, R.id.fl_setting_dev);
    }

    private static void tab(Activity devices, int position) {
        // The tabs are top_s_dev_bar's children: 0 lists by room, 1 lists devices in no room.
        click(((ViewGroup) devices.findViewById(R.id.top_s_dev_bar)).getChildAt(position));
    }

    private static AdapterView<?> deviceList(Activity devices) {
        // Looked up through the shown fragment on each call, so it finds the list of whichever tab
        // is current.
        return shown(devices).findViewById(R.id.lv_dev_list);
    }

    /** Taps a button of the device's row in the list on the screen. */
    private static void tapButton(Activity devices, String device, int button) {
        // Waits for the row first, because the list fills only after the host answers.
        waitUntil("the row of " + device, () -> row(deviceList(devices), R.id.tv_dev_name, device) != null);
        click(row(deviceList(devices), R.id.tv_dev_name, device), button);
    }

    @Test
    public void aNewDeviceIsNamedAndPutInARoom() {
        Activity devices = openDevices();
        waitUntil("the devices of the living room",
                () -> texts(deviceList(devices), R.id.tv_dev_name).containsAll(java.util.Arrays.asList("Ceiling light", "Socket")));
        assertTrue(texts(shown(devices).findViewById(R.id.lv_dev_room_list), R.id.tv_room_name).contains("Living room"));
        assertFalse(texts(deviceList(devices), R.id.tv_dev_name).contains("Hall light"));

        tab(devices, 1);
        tapButton(devices, "Hall light", R.id.btn_dev_modify);
        Activity form = follow(devices);
        View fields = shown(form);
        assertEquals(string(R.string.dev_edit), text(fields, R.id.tv_title));
        assertEquals("Hall light", text(fields, R.id.etv_dev_name));
        ((EditText) fields.findViewById(R.id.etv_dev_name)).setText("Hall lamp");
        // Picking the living room in the room grid and pressing the title bar's right action
        // saves; the form finishes once the host has the change.
        tapRow(fields.findViewById(R.id.gv_room_type), R.id.tv_dev_room_modify, "Living room");
        click(fields, R.id.ly_tap_right);
        waitUntil("the form closed", form::isFinishing);
        // Saved with the new name and roomid 1, the living room's id.
        JSONObject lamp = home.host.table("device").find(3);
        assertEquals("Hall lamp", lamp.getString("devicename"));
        assertEquals(1, lamp.getIntValue("roomid"));

        // Back on the devices screen, the second tab empties and the first tab's room lists the
        // lamp.
        backTo(devices);
        waitUntil("the device gone from the new ones", () -> texts(deviceList(devices), R.id.tv_dev_name).isEmpty());
        tab(devices, 0);
        waitUntil("the device in its room", () -> texts(deviceList(devices), R.id.tv_dev_name).contains("Hall lamp"));
    }

    @Test
    public void aDeviceNeedsANameNoOtherDeviceHas() {
        Activity devices = openDevices();
        tab(devices, 1);
        tapButton(devices, "Hall light", R.id.btn_dev_modify);
        Activity form = follow(devices);
        View fields = shown(form);
        waitUntil("the rooms", () -> texts(fields.findViewById(R.id.gv_room_type), R.id.tv_dev_room_modify).contains("Living room"));
        ((EditText) fields.findViewById(R.id.etv_dev_name)).setText("  ");
        // A name of only spaces is refused on the phone at once with tip_input_add_name.
        click(fields, R.id.ly_tap_right);
        assertEquals(string(R.string.tip_input_add_name), toastText());

        ((EditText) fields.findViewById(R.id.etv_dev_name)).setText("Socket");
        // Socket is the demo socket's name: the host refuses it, the form stays open and device 3
        // keeps its name and no room.
        click(fields, R.id.ly_tap_right);
        waitUntil("the taken-name message", () -> string(R.string.tip_name_same).equals(toastText()));
        assertFalse(form.isFinishing());
        assertEquals("Hall light", home.host.table("device").find(3).getString("devicename"));
        assertEquals(0, home.host.table("device").find(3).getIntValue("roomid"));
    }

    @Test
    public void aDeviceIsTakenOutOfItsRoomAndThenDeleted() {
        Activity devices = openDevices();
        // Deleting from a room's list, once confirmed, only takes the device out of the room: its
        // roomid becomes 0 and its row still exists.
        tapButton(devices, "Socket", R.id.btn_dev_delete);
        click(popup().getContentView(), R.id.btn_sure);
        waitUntil("the socket gone from the room", () -> !texts(deviceList(devices), R.id.tv_dev_name).contains("Socket"));
        assertEquals(0, home.host.table("device").find(2).getIntValue("roomid"));

        // From the second tab, deletion asks with del_dev_sure and then removes the row from the
        // host's table.
        tab(devices, 1);
        tapButton(devices, "Socket", R.id.btn_dev_delete);
        assertEquals(string(R.string.del_dev_sure), text(popup().getContentView(), R.id.tv_dialog_content));
        click(popup().getContentView(), R.id.btn_sure);
        waitUntil("the socket gone", () -> !texts(deviceList(devices), R.id.tv_dev_name).contains("Socket"));
        assertNull(home.host.table("device").find(2));
        assertEquals(string(R.string.delete_successful), toastText());
    }

    @Test
    public void aNewDeviceIsTested() {
        Activity devices = openDevices();
        tab(devices, 1);
        // The test button sends a control command with controltype 0xF4 for device 3 and shows a
        // popup, while the stored states stay unchanged.
        tapButton(devices, "Hall light", R.id.btn_dev_test);
        waitUntil("the host asked to test the light", () -> home.host.received.stream().anyMatch(
                r -> "control".equals(r.getString("command")) && r.getIntValue("deviceid") == 3
                        && r.getIntValue("controltype") == 0xF4));
        assertTrue(popup().isShowing());
        assertEquals("{\"power\":\"off\"}", home.host.table("device").find(3).getString("states"));
    }

    @Test
    public void aZigbeeDeviceJoinsAndIsShownAmongTheNewOnes() {
        Activity devices = openDevices();
        tab(devices, 1);
        waitUntil("the new devices", () -> texts(deviceList(devices), R.id.tv_dev_name).contains("Hall light"));
        Activity add = open(devices, R.id.ly_tap_right);
        // Each step of the add screen replaces the shown fragment, so shown(add) is read again
        // after each click.
        click(shown(add), R.id.fl_dev_add_zigbee);
        View step = shown(add);
        assertEquals(string(R.string.zig_add), text(step, R.id.tv_title));
        CheckSwitchButton joining = step.findViewById(R.id.cb_dev_net_state);
        assertFalse(joining.isChecked());
        // Turning the joining switch on asks the host, and the switch is still checked after the
        // success toast.
        click(joining);
        waitUntil("the host's answer", () -> string(R.string.tip_operate_succeed).equals(toastText()));
        assertTrue(joining.isChecked());
        click(step, R.id.btn_dev_next);
        click(shown(add), R.id.btn_dev_next);
        assertTrue(shown(add).findViewById(R.id.btn_init_unadd).isShown());

        // The user presses the pairing button of a one-key switch (the host names it so).
        assertNotNull(home.devices.join(home.host, "\u5355\u952e\u5f00\u5173", 0x01, "{\"power\":\"off\"}"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the new-device notice", () -> shadowOf(notifications).getNotification(5558) != null);
        assertEquals(string(R.string.rcv_new_dev),
                shadowOf(shadowOf(notifications).getNotification(5558)).getContentTitle().toString());

        // btn_init_unadd finishes the add screen; the joined device then appears on the second tab
        // as dev_key_one1, with id 4 and no room.
        click(shown(add), R.id.btn_init_unadd);
        assertTrue(add.isFinishing());
        backTo(devices);
        waitUntil("the switch among the new devices",
                () -> texts(deviceList(devices), R.id.tv_dev_name).contains(string(R.string.dev_key_one1)));
        assertEquals(0, home.host.table("device").find(4).getIntValue("roomid"));
    }
}
