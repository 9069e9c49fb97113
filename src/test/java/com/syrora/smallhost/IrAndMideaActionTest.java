/*
 * Builds a group linkage whose actions come from three remote-style devices added to the socket's
 * room, then checks the action rows the host saved. Each device is configured on its own option
 * screen, left, and then selected in the picker with a delay. The devices are added after the
 * linkage list opens but before the picker is built, so the picker sees them. Rows 2 to 4 are
 * these devices in the order added, after the two rows already there, as the wait for 5 rows
 * implies. A second test checks that the TV remote screen still returns its result after its OK
 * text is tapped.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.DevMideaAir15OptActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkageOptActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkageOptTvActivity;

import java.util.List;

import org.junit.Test;

/** IR remote keys and Midea air-conditioner settings recorded as linkage actions. */
public class IrAndMideaActionTest extends LinkageTestCase {

    @Test
    public void groupLinkageRecordsIrRemoteKeysAndAMideaSetting() {
        Activity linkages = openLinkagesFromSettings();
        // The new devices reuse the existing socket's room id so they appear in that room's
        // picker.
        int room = device("Socket").getIntValue("roomid");
        home.addDevice("AC remote", 0xff2, room, "{\"ipaddr\":\"127.0.0.3\"}");
        home.addDevice("Midea AC", 0xfe7, room,
                "{\"power\":\"off\",\"temp\":26,\"mode\":\"mode_cool\",\"wind_mode\":\"wind_auto\"}");
        home.addDevice("TV remote", 0xff3, room, "{\"ipaddr\":\"127.0.0.3\"}");
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_group);
        Activity group = next(linkages);
        click(group, R.id.ly_linkage_add);
        Activity devices = next(group);
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows(list).size() == 5);

        // Row 2 is the first added device, the AC remote; its option screen is confirmed and left
        // before the row is selected, so the chosen key exists when the action is recorded.
        row(list, 2).findViewById(R.id.ly_linkage_more).performClick();
        Activity remote = next(devices);
        assertEquals(IirDevLinkageOptActivity.class, remote.getClass());
        click(remote, R.id.iv_remote_temp_add);
        // One tap on temperature-up from the starting value shows 27.
        assertEquals("27", text(remote, R.id.tv_temp_values));
        click(remote, R.id.ly_tap_right);
        returnTo(devices, remote);
        // The three rows get delays 2, 4 and 6 in turn.
        select(list, 2, "2");

        row(list, 3).findViewById(R.id.ly_linkage_more).performClick();
        Activity midea = next(devices);
        assertEquals(DevMideaAir15OptActivity.class, midea.getClass());
        click(midea, R.id.iv_remote_air_power);
        click(midea, R.id.ly_tap_right);
        returnTo(devices, midea);
        select(list, 3, "4");

        row(list, 4).findViewById(R.id.ly_linkage_more).performClick();
        Activity tv = next(devices);
        assertEquals(IirDevLinkageOptTvActivity.class, tv.getClass());
        click(tv, R.id.iv_remote_power);
        click(tv, R.id.iv_tap_right);
        returnTo(devices, tv);
        select(list, 4, "6");
        // The left tab leaves the picker with the three selections and returns to the group
        // screen.
        click(devices, R.id.lv_left_tab);
        returnTo(group, devices);

        type(group, R.id.etv_linkage_name, "Cool down");
        click(group, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> group.isFinishing());
        // The action rows come back in selection order: the AC remote's key, the Midea power
        // setting, then the TV remote's key, which shares the first one's control type.
        List<JSONObject> actions = rowsOf("linkexecl", linkage("Cool down"));
        assertEquals(3, actions.size());
        assertEquals(0xffe1, actions.get(0).getIntValue("controltype"));
        JSONObject key = JSONObject.parseObject(actions.get(0).getString("states"));
        assertEquals(0, key.getIntValue("conoff"));
        // The temperature is stored offset by 16, so the 27 shown becomes ctemp 11.
        assertEquals(27 - 16, key.getIntValue("ctemp"));
        assertEquals(0xffd6, actions.get(1).getIntValue("controltype"));
        assertEquals("on", JSONObject.parseObject(actions.get(1).getString("states")).getString("power"));
        assertEquals(0xffe1, actions.get(2).getIntValue("controltype"));
        assertEquals(0, JSONObject.parseObject(actions.get(2).getString("states")).getIntValue("cwinddir"));
    }

    /**
     * The test takes result code 2 as proof that a key was recorded; tapping the OK text first
     * must not prevent it.
     */
    @Test
    public void tvRemoteTakesATapOnItsOkTextAndStillRecordsAKey() {
        Activity linkages = openLinkagesFromSettings();
        home.addDevice("TV remote", 0xff3, device("Socket").getIntValue("roomid"), "{\"ipaddr\":\"127.0.0.3\"}");
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_group);
        Activity group = next(linkages);
        click(group, R.id.ly_linkage_add);
        Activity devices = next(group);
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        // Only one device is added here, so the picker shows three rows and the TV remote sits at
        // index 2.
        waitUntil("the room's devices", () -> rows(list).size() == 3);

        row(list, 2).findViewById(R.id.ly_linkage_more).performClick();
        Activity tv = next(devices);
        click(tv, R.id.tv_remote_ok);
        click(tv, R.id.iv_remote_power);
        click(tv, R.id.iv_tap_right);
        assertEquals(2, shadowOf(tv).getResultCode());
    }

    /** Adds a device row, as the list shows it now, as an action with the given delay. */
    private static void select(AdapterView<?> list, int position, String delay) {
        // The row is fetched once so the delay and the select tap go to the same view, and the
        // delay is typed first so it is in the row when select is tapped.
        View row = row(list, position);
        ((EditText) row.findViewById(R.id.etv_interval_time)).setText(delay);
        row.findViewById(R.id.ly_linkage_select).performClick();
    }
}
