/*
 * Follows air-conditioner remote matching on a plug the app owns. After the room kind, brand and
 * other-model list are chosen, the screen steps through the brand's models and sends each pressed
 * key's IR code through the plug. Every code sent is compared with the library's code for the
 * model shown and the key's type. After the second model's keys are tried, a download button
 * appears, and the remote is added with that model's id.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import org.junit.Test;

/**
 * Finding an air conditioner's remote by trying the brand's models key by key on the plug
 * (IRMatchAirFragment), then adding it (IRAddRemoteFragment).
 */
public class PlugAirMatchTest extends PlugTestCase {
    /** The user's air conditioner answers the codes of this model (the brand's second). */
    static final String USERS_MODEL = "2002";

    @Test
    public void theModelWhoseKeysWorkIsAdded() {
        plugOwnedByApp();
        Activity plug = openPlugScreen();
        // Row 1 of the kind grid leads to the brand list, where Gree is then picked.
        clickRow((GridView) shownFragment(plug).findViewById(R.id.gv_room_type), 1);
        tapRow(plug, R.id.listview, R.id.name, "Gree");
        tapRow(plug, R.id.listview, R.id.name, string(R.string.other1));
        // The title counts models: Gree(1/2) is the first of two, and marking it as not working
        // moves on to Gree(2/2).
        waitUntil("the first model to try", () -> "Gree(1/2)".equals(text(shownFragment(plug), R.id.tv_title)));

        click(shownFragment(plug), R.id.fy_remote_air_power);
        waitUntil("the plug sent the first model's power key", () -> home.plug.irSent.size() == 1);
        answered();
        assertArrayEquals(home.irLibrary.code("2001", 800), home.plug.irSent.get(0).code);
        click(shownFragment(plug), R.id.tv_match_disabled);
        assertEquals("Gree(2/2)", text(shownFragment(plug), R.id.tv_title));

        // The keys and their code types pair by index. sent counts codes so far: one from the
        // first model plus one per key. For i = 0, the power key is the second code, at irSent
        // index 1, and must equal the library code for 2002 with type 800.
        int[] keys = { R.id.fy_remote_air_power, R.id.fy_remote_air_mode, R.id.fy_remote_air_temp_add, R.id.fy_remote_air_temp_sub };
        int[] types = { 800, 832, 811, 812 };
        for (int i = 0; i < keys.length; i++) {
            int sent = i + 2;
            click(shownFragment(plug), keys[i]);
            waitUntil("the plug sent the key", () -> home.plug.irSent.size() == sent);
            answered();
            assertArrayEquals(home.irLibrary.code(USERS_MODEL, types[i]), home.plug.irSent.get(sent - 1).code);
        }
        assertEquals(View.VISIBLE, shownFragment(plug).findViewById(R.id.tv_download_remote).getVisibility());
        click(shownFragment(plug), R.id.tv_download_remote);
        waitUntil("the form to add it", () -> shownFragment(plug).findViewById(R.id.etv_dev_name) != null);
        View add = shownFragment(plug);
        // The add form starts with ir_dev2 as the name, and the saved row is found by that name
        // below.
        assertEquals(string(R.string.ir_dev2), text(add, R.id.etv_dev_name));
        tapRow(plug, R.id.gv_room_type, R.id.tv_dev_room_modify, "Living room");
        click(add, R.id.ly_tap_right);
        waitUntil("the air conditioner added", plug::isFinishing);
        JSONObject ac = home.host.table("device").rows().stream()
                .filter(d -> string(R.string.ir_dev2).equals(d.getString("devicename"))).findFirst().get();
        assertEquals(0xffa, ac.getIntValue("dev_type"));
        assertEquals(USERS_MODEL, JSONObject.parseObject(ac.getString("states")).getString("remoteid"));
    }
}
