/*
 * Adds a linkage group to a scene and takes it out again. A group row is put straight into the
 * host's linkage table, and the scene settings open the group picker. Tapping the only tile adds a
 * bind that carries the group's id as its deviceid, and tapping it again removes that bind. The
 * tile's green background must follow each change.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import java.time.Duration;

import org.junit.Test;

/** The linkage groups a scene runs: added and removed. */
public class SceneLinkageGroupTest extends SceneTestCase {

    @Test
    public void aSceneGetsAndLosesALinkageGroup() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        JSONObject group = new JSONObject();
        group.put("linkagename", "Close up");
        group.put("linkconditiontype", 3);
        group.put("isoff", 1);
        int closeUp = home.host.table("linkage").add(group).getIntValue("linkageid");
        Activity settings = openSceneSettings(main, 2);
        click(settings, R.id.fl_select_comb);
        // A short idle lets the picker grid appear before it is looked up.
        idle(Duration.ofMillis(50));
        AdapterView<?> groups = settings.findViewById(R.id.gv_room_type);
        waitUntil("the linkage groups", () -> groups.getCount() == 1);
        clickItem(groups, 0);
        waitUntil("the group in the scene", () -> binds(evening).size() == 1);
        assertEquals(0xffff, binds(evening).get(0).getIntValue("controltype"));
        assertEquals(closeUp, binds(evening).get(0).getIntValue("deviceid"));
        waitUntil("the group chosen", () -> modeShown(groups, 0));
        clickItem(groups, 0);
        waitUntil("the group out of the scene", () -> binds(evening).isEmpty());
        waitUntil("the group not chosen", () -> !modeShown(groups, 0));
    }
}
