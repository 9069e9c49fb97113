/*
 * Adds fresh air units and air conditioners through the smart appliances forms, and runs them from
 * the main screen's IR and appliances list. Each test checks what the host stored by reading a
 * device's states string as fresh JSON through states(). Form tests fill fields by tag with fillIn
 * and save with ly_tap_right. Bad input must leave a toast and no device. Control tests check both
 * the host's states and what the screen shows once the host reports back.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import org.junit.Test;

/**
 * The appliances the host drives on its bus (Midea air conditioners, Bulang fresh air units):
 * added from Settings, Devices, "+", Smart appliances, and run from the main screen's IR and
 * appliances list.
 */
public class AppliancesTest extends DevicesTestCase {

    private JSONObject states(String name) {
        // Parses the device's states string on every call, so each call sees the host's current
        // values and not a cached snapshot.
        return JSONObject.parseObject(device(name).getString("states"));
    }

    /** From the main screen: Settings, Devices, "+", Smart appliances; returns the add screen. */
    private Activity openSmartAppliances(Activity main) {
        // Each open returns the screen the previous one started, so these calls have to run in
        // this order.
        Activity settings = open(main, R.id.ly_main_setting);
        Activity devices = open(settings, R.id.fl_setting_dev);
        Activity add = open(devices, R.id.ly_tap_right);
        click(shown(add), R.id.dev_intelligent_household);
        return add;
    }

    /** Fills in an add form's fields (their tag prefix and values in order) once its rooms are shown. */
    private static void fillIn(Activity form, String tag, String... values) {
        AdapterView<?> rooms = form.findViewById(R.id.midea_air_add_to_gv);
        // The rooms grid loads asynchronously. Setting fields before it is filled could have them
        // reset when the form rebuilds.
        waitUntil("the rooms to choose from", () -> row(rooms, R.id.tv_dev_room_modify, "Living room") != null);
        // Field i gets the tag prefix followed by i, so values must follow the form's field order.
        // For example, index 1 of "adddev_fit_wind" holds the IP address.
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(R.id.midea_air_config_add_lv).findViewWithTag(tag + i)).setText(values[i]);
        }
    }

    /** From the main screen: the IR and appliances list, the appliance's row; returns its screen. */
    private Activity openAppliance(Activity list, String name) {
        // Finds the row by the text in tv_dev_name, then follow takes the screen the tap opened.
        tapRow((AdapterView<?>) shown(list).findViewById(R.id.lv_dev_list), R.id.tv_dev_name, name);
        return follow(list);
    }

    @Test
    public void aBulangFreshAirUnitIsAddedAndRun() {
        Activity main = openMain();
        Activity add = openSmartAppliances(main);
        click(shown(add), R.id.add_new_wind);
        Activity form = follow(add);
        assertEquals(string(R.string.add_new_wind), text(form, R.id.tv_title));
        fillIn(form, "adddev_fit_wind", "Fresh air", "192.168.1.30");
        click(form, R.id.ly_tap_right);
        waitUntil("the unit added", () -> device("Fresh air") != null);
        // The numeric type this form gives a fresh air unit.
        assertEquals(0xff5, device("Fresh air").getIntValue("dev_type"));
        assertEquals("192.168.1.30", states("Fresh air").getString("ipaddr"));
        // The form closes only after a successful add.
        waitUntil("the form closed", form::isFinishing);

        // Returns to the main screen before the list is opened from it.
        backTo(main);
        Activity list = open(main, R.id.ly_ir_control);
        waitUntil("the unit in the list", () -> row((AdapterView<?>) shown(list).findViewById(R.id.lv_dev_list),
                R.id.tv_dev_name, "Fresh air") != null);
        assertEquals(string(R.string.dev_air), text(row((AdapterView<?>) shown(list).findViewById(R.id.lv_dev_list),
                R.id.tv_dev_name, "Fresh air"), R.id.tv_dev_type));
        Activity unit = openAppliance(list, "Fresh air");
        assertEquals("Fresh air", text(unit, R.id.tv_title));
        click(unit, R.id.iv_fw_power);
        waitUntil("the unit on", () -> "on".equals(states("Fresh air").getString("power")));
        // Each press steps from what the unit reports: its fan stopped, its humidifier off.
        waitUntil("its fan shown", () -> string(R.string.stop_wind).equals(text(unit, R.id.tv_fw_windspeed)));
        assertEquals(string(R.string.closeone), text(unit, R.id.tv_fw_state));
        // Starting from the stopped fan, one press is expected to show the sleep fan.
        click(unit, R.id.iv_fw_windspeed);
        waitUntil("its next fan shown", () -> string(R.string.sleep_wind).equals(text(unit, R.id.tv_fw_windspeed)));
        // On this screen the timer button is what turns the humidifier on.
        click(unit, R.id.iv_fw_timer);
        waitUntil("its humidifier shown on", () -> string(R.string.openone).equals(text(unit, R.id.tv_fw_state)));
        JSONObject states = states("Fresh air");
        // The host stores the new fan setting as wind_blank.
        assertEquals("wind_blank", states.getString("wind_mode"));
        assertEquals("on", states.getString("humidifier"));
        assertEquals("on", states.getString("power"));
    }

    @Test
    public void aFreshAirUnitThatIsOnIsSwitchedOffByTheFirstPress() {
        Activity main = openMain();
        // The unit starts on, so the power button has to send off and not toggle from a default
        // off.
        home.addDevice("Fresh air", 0xff5, 1, "{\"power\":\"on\",\"wind_mode\":\"wind_low\",\"humidifier\":\"on\"}");
        Activity unit = openAppliance(open(main, R.id.ly_ir_control), "Fresh air");
        click(unit, R.id.iv_fw_power);
        waitUntil("the unit off", () -> "off".equals(states("Fresh air").getString("power")));
    }

    @Test
    public void mideaAirConditionersAreAddedByAddressOrByRange() {
        Activity main = openMain();
        Activity add = openSmartAppliances(main);
        click(shown(add), R.id.add_midea_air);
        Activity kinds = follow(add);

        Activity one = open(kinds, R.id.add_midea_air1);
        // "192.168.1" has only three parts, so saving must fail with the address error toast.
        fillIn(one, "adddev_fit_detail", "Bedroom AC", "192.168.1", "1", "12");
        click(one, R.id.ly_tap_right);
        assertEquals(string(R.string.tip_mac_addr_error), toastText());
        fillIn(one, "adddev_fit_detail", "Bedroom AC", "192.168.1.20", "1", "12");
        click(one, R.id.ly_tap_right);
        waitUntil("the air conditioner added", () -> device("Bedroom AC") != null);
        assertEquals(0xff4, device("Bedroom AC").getIntValue("dev_type"));
        assertEquals("192.168.1.2012", device("Bedroom AC").getString("extreadd"));
        assertEquals(12, states("Bedroom AC").getIntValue("in_door_addr"));
        assertEquals(1, states("Bedroom AC").getIntValue("module_id"));
        waitUntil("the form closed", one::isFinishing);

        backTo(kinds);
        Activity range = open(kinds, R.id.add_midea_air2);
        // The start address 9 is above the end address 5, so this range must be refused.
        fillIn(range, "adddev_fit_detail", "Office ACs", "192.168.1.21", "9", "5");
        click(range, R.id.ly_tap_right);
        assertEquals(string(R.string.addr2GreaterThanTheAddr1), toastText());
        fillIn(range, "adddev_fit_detail", "Office ACs", "192.168.1.21", "5", "9");
        click(range, R.id.ly_tap_right);
        waitUntil("the range added", () -> device("Office ACs") != null);
        assertEquals(0xfe7, device("Office ACs").getIntValue("dev_type"));
        // The start address is stored as dev_key, and the end address goes into the states.
        assertEquals(5, device("Office ACs").getIntValue("dev_key"));
        assertEquals(9, states("Office ACs").getIntValue("endaddr"));
        // Room 1 is expected to be the room the form selects.
        assertEquals(1, device("Office ACs").getIntValue("roomid"));
        waitUntil("the form closed", range::isFinishing);
    }

    @Test
    public void anAirConditionerIsNotAddedWhileTheHomeHasNoRoom() {
        saveLinkedUser();
        // Removes the home's only room, so the form has no room to add the device to.
        home.host.table("room").remove(home.host.table("room").rows().get(0).getIntValue("roomid"));
        Activity main = startMain();
        Activity add = openSmartAppliances(main);
        click(shown(add), R.id.add_midea_air);
        Activity one = open(follow(add), R.id.add_midea_air1);
        settle();
        String[] values = { "Bedroom AC", "192.168.1.20", "1", "12" };
        // Fills the fields directly instead of through fillIn, because fillIn waits for a "Living
        // room" that no longer exists.
        for (int i = 0; i < values.length; i++) {
            ((EditText) one.findViewById(R.id.midea_air_config_add_lv).findViewWithTag("adddev_fit_detail" + i)).setText(values[i]);
        }
        click(one, R.id.ly_tap_right);
        assertEquals(string(R.string.add_fail), toastText());
        // A failed add keeps the form open so the input can be corrected.
        assertFalse(one.isFinishing());
    }

    @Test
    public void mideaAirConditionersAreSwitchedAndSet() {
        Activity main = openMain();
        home.addDevice("Bedroom AC", 0xff4, 1, "{\"ipaddr\":\"192.168.1.20\",\"module_id\":1,\"in_door_addr\":12}");
        home.addDevice("Office ACs", 0xfe7, 1, "{\"ipaddr\":\"192.168.1.21\",\"startaddr\":5,\"endaddr\":9}");
        Activity list = open(main, R.id.ly_ir_control);

        Activity air = openAppliance(list, "Bedroom AC");
        // Before the first press the screen shows its defaults, 26 degrees and the heat mode
        // label.
        assertEquals("26", text(air, R.id.tv_temp_set));
        assertEquals(string(R.string.wind_heat1), text(air, R.id.tv_temp_cur_mode));
        click(air, R.id.iv_remote_air_power);
        waitUntil("it is on", () -> "on".equals(states("Bedroom AC").getString("power")));
        // What the air conditioner reports of itself is shown.
        waitUntil("its own mode shown", () -> string(R.string.auto1).equals(text(air, R.id.tv_temp_cur_mode)));
        click(air, R.id.iv_remote_air_mode);
        waitUntil("it cools", () -> "mode_cool".equals(states("Bedroom AC").getString("mode")));
        click(air, R.id.iv_remote_temp_add);
        // One press on temperature up raises 26 to 27.
        waitUntil("27 degrees", () -> states("Bedroom AC").getIntValue("temp") == 27);
        click(air, R.id.iv_remote_air_windspeed);
        waitUntil("a middle fan", () -> "wind_middle".equals(states("Bedroom AC").getString("wind_mode")));
        // The screen's fan and mode labels follow what the host reports, not what was pressed.
        waitUntil("the screen as the host says", () -> string(R.string.wind2).equals(text(air, R.id.tv_temp_cur_windspeed)));
        assertEquals("27", text(air, R.id.tv_temp_set));
        assertEquals(string(R.string.wind_ol), text(air, R.id.tv_temp_cur_mode));
        click(air, R.id.lv_left_tab);
        // The left tab closes the screen, so the range is opened again from the same list.
        assertTrue(air.isFinishing());

        // A range of indoor units takes every setting at once.
        Activity range = openAppliance(list, "Office ACs");
        click(range, R.id.iv_remote_air_power);
        waitUntil("the range on", () -> "on".equals(states("Office ACs").getString("power")));
        // The range's command must reach the host as a midea_manager message with this commtype.
        assertTrue(home.host.received.stream().anyMatch(r -> "midea_manager".equals(r.getString("msg_type"))
                && r.getIntValue("commtype") == 0xffd6));
        JSONObject states = states("Office ACs");
        // One power press sends the whole set of defaults: 26 degrees, the hot mode and the high
        // fan.
        assertEquals(26, states.getIntValue("temp"));
        assertEquals("mode_hot", states.getString("mode"));
        assertEquals("wind_height", states.getString("wind_mode"));
    }
}
