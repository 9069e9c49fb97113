/*
 * Adds a TV remote by picking a brand and a named model instead of matching codes, then names it,
 * puts it in the Living room and saves it. The host's device table must then hold a row with the
 * TV type, that room's id and states naming remote 1002 and the plug's token. The app's local
 * database must hold the chosen model for that remote.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.ixtetro.database.DataBaseManager;
import com.syrora.dorsavan.R;

import org.junit.Test;

/** Adding a TV remote on a plug by its brand and model (IRSelectBrandFragment, IRSelectModelsFragment, IRAddRemoteFragment). */
public class PlugTvRemoteTest extends PlugTestCase {

    @Test
    public void aTvRemoteChosenByBrandAndModelIsAddedToARoom() {
        plugOwnedByApp();
        Activity plug = openPlugScreen();
        clickRow((GridView) shownFragment(plug).findViewById(R.id.gv_room_type), 0);
        tapRow(plug, R.id.listview, R.id.name, "Sony");
        tapRow(plug, R.id.listview, R.id.name, "RM-YD103");

        View add = shownFragment(plug);
        // The name field starts with the default TV name, which is checked before it is
        // overwritten.
        assertEquals(string(R.string.ir_dev1), text(add, R.id.etv_dev_name));
        type(add, R.id.etv_dev_name, "Bedroom TV");
        tapRow(plug, R.id.gv_room_type, R.id.tv_dev_room_modify, "Living room");
        click(add, R.id.ly_tap_right);
        waitUntil("the TV added", plug::isFinishing);

        JSONObject tv = home.host.table("device").rows().stream()
                .filter(d -> "Bedroom TV".equals(d.getString("devicename"))).findFirst().get();
        assertEquals(0xff9, tv.getIntValue("dev_type"));
        // The room id is looked up on the host rather than assumed, then compared with the
        // device's room.
        assertEquals(home.host.table("room").rows().stream().filter(r -> "Living room".equals(r.getString("roomname")))
                .findFirst().get().getIntValue("roomid"), tv.getIntValue("roomid"));
        JSONObject states = JSONObject.parseObject(tv.getString("states"));
        assertEquals("1002", states.getString("remoteid"));
        assertEquals(home.plug.token, states.getString("plug_token"));
        // The remote's model comes from the app's local database, not from the host's row.
        assertEquals("RM-YD103", DataBaseManager.getInstance().getRemoteById("1002").getModel());
    }
}
