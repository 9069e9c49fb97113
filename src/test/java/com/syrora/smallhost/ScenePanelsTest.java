package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Scene panels and the door station: bind a key to a scene, unbind it, press it. */
public class ScenePanelsTest extends HomeTestCase {

    @Test
    public void aPanelKeyIsBoundToASceneAndPressed() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject light = ScenesTest.device(home, "Ceiling light");
        home.addSceneDevice(evening, light, 0xf0, "{\"power\":\"off\"}");
        JSONObject panel = home.addDevice("Hall panel", 0x0c, 1, "{\"keynum\":4}");

        click(main, R.id.ly_main_dev_control);
        Activity rooms = next(main);
        ListView devices = rooms.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> devices.getCount() == 3);
        ScenesTest.clickItem(devices, 2);
        waitUntil("the panel's keys", () -> popup() != null && popup().isShowing());
        ListView keys = popup().getContentView().findViewById(R.id.lv_scenepanel);
        assertEquals("Key 1", ScenesTest.text(key(keys, 0), R.id.tv_panel_key_name));
        assertEquals(string(R.string.device_not_set), ScenesTest.text(key(keys, 0), R.id.tv_key_type));

        key(keys, 0).findViewById(R.id.iv_panel_next).performClick();
        Activity bind = next(rooms);
        AdapterView<?> choices = bind.findViewById(R.id.gv_panel_type);
        assertEquals("Evening", choices.getItemAtPosition(2));
        ScenesTest.clickItem(choices, 2);
        click(bind, R.id.ly_tap_right);
        waitUntil("the key bound", () -> bind.isFinishing());
        JSONObject binding = home.host.table("scenepanel").rows().get(0);
        assertEquals(panel.getIntValue("deviceid"), binding.getIntValue("scenepaneldeviceid"));
        assertEquals(1, binding.getIntValue("keyno"));
        assertEquals(evening, binding.getIntValue("deviceid"));
        assertEquals(225, binding.getIntValue("controltype"));
        ScenesTest.backTo(rooms, bind);
        assertEquals("Evening", ScenesTest.text(key(keys, 0), R.id.tv_panel_key_name));

        key(keys, 0).findViewById(R.id.ly_panel_control).performClick();
        waitUntil("the light on", () -> JSONObject.parseObject(ScenesTest.state(home, light)).getString("power").equals("on"));

        key(keys, 0).findViewById(R.id.iv_panel_next).performClick();
        Activity unbind = next(rooms);
        click(unbind, R.id.btn_panel_unbind);
        waitUntil("the key unbound", () -> unbind.isFinishing());
        assertEquals(0, home.host.table("scenepanel").rows().size());
        ScenesTest.backTo(rooms, unbind);
        assertEquals(string(R.string.device_not_set), ScenesTest.text(key(keys, 0), R.id.tv_key_type));
    }

    @Test
    public void theDoorStationIsLinkedToASceneChangedAndUnlinked() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        int night = home.addScene("Night", 4);
        JSONObject door = home.addDevice("Front door", 0xfff, 1, "{}");
        click(main, R.id.ly_main_dev_control);
        Activity rooms = next(main);
        ListView devices = rooms.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> devices.getCount() == 3);

        Activity link = openDoor(rooms, devices);
        AdapterView<?> scenes = link.findViewById(R.id.gv_panel_type);
        assertEquals("Evening", scenes.getItemAtPosition(0));
        ScenesTest.clickItem(scenes, 0);
        click(link, R.id.ly_tap_right);
        waitUntil("the door linked", () -> link.isFinishing());
        JSONObject binding = home.host.table("scenepanel").rows().get(0);
        assertEquals(door.getIntValue("deviceid"), binding.getIntValue("scenepaneldeviceid"));
        assertEquals(evening, binding.getIntValue("deviceid"));

        Activity change = openDoor(rooms, devices);
        AdapterView<?> again = change.findViewById(R.id.gv_panel_type);
        waitUntil("the linked scene shown", () -> linked(again, 0));
        ScenesTest.clickItem(again, 1);
        click(change, R.id.ly_tap_right);
        waitUntil("the door linked again", () -> change.isFinishing());
        assertEquals(1, home.host.table("scenepanel").rows().size());
        assertEquals(night, home.host.table("scenepanel").rows().get(0).getIntValue("deviceid"));

        Activity unlink = openDoor(rooms, devices);
        AdapterView<?> last = unlink.findViewById(R.id.gv_panel_type);
        waitUntil("the linked scene shown", () -> linked(last, 1));
        ScenesTest.clickItem(last, 1);
        click(unlink, R.id.ly_tap_right);
        waitUntil("the door unlinked", () -> unlink.isFinishing());
        assertEquals(0, home.host.table("scenepanel").rows().size());
    }

    /** Taps the door station in the room list; its screen, with the scenes loaded. */
    static Activity openDoor(Activity rooms, ListView devices) {
        ScenesTest.clickItem(devices, 2);
        Activity door = next(rooms);
        AdapterView<?> scenes = door.findViewById(R.id.gv_panel_type);
        waitUntil("the scenes", () -> scenes.getCount() == 2);
        return door;
    }

    /** Whether the scene at the position shows as the one the door station runs. */
    static boolean linked(AdapterView<?> grid, int position) {
        idle(Duration.ofMillis(50));
        View item = grid.getChildAt(position).findViewById(R.id.layout_common_item);
        return shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.bg_s_corner_green;
    }

    /** The row of the panel's key at the position in its key list. */
    static View key(ListView keys, int position) {
        idle(Duration.ofMillis(50));
        return keys.getChildAt(position - keys.getFirstVisiblePosition());
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
