/*
 * Drives the app through Robolectric to the air quality entry of the add-device menu and checks
 * what each model's form leads to at the simulated host. openSensorAdd opens the main, settings,
 * devices and add screens in that order, each from the one before. model picks a model through the
 * form's popup. One test adds a sensor by a typed MAC address and reads the stored device row. The
 * other runs the Wi-Fi setup steps, first with a wrong password and then with the home one, and
 * checks the security contact the host saves.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import org.junit.Test;

import standin.Home;

/** Air sensors added from the add-device menu's air quality entry. */
public class SensorAddTest extends DevicesTestCase {

    /** From the app's start: Settings, Devices, add, air quality sensor. Returns the add screen. */
    private Activity openSensorAdd() {
        Activity main = openMain();
        Activity settings = open(main, R.id.ly_main_setting);
        Activity devices = open(settings, R.id.fl_setting_dev);
        Activity add = open(devices, R.id.ly_tap_right);
        // The air quality entry is clicked on the add screen's visible form, so the screen that is
        // returned now shows the sensor form.
        click(shown(add), R.id.fl_dev_add_env);
        return add;
    }

    /** Picks the model from the form's model popup. */
    private static void model(View form, int button) {
        click(form, R.id.tv_dev_modle);
        // The model button is looked up in the content of the popup that the model field's click
        // has just opened.
        click(popup().getContentView(), button);
    }

    @Test
    public void anAirNutIsAddedByItsMacAddressToARoom() {
        Activity add = openSensorAdd();
        View form = shown(add);
        assertEquals(string(R.string.add_env_dev_angelsheel), text(form, R.id.tv_title));
        model(form, R.id.btn_music_1);
        assertEquals(string(R.string.kong_qi_guo1), text(form, R.id.tv_dev_modle));
        ((EditText) form.findViewById(R.id.etv_dev_name)).setText("Bedroom air");
        // The room grid fills in asynchronously, so the test waits for "Living room" to be listed
        // before saving; the saved row is then expected to carry roomid 1.
        waitUntil("the rooms", () -> texts(form.findViewById(R.id.gv_room_type), R.id.tv_dev_room_modify).contains("Living room"));

        ((EditText) form.findViewById(R.id.etv_dev_netaddr)).setText("5c:cf:7f:01:02");
        click(form, R.id.ly_tap_right);
        assertEquals(string(R.string.tip_mac_addr_error), toastText());
        assertNull(device("Bedroom air"));

        ((EditText) form.findViewById(R.id.etv_dev_netaddr)).setText("5c:cf:7f:01:02:0a");
        click(form, R.id.ly_tap_right);
        waitUntil("the add screen closed", add::isFinishing);
        JSONObject sensor = device("Bedroom air");
        assertEquals(0xff7, sensor.getIntValue("dev_type"));
        // The address is stored with its colons dropped and its letters upper-cased, so
        // "5c:cf:7f:01:02:0a" becomes "5CCF7F01020A".
        assertEquals("5CCF7F01020A", sensor.getString("extreadd"));
        assertEquals(1, sensor.getIntValue("roomid"));
    }

    @Test
    public void anAngelsheelSensorIsPutOnTheWiFiAndMadeAnAlarmContact() {
        Activity add = openSensorAdd();
        View form = shown(add);
        model(form, R.id.btn_music_3);
        // The name field is disabled for this model; the name is instead prefilled from the found
        // sensor, as checked further down.
        assertFalse(form.findViewById(R.id.etv_dev_name).isEnabled());
        click(form, R.id.ly_tap_right);
        Activity steps = follow(add);

        click(steps.findViewById(R.id.btn_sure));
        // The Wi-Fi name field comes prefilled with the home network's name.
        assertEquals(HOME_WIFI, text(steps, R.id.input_wifi_na));
        // Given a wrong password, the sensor hears it and stays off the home Wi-Fi.
        type(steps, R.id.input_wifi_pd, "wrong-secret");
        click(steps.findViewById(R.id.btn_sure));
        waitUntil("the sensor to hear the Wi-Fi", () -> "wrong-secret".equals(home.airSensorSetup.heardPassword));
        assertFalse(home.airSensorSetup.joined);
        assertTrue(shownFragment(steps).findViewById(R.id.angelsheel_dev_ll).isShown());
        // Clicking lv_left_tab leads back to a fragment with a password field, which the next step
        // types into.
        click(shownFragment(steps), R.id.lv_left_tab);

        type(shownFragment(steps), R.id.input_wifi_pd, Home.HOME_WIFI_PASSWORD);
        click(shownFragment(steps), R.id.btn_sure);
        // The sensor, given the home Wi-Fi, reaches the host.
        waitUntil("the sensor at the host", () -> device("Air sensor") != null);
        JSONObject sensor = device("Air sensor");
        AdapterView<?> found = shownFragment(steps).findViewById(R.id.angelsheel_dev_lv);
        waitUntil("the sensor found", () -> row(found, R.id.angelsheel_na, "Air sensor") != null);
        assertFalse(steps.findViewById(R.id.angelsheel_dev_ll).isShown());
        // Adding the listed sensor opens a naming form on the same steps screen, with the host's
        // name for the sensor prefilled.
        click(row(found, R.id.angelsheel_na, "Air sensor"), R.id.add_dev);

        assertEquals("Air sensor", ((EditText) steps.findViewById(R.id.addiir_dev_name)).getText().toString());
        type(steps, R.id.addiir_dev_name, "Bedroom sensor");
        AdapterView<?> rooms = steps.findViewById(R.id.addiir_gv_room);
        waitUntil("the rooms", () -> rooms.getAdapter().getCount() == 1);
        click(steps.findViewById(R.id.ly_tap_right));
        waitUntil("the steps closed", steps::isFinishing);
        assertEquals(string(R.string.add_device_success), toastText());
        // The added sensor is saved as an alarm contact: the first securitycontact row holds the
        // chosen name, the sensor's deviceid in the phone column and isoff 0.
        JSONObject contact = home.host.table("securitycontact").rows().get(0);
        assertEquals("Bedroom sensor", contact.getString("contactname"));
        assertEquals(sensor.getString("deviceid"), contact.getString("phone"));
        assertEquals(0, contact.getIntValue("isoff"));
    }
}
