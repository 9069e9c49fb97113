/*
 * Runs a scene from the scene screen. The scene holds only the ceiling light, so tapping its tile
 * must turn the light on at the host while the socket stays off. A started message with the
 * scene's name must also appear.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_SceneControlActivity;

import org.junit.Test;

/** Running a scene from the scene screen switches the devices it holds. */
public class SceneRunTest extends SceneTestCase {

    @Test
    public void runningASceneSwitchesItsDevices() {
        Activity main = openMainOnHost();
        JSONObject light = device("Ceiling light");
        int evening = home.addScene("Evening", 3);
        home.addSceneDevice(evening, light, 0xf0, "{\"power\":\"off\"}");

        click(main, R.id.ly_main_scene_control);
        Activity scenes = next(main);
        assertEquals(S_SceneControlActivity.class, scenes.getClass());
        AdapterView<?> grid = scenes.findViewById(R.id.gv_scene_manage);
        // Three tiles are expected, with the added scene at position 2.
        waitUntil("the scenes", () -> grid.getCount() == 3);
        clickItem(grid, 2);
        waitUntil("the light on", () -> "on".equals(JSONObject.parseObject(state(light)).getString("power")));
        assertEquals("off", JSONObject.parseObject(state(device("Socket"))).getString("power"));
        // The message is the scene name, a space, then the start_to text.
        waitUntil("the started message", () -> ("Evening " + string(R.string.start_to)).equals(toastText()));
    }
}
