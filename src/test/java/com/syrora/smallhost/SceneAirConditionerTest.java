/*
 * Records an air conditioner's setting as a scene action. The device is seeded as off, heating, 26
 * and high wind, and the remote screen is reached from the scene's device choice. On that screen,
 * power, mode and two temperature steps are clicked and the setting is confirmed, and then the
 * device is added to the scene. The scene's bind must hold the changed setting, while the device
 * itself stays off on the host.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.DevMideaAir15OptLinkActivity;

import org.junit.Test;

/** A Midea air conditioner setting recorded as a scene action. */
public class SceneAirConditionerTest extends SceneTestCase {

    @Test
    public void aSceneRecordsAnAirConditionerSetting() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject ac = home.addDevice("Air conditioner", 0xfe7, 1,
                "{\"power\":\"off\",\"temp\":26,\"mode\":\"mode_hot\",\"wind_mode\":\"wind_height\"}");
        Activity devices = openSceneDevices(main, 2);
        ListView rows = devices.findViewById(R.id.lv_dev_list);
        // Three rows are expected: the two devices the room already has plus the added air
        // conditioner.
        waitUntil("the room's devices", () -> rows.getCount() == 3);

        tap(rows, "Air conditioner", R.id.ly_linkage_more);
        Activity remote = next(devices);
        assertEquals(DevMideaAir15OptLinkActivity.class, remote.getClass());
        click(remote, R.id.iv_remote_air_power);
        click(remote, R.id.iv_remote_air_mode);
        click(remote, R.id.iv_remote_temp_sub);
        click(remote, R.id.iv_remote_temp_sub);
        click(remote, R.id.ly_tap_right);
        backTo(devices, remote);
        tap(rows, "Air conditioner", R.id.iv_scene_select);
        waitUntil("the setting in the scene", () -> binds(evening).size() == 1);
        JSONObject bind = binds(evening).get(0);
        assertEquals(ac.getIntValue("deviceid"), bind.getIntValue("deviceid"));
        assertEquals(0xffd6, bind.getIntValue("controltype"));
        JSONObject setting = JSONObject.parseObject(bind.getString("states"));
        assertEquals("on", setting.getString("power"));
        assertEquals("mode_cool", setting.getString("mode"));
        // Two clicks on the minus key take the seeded 26 down to 24.
        assertEquals(24, setting.getIntValue("temp"));
        assertEquals("off", JSONObject.parseObject(state(ac)).getString("power"));
    }
}
