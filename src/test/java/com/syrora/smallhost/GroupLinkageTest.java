/*
 * Drives group linkages through the app's screens and checks the host's tables. The first test
 * creates a linkage with two device actions, then reopens it, deletes one action, renames it and
 * saves. The second runs a linkage from the main screen's linkage tile, then reads the details it
 * shows. The third opens an existing action's device picker and picks a command for another
 * device's row, which must leave the edited action's row as it was. addAction sets up a row in the
 * device picker, assertAction compares a saved linkexecl row, and power reads a row's states.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageGroupDevActivity;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageGroupSetActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.LinkageService;

/** Group linkages: a named list of device actions, run when asked. */
public class GroupLinkageTest extends LinkageTestCase {

    @Test
    public void createsAGroupLinkageWithSeveralActionsThenEditsIt() {
        Activity linkages = openLinkagesFromSettings();
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_group);
        Activity group = next(linkages);
        assertEquals(SHLinkageGroupSetActivity.class, group.getClass());

        click(group, R.id.ly_linkage_add);
        Activity devices = next(group);
        assertEquals(SHLinkageGroupDevActivity.class, devices.getClass());
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows(list).size() == 2);
        // The light at position 0 is left on with a 5 s delay and the socket at 1 set off with 3
        // s. The saved rows are then expected with controltype 0xF0 for the light and 0xF1 for the
        // socket.
        addAction(list, 0, "5", true);
        addAction(list, 1, "3", false);
        // lv_left_tab leaves the device picker, and the group screen shown again must list both
        // actions.
        click(devices, R.id.lv_left_tab);
        returnTo(group, devices);
        assertEquals(2, rows(group, R.id.lv_group_set).size());

        type(group, R.id.etv_linkage_name, "Evening");
        click(group, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> group.isFinishing());
        JSONObject evening = linkage("Evening");
        assertEquals(LinkageService.GROUP, evening.getIntValue("linkconditiontype"));
        List<JSONObject> actions = rowsOf("linkexecl", evening);
        assertEquals(2, actions.size());
        assertAction(actions.get(0), device("Ceiling light"), 0xF0, "on", 5);
        assertAction(actions.get(1), device("Socket"), 0xF1, "off", 3);
        returnTo(linkages, group);
        AdapterView<?> linkageList = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        // The list must hold exactly the new name, so the new linkage is the only group linkage
        // listed.
        waitUntil("the new linkage listed", () -> rows(linkageList).equals(Arrays.asList("Evening")));

        tapRow(linkageList, 1);
        Activity edit = next(linkages);
        AdapterView<?> editList = (AdapterView<?>) edit.findViewById(R.id.lv_group_set);
        waitUntil("its actions", () -> rows(editList).size() == 2);
        // The delete removes the action's linkexecl row on the host at once, before any save, as
        // the wait on rowsOf shows.
        row(editList, 1).findViewById(R.id.ly_linkage_delete).performClick();
        waitUntil("one action left", () -> rowsOf("linkexecl", evening).size() == 1);
        type(edit, R.id.etv_linkage_name, "Night");
        click(edit, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> edit.isFinishing());
        // The row read before now carries the new name, so the rename updated the existing
        // linkage.
        assertEquals("Night", evening.getString("linkagename"));
        returnTo(linkages, edit);
        waitUntil("the new name listed", () -> rows(linkageList).equals(Arrays.asList("Night")));
    }

    @Test
    public void mainScreenTileRunsAGroupLinkageAndShowsItsDetails() {
        Activity main = openMainOnHost();
        JSONObject evening = addLinkage("Evening", LinkageService.GROUP, 1);
        // Both actions use controltype 0xF0 with power on, with delays of 5 and 2; the details
        // below show them as openone with 5s and 2s.
        addAction(evening, device("Ceiling light"), 0xF0, "{\"power\":\"on\"}", 5);
        addAction(evening, device("Socket"), 0xF0, "{\"power\":\"on\"}", 2);
        click(main, R.id.ly_linkage_control);
        Activity linkages = next(main);
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        waitUntil("the group linkages", () -> rows(list).equals(Arrays.asList("Evening")));

        // The row's iv_group_opt button runs the linkage: both devices end up powered on and the
        // linkage_start toast appears.
        row(list, 0).findViewById(R.id.iv_group_opt).performClick();
        // The light has the longer delay, 5 against 2, so the socket is checked right after the
        // light is seen on.
        waitUntil("the light on", () -> "on".equals(power(device("Ceiling light"))));
        assertEquals("on", power(device("Socket")));
        waitUntil("the started message", () -> string(R.string.linkage_start).equals(toastText()));

        // Tapping the row shows the details on this same screen, in gv_group_select, rather than
        // starting another one.
        tapRow(list, 0);
        waitUntil("the details", () -> linkages.findViewById(R.id.gv_group_select) != null
                && rows(linkages, R.id.gv_group_select).size() == 2);
        // Each detail reads device, room, command and delay in seconds, joined by bars.
        assertEquals(Arrays.asList("Ceiling light|Living room|" + string(R.string.openone) + "|5s",
                "Socket|Living room|" + string(R.string.openone) + "|2s"), rows(linkages, R.id.gv_group_select));
    }

    @Test
    public void aCommandPickedForAnotherRowLeavesTheEditedActionAsItWas() {
        // Two dimmers in a new room, but only Hall dimmer gets an action, so Desk dimmer's row is
        // the other row whose command is picked.
        int study = home.addRoom("Study", 2);
        JSONObject hall = home.addDevice("Hall dimmer", 0x03, study, "{\"power\":\"off\"}");
        home.addDevice("Desk dimmer", 0x03, study, "{\"power\":\"off\"}");
        addAction(addLinkage("Evening", LinkageService.GROUP, 1), hall, 0xF0, "{\"power\":\"on\"}", 5);
        Activity linkages = openLinkagesFromSettings();
        AdapterView<?> linkageList = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        waitUntil("the linkage listed", () -> rows(linkageList).equals(Arrays.asList("Evening")));
        tapRow(linkageList, 1);
        Activity group = next(linkages);
        AdapterView<?> actions = (AdapterView<?>) group.findViewById(R.id.lv_group_set);
        waitUntil("its action", () -> rows(actions).size() == 1);
        tapRow(actions, 0);
        Activity devices = next(group);
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rowIndex(list, "Desk dimmer") >= 0);
        // The action's row shows the hall dimmer with the on command and its delay of 5, and it
        // must read the same after the other row's command is picked.
        assertEquals("Hall dimmer|" + string(R.string.openone) + "|5", rows(list).get(0));

        // ly_linkage_more on the desk dimmer's row opens the command popup; position 1 in its grid
        // is picked, then lv_left_tab closes it.
        row(list, rowIndex(list, "Desk dimmer")).findViewById(R.id.ly_linkage_more).performClick();
        View commands = popup();
        tapRow((AdapterView<?>) commands.findViewById(R.id.gv_dev_type), 1);
        click(commands, R.id.lv_left_tab);
        assertEquals("Hall dimmer|" + string(R.string.openone) + "|5", rows(list).get(0));
    }

    private static String power(JSONObject device) {
        // Reads the power field from a row's states JSON; a states object without power gives
        // null.
        return JSONObject.parseObject(device.getString("states")).getString("power");
    }

    /** Sets a device row's delay and switch, and adds it as an action. */
    private static void addAction(AdapterView<?> list, int position, String delay, boolean on) {
        // Sets up one row of the device picker, then adds it as an action.
        View row = row(list, position);
        ((EditText) row.findViewById(R.id.etv_interval_time)).setText(delay);
        android.widget.CompoundButton state = (android.widget.CompoundButton) row.findViewById(R.id.cb_dev_state);
        // A click turns the box over, so it is clicked only when its state differs; clicking a box
        // that already matches would flip it to the wrong state.
        if (state.isChecked() != on) {
            state.performClick();
        }
        // Selecting comes last, so the row is added with the delay and switch set above.
        row.findViewById(R.id.ly_linkage_select).performClick();
    }

    private static void assertAction(JSONObject action, JSONObject device, int controltype, String power, int delay) {
        // Compares a saved linkexecl row with the device's id, the control type, the power in the
        // row's states JSON and the delay.
        assertEquals(device.getIntValue("deviceid"), action.getIntValue("deviceid"));
        assertEquals(controltype, action.getIntValue("controltype"));
        assertEquals(power, JSONObject.parseObject(action.getString("states")).getString("power"));
        assertEquals(delay, action.getIntValue("delay"));
    }
}
