/*
 * Switches devices from their rows in the main screen's Devices lists, room by room, and checks
 * the row's switch against the states the host stores. A bedroom with a curtain is added before
 * the screen opens; the living room's light and socket are turned through their switches, and the
 * curtain, whose row has no switch, through its open and close buttons. A report pushed from the
 * host checks that a row follows a change made outside the app.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.tool.DeviceDataManager;

import java.time.Duration;

import org.junit.Test;

import standin.DeviceService;

/** Device control, room by room (the main screen's Devices). */
public class DevControlTest extends DevicesTestCase {

    /**
     * Parses the host's stored states JSON for the device fresh on each call.
     */
    private JSONObject states(int deviceId) {
        return JSONObject.parseObject(home.host.table("device").find(deviceId).getString("states"));
    }

    private static CompoundButton switchOf(AdapterView<?> list, String device) {
        return row(list, R.id.tv_dev_name, device).findViewById(R.id.cb_dev_control);
    }

    /** Turns the device's switch in the list and waits until the host has done it and said so. */
    private void turn(AdapterView<?> devices, String device, int deviceId, String power) {
        // The wait needs both the host's power value and the app's request flag to clear, and a
        // further 100 ms idle follows, so the next tap starts after the app has finished this
        // request.
        click(switchOf(devices, device));
        waitUntil(device + " " + power + " at the host", () -> power.equals(states(deviceId).getString("power"))
                && !DeviceDataManager.requestInProgress);
        idle(Duration.ofMillis(100));
    }

    @Test
    public void lightsSocketsAndCurtainsAreSwitchedRoomByRoom() {
        Activity main = openMain();
        // Added after the main screen opens and before Devices, so the room list holds both rooms
        // in this order.
        int bedroom = home.addRoom("Bedroom", 2);
        home.addDevice("Curtain", 0x04, bedroom, "{\"power\":\"off\",\"value\":0}");
        Activity control = open(main, R.id.ly_main_dev_control);
        AdapterView<?> rooms = control.findViewById(R.id.lv_dev_room_list);
        AdapterView<?> devices = control.findViewById(R.id.lv_dev_list);
        waitUntil("the living room's devices", () -> row(devices, R.id.tv_dev_name, "Socket") != null);
        assertEquals(java.util.Arrays.asList("Living room", "Bedroom"), texts(rooms, R.id.tv_room_name));
        // The light starts off; the socket is turned on and then off to check the row follows both
        // ways.
        assertFalse(switchOf(devices, "Ceiling light").isChecked());

        turn(devices, "Ceiling light", 1, "on");
        turn(devices, "Socket", 2, "on");
        turn(devices, "Socket", 2, "off");
        assertTrue(switchOf(devices, "Ceiling light").isChecked());
        assertFalse(switchOf(devices, "Socket").isChecked());

        // The light is switched off at the wall: the row follows the host.
        DeviceService.report(home.host, 1, "{\"power\":\"off\",\"value\":0}");
        waitUntil("the light shown off", () -> !switchOf(devices, "Ceiling light").isChecked());

        tapRow(rooms, R.id.tv_room_name, "Bedroom");
        waitUntil("the bedroom's curtain", () -> row(devices, R.id.tv_dev_name, "Curtain") != null);
        View curtain = row(devices, R.id.tv_dev_name, "Curtain");
        // The curtain, id 3 after the demo light and socket, hides the switch in its row; open
        // stores power on with value 100 and shows a toast naming the device.
        assertFalse(curtain.findViewById(R.id.cb_dev_control).isShown());
        click(curtain, R.id.iv_curtain_on);
        waitUntil("the curtain open at the host", () -> "on".equals(states(3).getString("power")));
        assertEquals(100, states(3).getIntValue("value"));
        waitUntil("the curtain's message", () -> ("Curtain" + string(R.string.tip_operate_succeed)).equals(toastText()));
        // Close stores power off with value 0.
        click(row(devices, R.id.tv_dev_name, "Curtain"), R.id.iv_curtain_off);
        waitUntil("the curtain closed at the host", () -> "off".equals(states(3).getString("power")));
        assertEquals(0, states(3).getIntValue("value"));
    }
}
