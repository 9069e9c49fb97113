/*
 * Opens each kind of device's own control screen from the Devices list and drives its buttons,
 * wheels, seek bar and popups, then checks what the screen shows and the states JSON the host
 * stores for the device. Each test adds one device as id 3 through openDevice and waits, with
 * shows or waitUntil, for the host's report to reach the screen before asserting. Order matters in
 * places: a control sends the states the screen last took from the host, so some tests wait on
 * held before pressing the next control.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceService;

/** A device's own screen, opened from its room's list (the main screen's Devices). */
public class ControlScreensTest extends DevicesTestCase {

    /**
     * Parses the JSON string kept in the device's row of the host's device table on every call, so
     * the result reflects the host at that moment rather than an earlier read.
     */
    private JSONObject states(int deviceId) {
        return JSONObject.parseObject(home.host.table("device").find(deviceId).getString("states"));
    }

    /**
     * From the app's start: the main screen, Devices, the device's row in the living room. Returns
     * the screen the row opens; the device gets id 3 (after the demo light and socket).
     */
    private Activity openDevice(String name, int type, String states) {
        // The device is added once the main screen is up but before Devices opens, so the room's
        // list already holds it when the screen loads.
        Activity main = openMain();
        home.addDevice(name, type, 1, states);
        Activity devices = open(main, R.id.ly_main_dev_control);
        tapRow((AdapterView<?>) devices.findViewById(R.id.lv_dev_list), R.id.tv_dev_name, name);
        // The row's tap starts the device's screen from the Devices activity; that started screen
        // is what the tests drive.
        return follow(devices);
    }

    /** Waits until the view shows the text (the host's report has reached the screen). */
    private static void shows(View screen, int id, String value) {
        // Polls instead of asserting at once, because the value appears only after the host's
        // report comes back; the label names the value so a timeout says which one never showed.
        waitUntil(value + " shown", () -> value.equals(text(screen, id)));
    }

    /** The states the device's screen holds (from the host's last report it took). */
    private static String held(Activity screen) {
        // The entity is read from the fragment's arguments, so this reflects what the screen has
        // stored there, not the host's table.
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fl_s_base);
        return ((SHDeviceInfoEntity) fragment.getArguments().getSerializable("dev_info_entity")).getStates();
    }

    /** The drawable the image view shows (its resource). */
    private static int image(View screen, int id) {
        // Compares by the resource id Robolectric recorded when the drawable was created, so
        // callers check icons against R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** On the time picker the app shows: turns the wheels to the time and confirms. */
    private static void pickTime(int firstHour, int hour, int minute) {
        // Takes the most recently created dialog, so it must be called right after the tap that
        // opens the picker. The hour wheel's first item is firstHour, so its index is hour minus
        // firstHour: pickTime(12, 23, 30) sets item 11. The minute wheel starts at 0, so its index
        // is the minute itself.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour - firstHour);
        ((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(minute);
        click(picker.findViewById(R.id.btn_time_set));
        // Confirming must also dismiss the picker.
        assertFalse(picker.isShowing());
    }

    @Test
    public void aDimmerIsSwitchedAndDimmed() {
        // Starts off at value 0, so the first minus press is refused with the turn-on message.
        View screen = shown(openDevice("Dimmer", 3, "{\"power\":\"off\",\"value\":0}"));
        assertEquals("Dimmer", text(screen, R.id.tv_title));
        click(screen, R.id.btn_dim_sub);
        assertEquals(string(R.string.turn_on_light), toastText());

        // Power on brings the light to 100; each minus or plus then steps it by 10, here 100 to 90
        // to 80 and back to 90.
        click(screen, R.id.btn_dim_power);
        shows(screen, R.id.tv_light_values, "100");
        assertEquals("on", states(3).getString("power"));
        click(screen, R.id.btn_dim_sub);
        shows(screen, R.id.tv_light_values, "90");
        click(screen, R.id.btn_dim_sub);
        shows(screen, R.id.tv_light_values, "80");
        click(screen, R.id.btn_dim_add);
        shows(screen, R.id.tv_light_values, "90");
        // The host's stored value matches the last step shown.
        assertEquals(90, states(3).getIntValue("value"));

        // Powering off shows 0 on the screen and stores power off.
        click(screen, R.id.btn_dim_power);
        shows(screen, R.id.tv_light_values, "0");
        assertEquals("off", states(3).getString("power"));
    }

    @Test
    public void aThermostatChangesModeTemperatureFanAndTimer() {
        // Starts cooling at a set point of 24 with a low fan and no timer, in a room at 19.
        View screen = shown(openDevice("Thermostat", 6, "{\"power\":\"on\",\"value\":100,\"real_tmpr\":19,"
                + "\"set_tmpr\":24,\"mode\":\"mode_cool\",\"wind_mode\":\"wind_low\",\"hour\":0,\"minute\":0}"));
        assertEquals(string(R.string.wind_ol), text(screen, R.id.tv_temp_cur_mode));

        // One press of the mode icon goes from cool to heat, which the host stores as mode_hot.
        click(screen, R.id.iv_temp_mode);
        shows(screen, R.id.tv_temp_cur_mode, string(R.string.wind_heat1));
        // The set point steps from itself, not from the room's 19.
        click(screen, R.id.btn_temp_add);
        shows(screen, R.id.tv_temp_set, "25℃");
        // One press of the fan icon moves from low to the next speed, stored as wind_middle.
        click(screen, R.id.iv_temp_windspeed);
        shows(screen, R.id.tv_temp_cur_windspeed, string(R.string.wind2));
        click(screen, R.id.iv_temp_timer);
        pickTime(0, 1, 30);
        shows(screen, R.id.tv_temp_timer_time, "01:30");

        // Read once after all steps: each later command must have kept what the earlier ones
        // changed.
        JSONObject states = states(3);
        assertEquals("mode_hot", states.getString("mode"));
        assertEquals(25, states.getIntValue("set_tmpr"));
        assertEquals("wind_middle", states.getString("wind_mode"));
        assertEquals(1, states.getIntValue("hour"));
        assertEquals(30, states.getIntValue("minute"));
    }

    @Test
    public void aThermostatRefusesWhatItsStateDoesNotAllow() {
        // Starts in mode_coolsleep with the fan at low; in this mode the fan speed cannot be set,
        // which the first press shows with a toast.
        Activity thermostat = openDevice("Thermostat", 6, "{\"power\":\"on\",\"value\":100,\"real_tmpr\":24,"
                + "\"set_tmpr\":24,\"mode\":\"mode_coolsleep\",\"wind_mode\":\"wind_low\",\"hour\":0,\"minute\":0}");
        View screen = shown(thermostat);
        click(screen, R.id.iv_temp_windspeed);
        assertEquals(string(R.string.tip_not_supported_set_speed), toastText());

        // Powers off, then waits until the screen's held states say off, because the presses that
        // follow are judged against those states.
        click(screen, R.id.iv_temp_power);
        shows(screen, R.id.tv_temp_timer_state, string(R.string.open_state));
        waitUntil("the screen told it is off", () -> held(thermostat).contains("\"off\""));
        // While off, these set-point and mode presses are expected to change nothing; the stored
        // mode and set point checked below are still the starting ones.
        click(screen, R.id.btn_temp_add);
        click(screen, R.id.iv_temp_mode);
        // The timer alone is taken while off: it turns the thermostat on.
        click(screen, R.id.iv_temp_timer);
        pickTime(0, 0, 45);
        shows(screen, R.id.tv_temp_timer_time, "00:45");
        // The timer turned the thermostat back on but left the fan, mode and set point as they
        // were.
        assertEquals("on", states(3).getString("power"));
        assertEquals("wind_low", states(3).getString("wind_mode"));
        assertEquals("mode_coolsleep", states(3).getString("mode"));
        assertEquals(24, states(3).getIntValue("set_tmpr"));
    }

    @Test
    public void aThermostatOnFanOnlyStepsFromAutoFanToLow() {
        // Fan-only mode with the fan on auto.
        View screen = shown(openDevice("Thermostat", 6, "{\"power\":\"on\",\"value\":100,\"real_tmpr\":24,"
                + "\"set_tmpr\":24,\"mode\":\"mode_wind\",\"wind_mode\":\"wind_auto\",\"hour\":0,\"minute\":0}"));
        // Here one press goes from wind_auto to wind_low; the test waits on the host first and
        // then on the label.
        click(screen, R.id.iv_temp_windspeed);
        waitUntil("the fan at low", () -> "wind_low".equals(states(3).getString("wind_mode")));
        shows(screen, R.id.tv_temp_cur_windspeed, string(R.string.wind1));
    }

    @Test
    public void aPlayerWithOneSourceOffersNoOther() {
        View screen = shown(openDevice("Speaker", 0xff6,
                "{\"power\":\"on\",\"playmode\":1,\"voice\":30,\"playstate\":2,\"source\":2,\"mute\":0}"));
        // The source button answers with a toast and leaves no source popup showing; popup() may
        // return null when none was created.
        click(screen, R.id.btn_play_source);
        assertEquals("该设备不支持切换音源功能", toastText()); // the code's own message
        assertTrue(popup() == null || !popup().isShowing());
    }

    @Test
    public void aFreshAirControllerIsSwitchedWithItsFanAndTimer() {
        // Starts off with the fan at low and no timer.
        View screen = shown(openDevice("Fresh air", 208,
                "{\"power\":\"off\",\"value\":0,\"wind_mode\":\"wind_low\",\"hour\":0,\"minute\":0}"));
        // The fan waits for the power.
        click(screen, R.id.iv_fw_windspeed);
        // The fan press made before power changed nothing, so after power on the stored fan is
        // still wind_low.
        click(screen, R.id.iv_fw_power);
        shows(screen, R.id.tv_fw_state, string(R.string.colse_state));
        assertEquals("wind_low", states(3).getString("wind_mode"));

        click(screen, R.id.iv_fw_windspeed);
        shows(screen, R.id.tv_fw_windspeed, string(R.string.wind2));
        // A 2 hour 15 timer; the host also holds power on by then.
        click(screen, R.id.iv_fw_timer);
        pickTime(0, 2, 15);
        shows(screen, R.id.tv_fw_timer_time, "02:15");
        assertEquals("on", states(3).getString("power"));
        assertEquals(2, states(3).getIntValue("hour"));

        // A second power press turns it off at the host and changes the state label again.
        click(screen, R.id.iv_fw_power);
        shows(screen, R.id.tv_fw_state, string(R.string.open_state));
        assertEquals("off", states(3).getString("power"));
    }

    @Test
    public void floorHeatingRunsByItsScheduleOrByHand() {
        // Off, 18 in the room, set point 20, running on the automatic schedule: mornings 06:00 to
        // 09:00 at 20, afternoons 17:00 to 22:00 at 22.
        Activity heating = openDevice("Floor heating", 209, "{\"power\":\"off\",\"value\":0,\"current_temp\":18,"
                + "\"set_tmpr\":20,\"current_mode\":\"mode_auto\",\"am_temp\":20,\"am_start_hour\":6,"
                + "\"am_start_minute\":0,\"am_stop_hour\":9,\"am_stop_minute\":0,\"pm_temp\":22,\"pm_start_hour\":17,"
                + "\"pm_start_minute\":0,\"pm_stop_hour\":22,\"pm_stop_minute\":0}");
        View screen = shown(heating);
        // The set point, the schedule's times and the automatic panel are shown from the start.
        assertEquals("20", text(screen, R.id.tv_settemp_value));
        assertEquals("17:00", text(screen, R.id.etv_fw_pm_start_time));
        assertTrue(screen.findViewById(R.id.ly_fw_auto).isShown());

        // Power on is confirmed first by the power icon's drawable, then by the host's stored
        // power.
        click(screen, R.id.iv_fw_power);
        waitUntil("the heating shown on", () -> image(screen, R.id.iv_fw_power) == R.drawable.s_floor_power_on);
        assertEquals("on", states(3).getString("power"));

        // The schedule: the morning's temperature, the afternoon's end, a morning end before its start.
        assertFalse(screen.findViewById(R.id.btn_fw_sure).isShown());
        click(screen, R.id.etv_fw_am_temp);
        // The temperature wheel's first item is 16, so item 8 picks 24.
        Dialog temperature = ShadowDialog.getLatestDialog();
        ((WheelView) temperature.findViewById(R.id.temp)).setCurrentItem(24 - 16);
        click(temperature.findViewById(R.id.btn_time_set));
        assertEquals("24", text(screen, R.id.etv_fw_am_temp));
        // The afternoon pickers' hour wheel starts at 12, so pickTime(12, 23, 30) sets item 11.
        click(screen, R.id.etv_fw_pm_stop_time);
        pickTime(12, 23, 30);
        assertEquals("23:30", text(screen, R.id.etv_fw_pm_stop_time));
        // A morning end of 05:00 falls before the 06:00 start: the screen shows ti_pro and clears
        // the field instead of keeping the time.
        click(screen, R.id.etv_fw_stop_time);
        pickTime(0, 5, 0);
        assertEquals(string(R.string.ti_pro), toastText());
        assertEquals("", text(screen, R.id.etv_fw_stop_time));
        click(screen, R.id.etv_fw_stop_time);
        // 10:00 is after the 06:00 start, so it is kept.
        pickTime(0, 10, 0);
        // Saving sends the edited schedule; the save button hides once the saved schedule is
        // shown, and the untouched afternoon start stays at 17.
        click(screen, R.id.btn_fw_sure);
        waitUntil("the saved schedule shown", () -> !screen.findViewById(R.id.btn_fw_sure).isShown());
        JSONObject states = states(3);
        assertEquals(24, states.getIntValue("am_temp"));
        assertEquals(10, states.getIntValue("am_stop_hour"));
        assertEquals(23, states.getIntValue("pm_stop_hour"));
        assertEquals(30, states.getIntValue("pm_stop_minute"));
        assertEquals(17, states.getIntValue("pm_start_hour"));

        // By hand: the temperature it keeps.
        click(screen, R.id.tv_fw_manual);
        assertTrue(screen.findViewById(R.id.ly_fw_manual).isShown());
        // Each control sends the whole states the screen holds: it waits for the host's report.
        waitUntil("the screen told of manual", () -> held(heating).contains("mode_manual"));
        // The set point steps from itself, not from the room's 18.
        click(screen, R.id.iv_dim_add);
        // From set point 20, one plus press gives 21; the host keeps current_mode at mode_manual
        // and the manual panel stays shown.
        shows(screen, R.id.tv_settemp_value, "21");
        assertEquals("mode_manual", states(3).getString("current_mode"));
        assertEquals(21, states(3).getIntValue("set_tmpr"));
        assertTrue(screen.findViewById(R.id.ly_fw_manual).isShown());
    }

    @Test
    public void aMusicPlayerPlaysSkipsChangesVolumeAndSource() {
        // Player on and paused (playstate 2) on track 3, with source 2 shown as MP3.
        View screen = shown(openDevice("Music", 0xffc,
                "{\"power\":\"on\",\"playmode\":1,\"voice\":30,\"playstate\":2,\"source\":2,\"mute\":0,\"track\":3}"));
        assertEquals("MP3", text(screen, R.id.btn_play_source));

        click(screen, R.id.iv_playstate_play);
        waitUntil("shown playing", () -> image(screen, R.id.iv_playstate_play) == R.drawable.s_music_playstate_play);
        assertEquals(1, states(3).getIntValue("playstate"));
        click(screen, R.id.iv_playstate_play);
        waitUntil("shown paused", () -> image(screen, R.id.iv_playstate_play) == R.drawable.s_music_playstate_stop);
        assertEquals(2, states(3).getIntValue("playstate"));
        // Next moves from track 3 to 4 and shows the player playing again.
        click(screen, R.id.iv_playstate_next);
        waitUntil("shown playing the next track",
                () -> image(screen, R.id.iv_playstate_play) == R.drawable.s_music_playstate_play);
        assertEquals(4, states(3).getIntValue("track"));

        // Robolectric runs no real drag, so the test calls the listener's start and stop around
        // setProgress as a touch would; the host is expected to get 55 after the stop call.
        SeekBar volume = screen.findViewById(R.id.seekbar_music_vol);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(volume);
        volume.setProgress(55);
        drag.onStopTrackingTouch(volume);
        waitUntil("the volume at the host", () -> states(3).getIntValue("voice") == 55);

        // Choosing radio closes the source popup, shows RADIO and stores source 3; the volume bar
        // keeps 55 across the source change.
        click(screen, R.id.btn_play_source);
        PopupWindow sources = popup();
        click(sources.getContentView(), R.id.tv_source_radio);
        assertFalse(sources.isShowing());
        shows(screen, R.id.btn_play_source, "RADIO");
        assertEquals(3, states(3).getIntValue("source"));
        assertEquals(55, ((SeekBar) screen.findViewById(R.id.seekbar_music_vol)).getProgress());

        // The power icon turns the player off at the host.
        click(screen, R.id.iv_music_power);
        waitUntil("the player off", () -> "off".equals(states(3).getString("power")));
    }

    @Test
    public void anAirSensorShowsTheReadingsTheHostReports() {
        // Readings are strings: 23.4 degrees and low values for the other three.
        View screen = shown(openDevice("Air", 0xff7,
                "{\"t\":\"23.4\",\"h\":\"45\",\"pm25\":\"20\",\"co2\":\"500\",\"ch2o\":\"0.03\"}"));
        // Opening the screen makes the app send the host a device_manager request with controltype
        // 207 for device 3; the test waits for it before checking the labels.
        waitUntil("the host asked for the readings", () -> home.host.received.stream().anyMatch(
                r -> "device_manager".equals(r.getString("msg_type")) && r.getIntValue("deviceid") == 3
                        && r.getIntValue("controltype") == 207));
        // String.format uses the default locale's decimal mark, so the expected text is built the
        // same way rather than written out as 23.4.
        assertEquals(String.format("%.1f", 23.4f) + " ℃", text(screen, R.id.tv_airnut_temp));
        // At 20, 500 and 0.03 the three rating labels read env_excellent, env_middle and env_low.
        assertEquals(string(R.string.env_excellent), text(screen, R.id.tv_airnut_pm25));
        assertEquals(string(R.string.env_middle), text(screen, R.id.tv_airnut_co2));
        assertEquals(string(R.string.env_low), text(screen, R.id.tv_airnut_meth));

        // Pushes new readings for device 3 from the host without the app asking, as a sensor
        // would.
        DeviceService.report(home.host, 3, "{\"pm25\":\"130\",\"co2\":\"2100\",\"ch2o\":\"0.25\"}");
        // Waits on one label, then checks the rest: PM2.5 130 rates env_bad and shows as 130.0
        // with its unit on a new line; 2100 and 0.25 rate env_vhight and env_high.
        shows(screen, R.id.tv_airnut_pm25, string(R.string.env_bad));
        assertEquals("130.0 \nug/㎥", text(screen, R.id.tv_airnut_pm25_value));
        assertEquals("2100 \nppm", text(screen, R.id.tv_airnut_co2_value));
        assertEquals(string(R.string.env_vhight), text(screen, R.id.tv_airnut_co2));
        assertEquals(string(R.string.env_high), text(screen, R.id.tv_airnut_meth));
    }

    @Test
    public void aCurtainOpensStopsClosesAndIsCalibratedAndReversed() {
        // The curtain starts closed at value 0.
        Activity curtain = openDevice("Curtain", 0x24, "{\"power\":\"off\",\"value\":0}");
        assertEquals("Curtain", text(curtain, R.id.tv_title));
        // Open stores value 100, stop stores power stop, close stores power off; opening again
        // checks the curtain still opens after a close.
        click(curtain, R.id.iv_duya_open);
        waitUntil("the curtain open", () -> states(3).getIntValue("value") == 100);
        click(curtain, R.id.iv_duya_stop);
        waitUntil("the curtain stopped", () -> "stop".equals(states(3).getString("power")));
        click(curtain, R.id.iv_duya_close);
        waitUntil("the curtain closed", () -> "off".equals(states(3).getString("power")));
        click(curtain, R.id.iv_duya_open);
        waitUntil("the curtain open again", () -> states(3).getIntValue("value") == 100);

        // Calibration asks first in a popup and only btn_sure sends it; the host then stores value
        // 0 and the popup closes.
        click(curtain, R.id.btn_duya_reset);
        PopupWindow confirm = popup();
        assertEquals(string(R.string.init_re), text(confirm.getContentView(), R.id.tv_dialog_content));
        click(confirm.getContentView(), R.id.btn_sure);
        waitUntil("the curtain calibrated", () -> states(3).getIntValue("value") == 0);
        waitUntil("the prompt closed", () -> !confirm.isShowing());

        // Reversal is confirmed the same way; the host stores reverse 1 and the popup closes.
        click(curtain, R.id.btn_duya_reverse);
        PopupWindow reverse = popup();
        assertEquals(string(R.string.turn_rever), text(reverse.getContentView(), R.id.tv_dialog_content));
        click(reverse.getContentView(), R.id.btn_sure);
        waitUntil("the motor reversed", () -> states(3).getIntValue("reverse") == 1);
        waitUntil("the prompt closed", () -> !reverse.isShowing());
    }
}
