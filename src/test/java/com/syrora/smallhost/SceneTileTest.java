/*
 * Adds a scene to the main screen's quick tiles and runs it from there. The add tile opens a
 * manage screen, where the scene is picked and saved. A tile with the scene's name must then be on
 * the main screen, and tapping it must start the scene, switching device 1 on at the host. It uses
 * the DevicesTestCase helpers tapRow, follow, shown and backTo rather than the scene ones.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import org.junit.Test;

/** A scene chosen as a quick tile of the main screen and run from there. */
public class SceneTileTest extends DevicesTestCase {

    @Test
    public void aSceneTileRunsTheScene() {
        Activity main = openMain();
        JSONObject light = home.host.table("device").find(1);
        int evening = home.addScene("Evening", 3);
        home.addSceneDevice(evening, light, 0xf0, "{\"power\":\"off\"}");

        AdapterView<?> tiles = main.findViewById(R.id.hlv_main_quick);
        tapRow(tiles, R.id.tv_quick_name, string(R.string.quick_add));
        Activity manage = follow(main);
        View quick = shown(manage);
        AdapterView<?> scenes = quick.findViewById(R.id.gv_quick_item);
        tapRow(scenes, R.id.tv_dev_room_modify, "Evening");
        click(quick, R.id.ly_tap_right);
        // Saving must finish the manage screen before main gets its result and the new tile is
        // tapped.
        assertTrue(manage.isFinishing());

        backTo(main);
        tapRow(tiles, R.id.tv_quick_name, "Evening");
        // Unlike on the scene screen, this message has no space between the name and the start_to
        // text.
        waitUntil("the started message", () -> ("Evening" + string(R.string.start_to)).equals(toastText()));
        assertEquals("on", JSON.parseObject(home.host.table("device").find(1).getString("states")).getString("power"));
    }
}
