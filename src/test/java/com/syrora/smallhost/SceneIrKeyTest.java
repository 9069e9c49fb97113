package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptTvActivity;
import com.syrora.smallhost.config.GlobalConstant;

import org.junit.Test;

/** A TV remote key recorded as a scene action. */
public class SceneIrKeyTest extends SceneTestCase {

    @Test
    public void aSceneRecordsATvRemoteKey() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject tv = home.addDevice("TV remote", 0xff3, 1, "{\"ipaddr\":\"127.0.0.3\"}");
        Activity devices = openSceneDevices(main, 2);
        ListView rows = devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows.getCount() == 3);

        tap(rows, "TV remote", R.id.ly_linkage_more);
        Activity remote = next(devices);
        assertEquals(IirDevLinkOptTvActivity.class, remote.getClass());
        click(remote, R.id.tv_remote_vol_add);
        click(remote, R.id.iv_tap_right);
        backTo(devices, remote);
        assertEquals("Volume +", text(row(rows, "TV remote"), R.id.tv_dev_state_name));
        tap(rows, "TV remote", R.id.iv_scene_select);
        waitUntil("the key in the scene", () -> binds(evening).size() == 1);
        JSONObject bind = binds(evening).get(0);
        assertEquals(tv.getIntValue("deviceid"), bind.getIntValue("deviceid"));
        assertEquals(0xffe1, bind.getIntValue("controltype"));
        JSONObject key = JSONObject.parseObject(bind.getString("states"));
        assertEquals("127.0.0.3", key.getString("ipaddr"));
        assertEquals(3, key.getIntValue("cwinddir"));
        assertEquals((int) GlobalConstant.irTvKeyValueLink.get(3), key.getIntValue("ckey"));
    }
}
