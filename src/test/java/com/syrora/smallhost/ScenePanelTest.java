/*
 * Binds a scene to a panel key, presses the key from the phone and unbinds it. The scene holds the
 * ceiling light, and the panel is a device with four keys. The panel's row in the device list
 * opens a popup of its keys. A key's arrow opens the bind screen: choosing a scene and confirming
 * writes a row to the host's scenepanel table, and the unbind button deletes that row. Each closed
 * screen hands its result back to the device list, and only then is the key row read again.
 */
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

/** A scene panel key: bound to a scene, pressed from the phone, unbound. */
public class ScenePanelTest extends SceneTestCase {

    @Test
    public void aPanelKeyIsBoundToASceneAndPressed() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject light = device("Ceiling light");
        home.addSceneDevice(evening, light, 0xf0, "{\"power\":\"off\"}");
        JSONObject panel = home.addDevice("Hall panel", 0x0c, 1, "{\"keynum\":4}");

        click(main, R.id.ly_main_dev_control);
        Activity rooms = next(main);
        ListView devices = rooms.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> devices.getCount() == 3);
        // Position 2 is the panel, after the two devices the room already has.
        clickItem(devices, 2);
        waitUntil("the panel's keys", () -> popup() != null && popup().isShowing());
        ListView keys = popup().getContentView().findViewById(R.id.lv_scenepanel);
        assertEquals("Key 1", text(key(keys, 0), R.id.tv_panel_key_name));
        assertEquals(string(R.string.device_not_set), text(key(keys, 0), R.id.tv_key_type));

        key(keys, 0).findViewById(R.id.iv_panel_next).performClick();
        Activity bind = next(rooms);
        AdapterView<?> choices = bind.findViewById(R.id.gv_panel_type);
        // Choice 2 is checked to be Evening before the click, so the binding targets the right
        // scene.
        assertEquals("Evening", choices.getItemAtPosition(2));
        clickItem(choices, 2);
        click(bind, R.id.ly_tap_right);
        waitUntil("the key bound", () -> bind.isFinishing());
        JSONObject binding = home.host.table("scenepanel").rows().get(0);
        assertEquals(panel.getIntValue("deviceid"), binding.getIntValue("scenepaneldeviceid"));
        // The key at list position 0 is stored as keyno 1.
        assertEquals(1, binding.getIntValue("keyno"));
        assertEquals(evening, binding.getIntValue("deviceid"));
        assertEquals(225, binding.getIntValue("controltype"));
        backTo(rooms, bind);
        assertEquals("Evening", text(key(keys, 0), R.id.tv_panel_key_name));

        key(keys, 0).findViewById(R.id.ly_panel_control).performClick();
        // Pressing the bound key runs the scene, which must turn the light on at the host.
        waitUntil("the light on", () -> JSONObject.parseObject(state(light)).getString("power").equals("on"));

        key(keys, 0).findViewById(R.id.iv_panel_next).performClick();
        Activity unbind = next(rooms);
        click(unbind, R.id.btn_panel_unbind);
        waitUntil("the key unbound", () -> unbind.isFinishing());
        assertEquals(0, home.host.table("scenepanel").rows().size());
        backTo(rooms, unbind);
        assertEquals(string(R.string.device_not_set), text(key(keys, 0), R.id.tv_key_type));
    }

    /** The row of the panel's key at the position in its key list. */
    static View key(ListView keys, int position) {
        // Waits briefly for layout, then subtracts the first visible position, because getChildAt
        // counts only rows on screen; a row out of view gives null.
        idle(Duration.ofMillis(50));
        return keys.getChildAt(position - keys.getFirstVisiblePosition());
    }

    /**
     * May be null before the key popup opens, which the wait for the panel's keys checks first.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
