/*
 * Builds environment linkages through the app's screens: a name, a trigger sensor picked from the
 * sensor list, temperature as the trigger type, a bound set on a wheel picker, then device
 * actions, then saving. The first test checks the saved linkage, its condition row and bounds. It
 * then hands sensor reports to the host's linkage service and checks that the socket's power
 * changes only once the temperature passes the upper bound. The second test adds two switch-on
 * actions, edits the second to off before saving, and checks that the saved actions keep their
 * order and the edit.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageEnvDevActivity;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageEnvSetActivity;
import com.syrora.smallhost.view.wheel.WheelView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.LinkageService;

/** Environment linkages: when a reading passes a bound, the actions run. */
public class EnvLinkageTest extends LinkageTestCase {

    @Test
    public void createsAnEnvironmentLinkageThatRunsWhenTheTemperaturePassesItsBound() {
        Activity linkages = openLinkagesFromSettings();
        // The sensor goes into the socket's room, with initial states carrying t and h readings.
        JSONObject air = home.addDevice("Air box", 0xFEA, device("Socket").getIntValue("roomid"),
                "{\"t\":\"22\",\"h\":\"40\"}");
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_env);
        Activity env = next(linkages);
        assertEquals(SHLinkageEnvSetActivity.class, env.getClass());
        type(env, R.id.etv_linkage_name, "Too hot");

        click(env, R.id.tv_linkage_trigger_dev);
        Activity sensors = next(env);
        assertEquals(SHLinkageEnvDevActivity.class, sensors.getClass());
        AdapterView<?> sensorList = (AdapterView<?>) sensors.findViewById(R.id.lv_tri_dev_list);
        waitUntil("the devices", () -> rowIndex(sensorList, "Air box") >= 0);
        tapRow(sensorList, rowIndex(sensorList, "Air box"));
        returnTo(env, sensors);
        click(env, R.id.tv_linkage_trigger_type);
        // Position 0 of the trigger type grid is temperature, as the assertion after the tap
        // checks.
        GridView types = (GridView) popup().findViewById(R.id.gv_trigger_type_select);
        tapRow(types, 0);
        assertEquals(string(R.string.temperature_env), text(env, R.id.tv_linkage_trigger_type));
        click(env, R.id.tv_linkage_trigger_condition);
        // The max wheel goes to item 40 and the min wheel to item 20, and the label then reads 10℃
        // ~ 30℃. Each item therefore stands 10 degrees below its index: 40 − 10 = 30 and 20 − 10 =
        // 10.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_max)).setCurrentItem(40);
        ((WheelView) picker.findViewById(R.id.wv_min)).setCurrentItem(20);
        picker.findViewById(R.id.btn_time_set).performClick();
        assertEquals("10℃ ~ 30℃", text(env, R.id.tv_linkage_trigger_condition));

        click(env, R.id.ly_linkage_add);
        click(popup(), R.id.btn_linkage_add_dev);
        Activity devices = next(env);
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        // Row 1 is taken as the socket, the device whose power the sensor reports switch below.
        waitUntil("the room's devices", () -> rows(list).size() == 2);
        View socket = row(list, 1);
        ((CompoundButton) socket.findViewById(R.id.cb_dev_state)).performClick();
        // The state box is clicked before the row is selected, so the action is added with the
        // switch set as clicked; the socket later turning on shows this.
        socket.findViewById(R.id.ly_linkage_select).performClick();
        click(devices, R.id.ly_tap_right);
        returnTo(env, devices);

        click(env, R.id.ly_tap_right);
        // Saving finishes the screen, so waiting on isFinishing keeps the host reads below from
        // running before the save.
        waitUntil("the linkage saved", () -> env.isFinishing());
        JSONObject tooHot = linkage("Too hot");
        assertEquals(LinkageService.ENVIRONMENT, tooHot.getIntValue("linkconditiontype"));
        List<JSONObject> conditions = rowsOf("linkcondition", tooHot);
        assertEquals(air.getIntValue("deviceid"), conditions.get(0).getIntValue("deviceid"));
        JSONObject bound = JSONObject.parseObject(conditions.get(0).getString("states"));
        // The wheel picks end up in the condition's states JSON as tempmax 30 and tempmin 10.
        assertEquals(30, bound.getIntValue("tempmax"));
        assertEquals(10, bound.getIntValue("tempmin"));

        // 29.5 is under the 30 bound, so the socket stays off; 31.2 passes it, and the action
        // turns the socket on.
        home.linkages.deviceReports(air.getIntValue("deviceid"), "{\"t\":\"29.5\"}");
        assertEquals("off", power(device("Socket")));
        home.linkages.deviceReports(air.getIntValue("deviceid"), "{\"t\":\"31.2\"}");
        assertEquals("on", power(device("Socket")));
    }

    @Test
    public void anActionEditedBeforeSavingIsSavedAsEdited() {
        Activity linkages = openLinkagesFromSettings();
        home.addDevice("Air box", 0xFEA, device("Socket").getIntValue("roomid"), "{\"t\":\"22\",\"h\":\"40\"}");
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_env);
        Activity env = next(linkages);
        type(env, R.id.etv_linkage_name, "Too hot");
        click(env, R.id.tv_linkage_trigger_dev);
        Activity sensors = next(env);
        AdapterView<?> sensorList = (AdapterView<?>) sensors.findViewById(R.id.lv_tri_dev_list);
        waitUntil("the devices", () -> rowIndex(sensorList, "Air box") >= 0);
        tapRow(sensorList, rowIndex(sensorList, "Air box"));
        returnTo(env, sensors);
        click(env, R.id.tv_linkage_trigger_type);
        tapRow((GridView) popup().findViewById(R.id.gv_trigger_type_select), 0);
        click(env, R.id.tv_linkage_trigger_condition);
        // The picker is confirmed with its wheels as they open, since this test checks only the
        // actions.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_set).performClick();
        addSwitchOn(env, 0);
        addSwitchOn(env, 1);
        // The second action is edited before saving, so its saved linkexecl row must carry the
        // edited power, off, not the on it was added with.
        editToSwitchOff(env, 1, "Socket");

        click(env, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> env.isFinishing());
        // The actions are checked in the order they were added: the ceiling light first, then the
        // socket with power off.
        List<JSONObject> actions = rowsOf("linkexecl", linkage("Too hot"));
        assertEquals(device("Ceiling light").getIntValue("deviceid"), actions.get(0).getIntValue("deviceid"));
        assertEquals(device("Socket").getIntValue("deviceid"), actions.get(1).getIntValue("deviceid"));
        assertEquals("off", power(actions.get(1)));
    }

    private static String power(JSONObject device) {
        // Reads the power field from the states JSON string that a device or action row holds; a
        // states object without power gives null.
        return JSONObject.parseObject(device.getString("states")).getString("power");
    }
}
