/*
 * Drives the door station's screen three times from the room's device list and checks the host's
 * scenepanel table after each save. First it picks the first scene and saves, which must give one
 * row binding the door's device id to that scene. Then it reopens the screen, waits for the first
 * scene to show as linked, picks the second and saves, and the single row must now point to it.
 * Last, it taps the scene already marked, and saving must leave no row. openDoor reaches the
 * screen and linked reads an item's highlight.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import java.time.Duration;

import org.junit.Test;

/** The door station: linked to a scene, changed, unlinked. */
public class DoorStationTest extends SceneTestCase {

    @Test
    public void theDoorStationIsLinkedToASceneChangedAndUnlinked() {
        Activity main = openMainOnHost();
        // The ids these calls return are what the saved row's deviceid is compared against below.
        int evening = home.addScene("Evening", 3);
        int night = home.addScene("Night", 4);
        JSONObject door = home.addDevice("Front door", 0xfff, 1, "{}");
        click(main, R.id.ly_main_dev_control);
        Activity rooms = next(main);
        ListView devices = rooms.findViewById(R.id.lv_dev_list);
        // Three rows are awaited so that openDoor's tap on position 2, the door station, never
        // lands before the list is filled.
        waitUntil("the room's devices", () -> devices.getCount() == 3);

        Activity link = openDoor(rooms, devices);
        AdapterView<?> scenes = link.findViewById(R.id.gv_panel_type);
        assertEquals("Evening", scenes.getItemAtPosition(0));
        clickItem(scenes, 0);
        click(link, R.id.ly_tap_right);
        waitUntil("the door linked", () -> link.isFinishing());
        // Only one binding is expected, so row 0 is the door's: scenepaneldeviceid holds the door
        // and deviceid the scene.
        JSONObject binding = home.host.table("scenepanel").rows().get(0);
        assertEquals(door.getIntValue("deviceid"), binding.getIntValue("scenepaneldeviceid"));
        assertEquals(evening, binding.getIntValue("deviceid"));

        Activity change = openDoor(rooms, devices);
        AdapterView<?> again = change.findViewById(R.id.gv_panel_type);
        waitUntil("the linked scene shown", () -> linked(again, 0));
        clickItem(again, 1);
        click(change, R.id.ly_tap_right);
        waitUntil("the door linked again", () -> change.isFinishing());
        // Changing the scene replaces the binding rather than adding a second row.
        assertEquals(1, home.host.table("scenepanel").rows().size());
        assertEquals(night, home.host.table("scenepanel").rows().get(0).getIntValue("deviceid"));

        Activity unlink = openDoor(rooms, devices);
        AdapterView<?> last = unlink.findViewById(R.id.gv_panel_type);
        waitUntil("the linked scene shown", () -> linked(last, 1));
        // Tapping the scene already shown as linked deselects it, so this save removes the
        // binding.
        clickItem(last, 1);
        click(unlink, R.id.ly_tap_right);
        waitUntil("the door unlinked", () -> unlink.isFinishing());
        assertEquals(0, home.host.table("scenepanel").rows().size());
    }

    /** Taps the door station in the room list; its screen, with the scenes loaded. */
    static Activity openDoor(Activity rooms, ListView devices) {
        clickItem(devices, 2);
        Activity door = next(rooms);
        AdapterView<?> scenes = door.findViewById(R.id.gv_panel_type);
        // Two scenes were added, so a count of 2 means the grid has loaded them all.
        waitUntil("the scenes", () -> scenes.getCount() == 2);
        return door;
    }

    /** Whether the scene at the position shows as the one the door station runs. */
    static boolean linked(AdapterView<?> grid, int position) {
        // Lets the grid apply its selection before the child's background is read.
        idle(Duration.ofMillis(50));
        View item = grid.getChildAt(position).findViewById(R.id.layout_common_item);
        // The linked scene is told apart only by its item background, checked through the resource
        // id it was created from.
        return shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.bg_s_corner_green;
    }
}
