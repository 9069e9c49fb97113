/*
 * Checks the main screen against a running home: the host's name, one quick tile per device saved
 * for the account and host, and a tile icon that switches to its selected drawable when the device
 * reports power on. It also adds a tile through the quick-tile manager and removes one with a long
 * press. Tiles are put in the app cache beforehand, so they must be written before the main screen
 * starts. Icons are compared by drawable resource id, not by pixels.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHQuickEntity;
import com.syrora.smallhost.entity.SHQuickInfoEntity;
import com.syrora.smallhost.utils.CacheHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceService;
import standin.Home;

/** The main screen: the host it is linked to and the quick tiles of the host's devices. */
public class MainScreenTest extends DevicesTestCase {

    /**
     * Uses Robolectric's shadow to read which drawable resource the tile's type icon was created
     * from, so tests can tell the plain icon (s_dev_type_N) from the on one (s_dev_type_select_N).
     */
    private static int icon(View tile) {
        return shadowOf(((ImageView) tile.findViewById(R.id.iv_quick_type)).getDrawable()).getCreatedFromResId();
    }

    /** The light as a tile, the way the quick-tile screen keeps it for the user and the host. */
    private void saveLightTile() {
        SHQuickEntity tile = new SHQuickEntity();
        tile.setControl_type(1);
        tile.setControl_id(1);
        tile.setName("Ceiling light");
        // The tile's device is host device row 1, turned from JSON into the entity.
        tile.setDevEntity(JSON.parseObject(home.host.table("device").find(1).toJSONString(), SHDeviceInfoEntity.class));
        SHQuickInfoEntity quick = new SHQuickInfoEntity();
        quick.setUsername(Home.DEMO_ACCOUNT);
        quick.setSh_mac(home.host.mac);
        quick.setQuickEntities(new ArrayList<SHQuickEntity>(Collections.singletonList(tile)));
        // One entry for the demo account and this host's mac. Each test calls this before starting
        // the main screen, so the saved tile is already there when the screen first reads the
        // cache.
        CacheHelper.get(RuntimeEnvironment.getApplication()).put("com.syrora.minihostsh_quick_List",
                new ArrayList<SHQuickInfoEntity>(Collections.singletonList(quick)));
    }

    @Test
    public void showsTheHostAndItsDeviceTileFollowsTheStateTheHostPushes() {
        saveLinkedUser();
        saveLightTile();
        Activity main = startMain();
        waitUntil("the host's name", () -> "Home".equals(text(main, R.id.tv_host_name)));
        AdapterView<?> tiles = main.findViewById(R.id.hlv_main_quick);
        waitUntil("the light's tile", () -> row(tiles, R.id.tv_quick_name, "Ceiling light") != null);
        assertEquals(R.drawable.s_dev_type_1, icon(row(tiles, R.id.tv_quick_name, "Ceiling light")));

        // Makes sure the screen has asked the host for its devices before the state push below is
        // sent.
        waitUntil("the host's devices asked for", () -> home.host.received.stream().anyMatch(
                r -> "device_manager".equals(r.getString("msg_type")) && "query".equals(r.getString("command"))));

        // Someone switches the light on at the wall: the host pushes its new state.
        DeviceService.report(home.host, 1, "{\"power\":\"on\"}");
        // Power on turns the light's icon from s_dev_type_1 into s_dev_type_select_1.
        waitUntil("the light's tile shown on", () -> icon(row(tiles, R.id.tv_quick_name, "Ceiling light")) == R.drawable.s_dev_type_select_1);
    }

    @Test
    public void quickTilesAreChosenFromTheHostsDevicesAndRunFromTheMainScreen() {
        Activity main = openMain();
        AdapterView<?> tiles = main.findViewById(R.id.hlv_main_quick);
        // The tile named quick_add opens the quick-tile manager, which is followed as the next
        // screen.
        tapRow(tiles, R.id.tv_quick_name, string(R.string.quick_add));
        Activity manage = follow(main);
        View quick = shown(manage);
        // Child 1 of the top bar is its second tab, where the host's rooms and devices are listed.
        click(((ViewGroup) quick.findViewById(R.id.top_s_quick_bar)).getChildAt(1));
        AdapterView<?> rooms = quick.findViewById(R.id.lv_dev_room_list);
        waitUntil("the host's room", () -> texts(rooms, R.id.tv_room_name).contains("Living room"));
        AdapterView<?> devices = quick.findViewById(R.id.gv_quick_item);
        tapRow(devices, R.id.tv_dev_room_modify, "Socket");
        // The right-hand button saves the chosen device and closes the manager.
        click(quick, R.id.ly_tap_right);
        assertTrue(manage.isFinishing());

        backTo(main);
        waitUntil("the socket's tile", () -> row(tiles, R.id.tv_quick_name, "Socket") != null);
        assertEquals(R.drawable.s_dev_type_5, icon(row(tiles, R.id.tv_quick_name, "Socket")));

        // Tapping a tile runs it: the socket goes on, its icon becomes s_dev_type_select_5, and
        // host row 2 now has power on in its states JSON.
        tapRow(tiles, R.id.tv_quick_name, "Socket");
        waitUntil("the socket's tile shown on", () -> icon(row(tiles, R.id.tv_quick_name, "Socket")) == R.drawable.s_dev_type_select_5);
        assertEquals("on", JSON.parseObject(home.host.table("device").find(2).getString("states")).getString("power"));
    }

    @Test
    public void aLongPressRemovesATileOnceConfirmed() {
        saveLinkedUser();
        saveLightTile();
        Activity main = startMain();
        AdapterView<?> tiles = main.findViewById(R.id.hlv_main_quick);
        waitUntil("the light's tile", () -> row(tiles, R.id.tv_quick_name, "Ceiling light") != null);
        // A long press first shows the qui_del_warn dialog. Only after OK is the tile removed,
        // which leaves the quick_add tile as the single entry.
        row(tiles, R.id.tv_quick_name, "Ceiling light").performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.qui_del_warn), ((TextView) confirm.findViewById(R.id.textView)).getText().toString());
        click(confirm.findViewById(R.id.dev_iir_lookfor_dialog_load_ok));
        waitUntil("the tile gone", () -> row(tiles, R.id.tv_quick_name, "Ceiling light") == null);
        assertEquals(Collections.singletonList(string(R.string.quick_add)), texts(tiles, R.id.tv_quick_name));
    }
}
