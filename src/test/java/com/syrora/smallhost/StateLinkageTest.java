/*
 * Builds state linkages through the linkage screens and checks what is stored and what the host's
 * linkage service then runs. A new linkage starts from the linkage list's add popup and goes to
 * the state setup screen, which opens a sensor picker and then a device picker and returns to
 * itself after each. pickTime sets the start and end times through the wheel dialog. After saving,
 * the linkage, its condition and its actions are read back from the host's tables, and sensor
 * reports are fed in to see whether the light switches. The edit test opens the linkage from the
 * main screen's tile and then from the settings list.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageStateDevActivity;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageStateSetActivity;
import com.syrora.smallhost.view.wheel.WheelView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.LinkageService;

/** State linkages: when a sensor's alarm comes within a time of day, the actions run. */
public class StateLinkageTest extends LinkageTestCase {

    @Test
    public void createsAStateLinkageThatRunsWhenTheSensorAlarms() {
        Activity linkages = openLinkagesFromSettings();
        // The sensor is added after the linkages screen is open, in the Socket's room, and starts
        // by reporting warmvalue 0.
        JSONObject sensor = home.addDevice("Door sensor", 0xe0, device("Socket").getIntValue("roomid"),
                "{\"warmvalue\":0}");
        click(linkages, R.id.ly_tap_right);
        // The add popup's state button opens the state setup screen.
        click(popup(), R.id.btn_link_state);
        Activity state = next(linkages);
        assertEquals(SHLinkageStateSetActivity.class, state.getClass());
        type(state, R.id.etv_linkage_name, "Door opens");

        click(state, R.id.tv_linkage_trigger_dev);
        Activity sensors = next(state);
        assertEquals(SHLinkageStateDevActivity.class, sensors.getClass());
        AdapterView<?> sensorList = (AdapterView<?>) sensors.findViewById(R.id.lv_tri_dev_list);
        waitUntil("the devices", () -> rowIndex(sensorList, "Door sensor") >= 0);
        tapRow(sensorList, rowIndex(sensorList, "Door sensor"));
        returnTo(state, sensors);
        assertEquals("Door sensor", text(state, R.id.tv_linkage_trigger_dev));
        // From 0:00 to 23:59, the time window spans the whole day.
        pickTime(state, R.id.tv_linkage_start_time, 0, 0);
        pickTime(state, R.id.tv_linkage_end_time, 23, 59);

        click(state, R.id.ly_linkage_add);
        click(popup(), R.id.btn_linkage_add_dev);
        Activity devices = next(state);
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        // Two rows are expected, and row 0 is the device later checked as "Ceiling light".
        waitUntil("the room's devices", () -> rows(list).size() == 2);
        View light = row(list, 0);
        ((CompoundButton) light.findViewById(R.id.cb_dev_state)).performClick();
        light.findViewById(R.id.ly_linkage_select).performClick();
        click(devices, R.id.ly_tap_right);
        returnTo(state, devices);

        click(state, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> state.isFinishing());
        JSONObject doorOpens = linkage("Door opens");
        assertEquals(LinkageService.STATE, doorOpens.getIntValue("linkconditiontype"));
        List<JSONObject> conditions = rowsOf("linkcondition", doorOpens);
        assertEquals(sensor.getIntValue("deviceid"), conditions.get(0).getIntValue("deviceid"));
        // The trigger state is saved as warmvalue 1, not the sensor's current 0, and the end time
        // is saved as minutes of the day: 23 * 60 + 59 = 1439.
        assertEquals(1, JSONObject.parseObject(conditions.get(0).getString("states")).getIntValue("warmvalue"));
        assertEquals(23 * 60 + 59, conditions.get(0).getIntValue("endtime"));

        // A report of warmvalue 0 leaves the light off; only warmvalue 1 matches the condition and
        // runs the switch-on action.
        home.linkages.deviceReports(sensor.getIntValue("deviceid"), "{\"warmvalue\":0}");
        assertEquals("off", power(device("Ceiling light")));
        home.linkages.deviceReports(sensor.getIntValue("deviceid"), "{\"warmvalue\":1}");
        assertEquals("on", power(device("Ceiling light")));
    }

    @Test
    public void editingAStateLinkageShowsItsSensorsSecurityModes() {
        int hall = home.addRoom("Hall", 2);
        JSONObject sensor = home.addDevice("Door sensor", 0xe0, hall, "{\"warmvalue\":0}");
        // security_mode 1 is set on the returned row, and the edit screen is expected to show it
        // as the go_home text.
        sensor.put("security_mode", 1);
        JSONObject doorOpens = addLinkage("Door opens", LinkageService.STATE, 1);
        // A whole-day condition, from 0 to 1439 minutes, triggered by warmvalue 1.
        addCondition(doorOpens, sensor.getIntValue("deviceid"), "{\"warmvalue\":1}", 0, 23 * 60 + 59, 255);
        // The main screen's linkage tile loads the rooms and devices before it shows a linkage.
        Activity main = openMainOnHost();
        click(main, R.id.ly_linkage_control);
        Activity tile = next(main);
        settle();
        AdapterView<?> tileList = (AdapterView<?>) tile.findViewById(R.id.lv_dev_list);
        ((LinearLayout) tile.findViewById(R.id.linkage_tab_bar)).getChildAt(2).performClick();
        waitUntil("the state linkages", () -> rows(tileList).equals(Arrays.asList("Door opens")));
        tapRow(tileList, 0);
        waitUntil("its details", () -> tile.findViewById(R.id.tv_trigger_dev) != null);
        // Closing the tile returns to the main screen, so that settings can be opened from it.
        tile.finish();

        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_linkage);
        Activity linkages = next(settings);
        settle();
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        ((LinearLayout) linkages.findViewById(R.id.linkage_tab_bar)).getChildAt(2).performClick();
        waitUntil("the state linkages", () -> rows(list).equals(Arrays.asList("Door opens")));
        tapRow(list, 1);
        Activity state = next(linkages);
        waitUntil("its condition", () -> "Door sensor".equals(text(state, R.id.tv_linkage_trigger_dev)));
        assertEquals(string(R.string.go_home), text(state, R.id.tv_security_type));
    }

    @Test
    public void anActionEditedBeforeSavingIsSavedAsEdited() {
        Activity linkages = openLinkagesFromSettings();
        home.addDevice("Door sensor", 0xe0, device("Socket").getIntValue("roomid"), "{\"warmvalue\":0}");
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_state);
        Activity state = next(linkages);
        type(state, R.id.etv_linkage_name, "Door opens");
        click(state, R.id.tv_linkage_trigger_dev);
        Activity sensors = next(state);
        AdapterView<?> sensorList = (AdapterView<?>) sensors.findViewById(R.id.lv_tri_dev_list);
        waitUntil("the devices", () -> rowIndex(sensorList, "Door sensor") >= 0);
        tapRow(sensorList, rowIndex(sensorList, "Door sensor"));
        returnTo(state, sensors);
        pickTime(state, R.id.tv_linkage_start_time, 0, 0);
        pickTime(state, R.id.tv_linkage_end_time, 23, 59);
        // Two switch-on actions are added from rows 0 and 1, then the second is changed to switch
        // the Socket off; the saved actions keep that order, with the light first and the Socket
        // second.
        addSwitchOn(state, 0);
        addSwitchOn(state, 1);
        editToSwitchOff(state, 1, "Socket");

        click(state, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> state.isFinishing());
        List<JSONObject> actions = rowsOf("linkexecl", linkage("Door opens"));
        assertEquals(device("Ceiling light").getIntValue("deviceid"), actions.get(0).getIntValue("deviceid"));
        assertEquals(device("Socket").getIntValue("deviceid"), actions.get(1).getIntValue("deviceid"));
        assertEquals("off", power(actions.get(1)));
    }

    private static void pickTime(Activity screen, int field, int hour, int minute) {
        // The time field opens the wheel dialog, taken as the latest dialog. Each wheel's item
        // index equals its value, so hour 23 and minute 59 give 23:59.
        click(screen, field);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(minute);
        picker.findViewById(R.id.btn_time_set).performClick();
    }

    private static String power(JSONObject device) {
        // The row's states field holds a JSON string; this parses it and returns its power entry,
        // which is "on" or "off" in these tests.
        return JSONObject.parseObject(device.getString("states")).getString("power");
    }
}
