/*
 * Records a TV remote key as a scene action and checks that the IR socket sends the key when the
 * scene runs. The socket joins the host and a library remote with key file bv100 is added. The
 * remote screen is then opened from the scene's device choice, Volume + is pressed and confirmed,
 * and the remote is added to the scene. The bind must carry the socket's address, the key file and
 * the key value. Running the scene from the scene screen must then put the matching code on the
 * socket's sent list.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptTvActivity;
import com.syrora.smallhost.config.GlobalConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.IrSocket;

/** A TV remote key recorded as a scene action, and sent by the IR socket when the scene runs. */
public class SceneIrKeyTest extends SceneTestCase {

    @Test
    public void aSceneRecordsATvRemoteKeyAndSendsItWhenRun() {
        saveLoggedInAndLinked();
        home.ir.join(home.irSocket);
        JSONObject tv = home.ir.addLibraryRemote(home.irSocket, "TV remote", 1, 2, "bv100");
        Activity main = openMain();
        int evening = home.addScene("Evening", 3);
        Activity devices = openSceneDevices(main, 2);
        ListView rows = devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows.getCount() == 3);

        tap(rows, "TV remote", R.id.ly_linkage_more);
        Activity remote = next(devices);
        assertEquals(IirDevLinkOptTvActivity.class, remote.getClass());
        // Keys are pressed only after an ir_manager message has reached the host and the latest
        // dialog is no longer showing.
        waitUntil("the remote's code file", () -> home.host.received.stream().anyMatch(r -> "ir_manager".equals(
                r.getString("msg_type"))) && !ShadowDialog.getLatestDialog().isShowing());
        click(remote, R.id.tv_remote_vol_add);
        click(remote, R.id.iv_tap_right);
        backTo(devices, remote);
        // After the result comes back, the row names the chosen key.
        assertEquals("Volume +", text(row(rows, "TV remote"), R.id.tv_dev_state_name));
        tap(rows, "TV remote", R.id.iv_scene_select);
        waitUntil("the key in the scene", () -> binds(evening).size() == 1);
        JSONObject bind = binds(evening).get(0);
        assertEquals(tv.getIntValue("deviceid"), bind.getIntValue("deviceid"));
        assertEquals(0xffe1, bind.getIntValue("controltype"));
        JSONObject key = JSONObject.parseObject(bind.getString("states"));
        assertEquals(home.irSocket.ip, key.getString("ipaddr"));
        assertEquals("bv100", key.getString("m_keyfile"));
        assertEquals(3, key.getIntValue("cwinddir"));
        // The cwinddir value 3 is also the index into irTvKeyValueLink that gives the key value
        // expected in ckey and in the sent code.
        int volumeUp = GlobalConstant.irTvKeyValueLink.get(3);
        assertEquals(volumeUp, key.getIntValue("ckey"));

        click(main, R.id.ly_main_scene_control);
        Activity scenes = next(main);
        AdapterView<?> grid = scenes.findViewById(R.id.gv_scene_manage);
        waitUntil("the scenes", () -> grid.getCount() == 3);
        clickItem(grid, 2);
        // The expected code is built by IrSocket.necCode from 0x04 and the same Volume + key value
        // the bind holds.
        waitUntil("the TV's Volume + sent", () -> home.irSocket.sent.contains(IrSocket.necCode(0x04, volumeUp)));
    }
}
