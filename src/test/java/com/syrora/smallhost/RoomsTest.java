/*
 * Opens the room list through Settings and runs the room form through adding, renaming and
 * deleting a room, comparing each step with the host's room table. A second case tries a name
 * already taken. The list view is captured once and reused: when the shown fragment's grid is that
 * same object, the form has closed and the list is back.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.RoomListFragment;

import org.junit.Test;

/** Rooms: Settings, Rooms (the room list and the room form). */
public class RoomsTest extends DevicesTestCase {

    /** The room list, opened from the main screen through Settings. */
    private Activity openRooms() {
        Activity main = openMain();
        Activity settings = open(main, R.id.ly_main_setting);
        return open(settings, R.id.fl_setting_room);
    }

    /**
     * Returns the first host room row with this name, or null, so that assertions can check a room
     * is gone.
     */
    private JSONObject hostRoom(String name) {
        for (JSONObject room : home.host.table("room").rows()) {
            if (name.equals(room.getString("roomname"))) {
                return room;
            }
        }
        return null;
    }

    /** Fills the room form on the screen and saves it. */
    private static void save(Activity rooms, String name) {
        // The form is the shown fragment; its top right action saves it.
        View form = shown(rooms);
        ((EditText) form.findViewById(R.id.etv_room_name)).setText(name);
        click(form, R.id.ly_tap_right);
    }

    @Test
    public void roomsAreAddedRenamedAndDeleted() {
        Activity rooms = openRooms();
        // The room grid captured here is the object later waits compare against.
        AdapterView<?> list = shown(rooms).findViewById(R.id.gv_room_manage);
        waitUntil("the host's room", () -> texts(list, R.id.tv_room_name).contains("Living room"));

        click(shown(rooms), R.id.ly_tap_right);
        assertEquals(string(R.string.add_room), text(shown(rooms), R.id.tv_title));
        // Grid position 3 picks the room type, which the host stores as roomtype 3.
        tapRow(shown(rooms).findViewById(R.id.gv_room_type), 3);
        save(rooms, "Bedroom");
        waitUntil("the new room in the list", () -> shown(rooms).findViewById(R.id.gv_room_manage) == list
                && texts(list, R.id.tv_room_name).contains("Bedroom"));
        assertEquals(3, hostRoom("Bedroom").getIntValue("roomtype"));

        tapRow(list, R.id.tv_room_name, "Bedroom");
        assertEquals(string(R.string.room_edit), text(shown(rooms), R.id.tv_title));
        save(rooms, "Study");
        waitUntil("the renamed room", () -> texts(list, R.id.tv_room_name).contains("Study"));
        // A rename changes the existing row: no row keeps the old name, and the type stays 3.
        assertNull(hostRoom("Bedroom"));
        assertEquals(3, hostRoom("Study").getIntValue("roomtype"));

        tapRow(list, R.id.tv_room_name, "Study");
        click(shown(rooms), R.id.btn_room_delete);
        // Deleting takes effect only after the confirmation popup's sure button.
        click(popup().getContentView(), R.id.btn_sure);
        waitUntil("the room gone from the list", () -> shown(rooms).findViewById(R.id.gv_room_manage) == list
                && !texts(list, R.id.tv_room_name).contains("Study"));
        assertNull(hostRoom("Study"));
        // Only the room the host started with, Living room, remains.
        assertEquals(1, home.host.table("room").rows().size());
    }

    @Test
    public void aNameAlreadyTakenShowsTheMessageAndAddsNothing() {
        Activity rooms = openRooms();
        AdapterView<?> list = shown(rooms).findViewById(R.id.gv_room_manage);
        waitUntil("the host's room", () -> texts(list, R.id.tv_room_name).contains("Living room"));

        click(shown(rooms), R.id.ly_tap_right);
        save(rooms, "Living room");
        // The save is refused with the taken-name message, and the host still has its single room.
        waitUntil("the taken-name message", () -> string(R.string.tip_name_same).equals(toastText()));
        assertEquals(1, home.host.table("room").rows().size());
        // The form stays on screen after the refused save, since the shown grid is not the
        // captured room list.
        assertFalse(shown(rooms).findViewById(R.id.gv_room_manage) == list);
    }
}
