/*
 * Drives the alarm settings screens on the host. One test picks a sensor from the device list and
 * sets the modes it alarms in and its sound. The other sets the alarm time, the arming delay and
 * the host voice. Each test reaches the screens through openAlarmSettings, then polls the host's
 * data, because saves arrive there asynchronously.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.AlarmManageFragment;
import com.syrora.smallhost.fragment.AlarmModityFragment;
import com.syrora.smallhost.fragment.AlarmSettingFragment;

import org.junit.Test;

public class AlarmSettingsTest extends SecurityTestCase {

    @Test
    public void setsInWhichModesASensorAlarmsAndItsSound() {
        Activity main = openMainOnHost();
        JSONObject door = addSensor("Front door", 1, 1, 3);
        Activity alarm = openAlarmSettings(main);
        ListView devices = fragmentView(alarm, AlarmManageFragment.class).findViewById(R.id.lv_dev_list);
        // The list fills from the host asynchronously, so tapping at once could find no row.
        waitUntil("the front door listed", () -> row(devices, "Front door") >= 0);
        tapRow(devices, row(devices, "Front door"));

        View sensor = fragmentView(alarm, AlarmModityFragment.class);
        assertEquals("Front door", ((TextView) sensor.findViewById(R.id.tv_title)).getText().toString());
        // Three checkboxes are toggled from their loaded state. Only the resulting security_mode
        // value is asserted, so any change in their defaults changes the expected sum.
        sensor.findViewById(R.id.cb_alarm_athome).performClick();
        sensor.findViewById(R.id.cb_alarm_outhome).performClick();
        sensor.findViewById(R.id.cb_alarm_sleep).performClick();
        // Row 4 of the sound list is expected to be saved as warmtype 5.
        tapRow(sensor.findViewById(R.id.lv_alarm_sound_type), 4);
        // ly_tap_right is the save button. Nothing reaches the host before it is pressed.
        sensor.findViewById(R.id.ly_tap_right).performClick();
        // Polls the JSONObject that addSensor returned, which the test expects the host to update
        // in place when the save arrives.
        waitUntil("the sensor's modes and sound on the host", () -> door.getIntValue("security_mode") == 2 + 4
                && door.getIntValue("warmtype") == 5);
        waitUntil("the saved message", () -> string(R.string.tip_operate_succeed).equals(toastText()));
    }

    @Test
    public void setsTheAlarmTimeArmingDelayAndHostVoice() {
        Activity main = openMainOnHost();
        Activity alarm = openAlarmSettings(main);
        // The right tab switches the fragment to AlarmSettingFragment. Without this click,
        // fragmentView on the next line would find no such view.
        fragmentView(alarm, AlarmManageFragment.class).findViewById(R.id.tv_tab_right).performClick();
        View settings = fragmentView(alarm, AlarmSettingFragment.class);
        TextView time = settings.findViewById(R.id.etv_alarm_time);
        TextView delay = settings.findViewById(R.id.etv_alarm_delayed);
        // The starting values must be loaded before the clicks, or the loaded values could
        // overwrite what the popups set.
        waitUntil("the host's settings shown", () -> "3".equals(time.getText().toString())
                && string(R.string.unting).equals(delay.getText().toString()));

        time.performClick();
        // Each popup offers buttons. The third sets the alarm time, which the host should store as
        // warmtime 300, that is five minutes in seconds.
        latestPopup().getContentView().findViewById(R.id.btn_music_3).performClick();
        delay.performClick();
        // The first delay button should store securitytime 60, one minute.
        latestPopup().getContentView().findViewById(R.id.btn_music_1).performClick();
        // Toggles the host voice from its loaded state, so that hostvoice ends up as 0.
        settings.findViewById(R.id.cb_dev_net_state).performClick();
        settings.findViewById(R.id.ly_tap_right).performClick();
        // Takes the first globalsetting row as the host holds it. The wait below polls that same
        // object for the saved values.
        JSONObject setting = home.host.table("globalsetting").rows().get(0);
        waitUntil("five minutes, one minute and no voice on the host", () -> setting.getIntValue("warmtime") == 300
                && setting.getIntValue("securitytime") == 60 && setting.getIntValue("hostvoice") == 0);
        waitUntil("the saved message", () -> string(R.string.set_ok).equals(toastText()));
    }

    /** From the main screen: settings, then alarm settings. */
    private static Activity openAlarmSettings(Activity main) {
        // Each next() takes the activity the previous screen started, so the clicks must run in
        // this order.
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_alarm);
        return next(settings);
    }

    /** The row showing the named device, or -1. */
    private static int row(ListView devices, String name) {
        // Checks rows in order and returns the first match, so with duplicate names the lowest
        // index wins.
        for (int i = 0; i < rows(devices); i++) {
            if (name.equals(rowText(devices, i, R.id.tv_dev_name))) {
                return i;
            }
        }
        // A -1 result is how the caller's waitUntil tells that the device has not been listed yet.
        return -1;
    }
}
