/*
 * Checks how a scene's device choice writes binds. Selecting the light and the socket adds two
 * binds, and ticking the light's state box changes its bind's control type and sets power on.
 * Deselecting the socket removes its bind. Going back to the scene settings must then list only
 * the light. Each step waits on the row's mark or on the host's scenebind rows before it asserts.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import org.junit.Test;

/** The devices a scene switches: added, switched on, removed. */
public class SceneDevicesTest extends SceneTestCase {

    @Test
    public void aSceneGetsDevicesThatAreSwitchedAndRemoved() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        Activity settings = openSceneSettings(main, 2);
        click(settings, R.id.link_with_dev);
        Activity devices = next(settings);
        ListView rows = devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows.getCount() == 2);

        tap(rows, "Ceiling light", R.id.iv_scene_select);
        waitUntil("the light in the scene", () -> shows(rows, "Ceiling light", R.drawable.s_scene_select));
        tap(rows, "Socket", R.id.iv_scene_select);
        waitUntil("the socket in the scene", () -> shows(rows, "Socket", R.drawable.s_scene_select));
        assertEquals(2, binds(evening).size());
        // A bind made only by selecting a device carries 0xf1; ticking the state box is expected
        // to turn it into 0xf0.
        assertEquals(0xf1, binds(evening).get(0).getIntValue("controltype"));
        // tap clears the last toast first, so the following wait for the done message sees only
        // what this switch shows.
        tap(rows, "Ceiling light", R.id.cb_dev_state);
        waitUntil("the light switched on", () -> binds(evening).get(0).getIntValue("controltype") == 0xf0);
        assertEquals("on", JSONObject.parseObject(binds(evening).get(0).getString("states")).getString("power"));
        waitUntil("the done message", () -> string(R.string.tip_operate_succeed).equals(toastText()));
        tap(rows, "Socket", R.id.iv_scene_select);
        waitUntil("the socket out of the scene", () -> shows(rows, "Socket", R.drawable.s_scene_unselect));
        assertEquals(1, binds(evening).size());

        click(devices, R.id.return_tv);
        // backTo hands the device screen's result to the settings screen as Android would, before
        // the settings list is waited on.
        backTo(settings, devices);
        ListView scene = settings.findViewById(R.id.lv_dev_list);
        waitUntil("the scene's devices", () -> scene.getCount() == 1);
        assertEquals("Ceiling light", ((TextView) row(scene, "Ceiling light").findViewById(R.id.tv_dev_name)).getText().toString());
    }
}
