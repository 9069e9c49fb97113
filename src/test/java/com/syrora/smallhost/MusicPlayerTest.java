/*
 * Adds music players through the add-device menu in three ways: a box found by a network search, a
 * search that ends unanswered before the box is started, and a system entered by address with a
 * zone number. After each save the new device row is read back from the host, and its type,
 * extreadd, room and states JSON are checked. openMusicAdd is the path shared by all three to the
 * music form.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.MusicControlFragment;

import org.junit.Test;

/** Background music: a player added to the host, from the add-device menu. */
public class MusicPlayerTest extends DevicesTestCase {

    /** From the app's start: Settings, Devices, add, background music. Returns the add screen. */
    private Activity openMusicAdd(Activity main) {
        Activity settings = open(main, R.id.ly_main_setting);
        Activity devices = open(settings, R.id.fl_setting_dev);
        Activity add = open(devices, R.id.ly_tap_right);
        click(shown(add), R.id.fl_dev_add_music);
        return add;
    }

    @Test
    public void aMusicBoxFoundOnTheNetworkIsNamedPutInARoomAndOpened() {
        Activity main = openMain();
        Activity add = openMusicAdd(main);
        // The yinyue1 kind leads, after next, to the list of boxes the search found, where the
        // running box shows as Music box.
        tapRow(shown(add).findViewById(R.id.lv_s_music_type), R.id.tv_music_type_name, string(R.string.yinyue1));
        click(shown(add), R.id.btn_dev_next);
        tapRow(shown(add).findViewById(R.id.lv_s_wifi), R.id.tv_music_type_name, "Music box");

        View form = shown(add);
        // The form starts with the box's own name, which is then replaced before saving.
        assertEquals("Music box", text(form, R.id.etv_dev_name));
        ((EditText) form.findViewById(R.id.etv_dev_name)).setText("Kitchen music");
        // The test waits for the room grid to load before saving. No room is tapped, and the saved
        // row has roomid 1.
        waitUntil("the rooms", () -> texts(form.findViewById(R.id.gv_room_type), R.id.tv_dev_room_modify).contains("Living room"));
        click(form, R.id.ly_tap_right);
        waitUntil("the add screen closed", add::isFinishing);
        JSONObject player = device("Kitchen music");
        // The row ties the player to the box: extreadd holds the box's device id, and the states
        // JSON holds its ip as ipaddr.
        assertEquals(0xff6, player.getIntValue("dev_type"));
        assertEquals(home.musicBox.deviceId, player.getString("extreadd"));
        assertEquals(1, player.getIntValue("roomid"));
        assertEquals(home.musicBox.ip, JSONObject.parseObject(player.getString("states")).getString("ipaddr"));

        // The player is then listed in device control, and tapping it opens a screen whose
        // fl_s_base holds a MusicControlFragment.
        Activity control = open(main, R.id.ly_main_dev_control);
        AdapterView<?> devices = control.findViewById(R.id.lv_dev_list);
        tapRow(devices, R.id.tv_dev_name, "Kitchen music");
        Activity playerScreen = follow(control);
        Fragment shownFragment = ((FragmentActivity) playerScreen).getSupportFragmentManager().findFragmentById(R.id.fl_s_base);
        assertTrue(shownFragment instanceof MusicControlFragment);
    }

    @Test
    public void aSearchNoBoxAnswersEndsAndASecondOneFindsTheBox() throws Exception {
        // With the box stopped, the first search gets no answer.
        home.musicBox.stop();
        Activity add = openMusicAdd(openMain());
        tapRow(shown(add).findViewById(R.id.lv_s_music_type), R.id.tv_music_type_name, string(R.string.yinyue1));
        click(shown(add), R.id.btn_dev_next);
        ListView list = shown(add).findViewById(R.id.lv_s_wifi);
        HostTestCase.pullToRefresh(list);
        // The search gives up after 10 s without an answer.
        long pulled = System.currentTimeMillis();
        // Waiting 11 s, one second past the 10 s limit, lets the first search finish before the
        // box is started and the list is pulled again.
        waitUntil("the search over", () -> System.currentTimeMillis() > pulled + 11000);

        home.musicBox.start();
        HostTestCase.pullToRefresh(list);
        waitUntil("the box found", () -> row(list, R.id.tv_music_type_name, "Music box") != null);
    }

    @Test
    public void aMusicSystemIsAddedByItsAddressWithAZoneFrom1To8() {
        Activity add = openMusicAdd(openMain());
        tapRow(shown(add).findViewById(R.id.lv_s_music_type), R.id.tv_music_type_name, string(R.string.yinyue2));
        View form = shown(add);
        click(form, R.id.tv_dev_modle);
        // The model popup's second button picks the model before the name, address and zone are
        // typed.
        click(popup().getContentView(), R.id.btn_music_2);
        ((EditText) form.findViewById(R.id.etv_dev_name)).setText("Hall music");
        ((EditText) form.findViewById(R.id.etv_dev_netaddr)).setText("192.0.2.60");
        ((EditText) form.findViewById(R.id.etv_dev_zone_id)).setText("9");
        waitUntil("the rooms", () -> texts(form.findViewById(R.id.gv_room_type), R.id.tv_dev_room_modify).contains("Living room"));
        click(form, R.id.ly_tap_right);
        // Zone 9 is outside 1 to 8. Saving shows out_lit_id and clears the zone field, so the same
        // form is filled again below.
        assertEquals(string(R.string.out_lit_id), toastText());
        assertEquals("", text(form, R.id.etv_dev_zone_id));

        ((EditText) form.findViewById(R.id.etv_dev_zone_id)).setText("2");
        click(form, R.id.ly_tap_right);
        waitUntil("the add screen closed", add::isFinishing);
        JSONObject player = device("Hall music");
        assertEquals(0xffb, player.getIntValue("dev_type"));
        assertEquals("192.0.2.602", player.getString("extreadd"));
        assertEquals(2, player.getIntValue("dev_key"));
        assertEquals(1, player.getIntValue("roomid"));
        JSONObject states = JSONObject.parseObject(player.getString("states"));
        assertEquals(2, states.getIntValue("zoneid"));
        assertEquals("192.0.2.60", states.getString("ipaddr"));
    }
}
