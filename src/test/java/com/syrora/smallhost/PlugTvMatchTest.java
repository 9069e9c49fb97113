/*
 * Drives the key-by-key TV match on the owned plug. The test chooses the appliance type, a brand
 * and the model row labelled with the other1 string, then taps usable or disabled for each
 * candidate code. The first case rejects model 1001, accepts USERS_MODEL, then saves the remote to
 * a room and checks the remote id stored on the host. The second stops the code library once the
 * model list is shown and expects the failure toast. The third rejects every key offered and
 * expects the message that no remote was found.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import org.junit.Test;

/**
 * Finding a TV's remote key by key: the plug sends each candidate code, the user says whether the
 * TV answered (IRMatchTVFragment), then the remote found is added (IRAddRemoteFragment).
 */
public class PlugTvMatchTest extends PlugTestCase {
    /** The user's TV answers the codes of this model (the brand's second). */
    static final String USERS_MODEL = "1002";

    @Test
    public void theCodesTheTvAnswersSingleOutItsRemote() {
        plugOwnedByApp();
        Activity plug = openPlugScreen();
        // Position 0 of the type grid leads to the TV flow; the device saved at the end of this
        // case has the TV type 0xff9.
        clickRow((GridView) shownFragment(plug).findViewById(R.id.gv_room_type), 0);
        tapRow(plug, R.id.listview, R.id.name, "Sony");
        tapRow(plug, R.id.listview, R.id.name, string(R.string.other1));
        waitUntil("the first key to try", () -> "Power".equals(text(shownFragment(plug), R.id.tv_cur_test_name)));

        click(shownFragment(plug), R.id.iv_send_match);
        waitUntil("the plug sent a power code", () -> home.plug.irSent.size() == 1);
        answered();
        // The first candidate is the power code of model 1001, which the user's TV is not meant to
        // answer.
        assertArrayEquals(home.irLibrary.code("1001", 800), home.plug.irSent.get(0).code);
        // Saying the TV did not respond moves the match on to the power code of the next model.
        click(shownFragment(plug), R.id.tv_match_disabled);

        click(shownFragment(plug), R.id.iv_send_match);
        waitUntil("the plug sent another power code", () -> home.plug.irSent.size() == 2);
        answered();
        assertArrayEquals(home.irLibrary.code(USERS_MODEL, 800), home.plug.irSent.get(1).code);
        // Accepting a code ends the match, and the add form opens with the success toast.
        click(shownFragment(plug), R.id.tv_match_usable);

        waitUntil("the form to add the remote found", () -> shownFragment(plug).findViewById(R.id.etv_dev_name) != null);
        assertEquals(string(R.string.linkwith_ok), toastText());
        tapRow(plug, R.id.gv_room_type, R.id.tv_dev_room_modify, "Living room");
        click(shownFragment(plug), R.id.ly_tap_right);
        waitUntil("the TV added", plug::isFinishing);
        // The saved TV is found by its TV device type; its states JSON carries the matched remote
        // id.
        JSONObject tv = home.host.table("device").rows().stream()
                .filter(d -> d.getIntValue("dev_type") == 0xff9).findFirst().get();
        assertEquals(USERS_MODEL, JSONObject.parseObject(tv.getString("states")).getString("remoteid"));
    }

    @Test
    public void aLibraryOutOfReachEndsTheMatchWithAFailure() {
        plugOwnedByApp();
        Activity plug = openPlugScreen();
        clickRow((GridView) shownFragment(plug).findViewById(R.id.gv_room_type), 0);
        tapRow(plug, R.id.listview, R.id.name, "Sony");
        // The test waits for the model list before stopping the library, so the failure comes from
        // the step after the model list.
        waitUntil("the brand's models", () -> rowOf((AdapterView<?>) shownFragment(plug).findViewById(R.id.listview), R.id.name, string(R.string.other1)) >= 0);
        home.irLibrary.stop();
        tapRow(plug, R.id.listview, R.id.name, string(R.string.other1));
        waitUntil("the failure shown", () -> string(R.string.fail).equals(toastText()));
        click(shownFragment(plug), R.id.tv_match_usable);
    }

    @Test
    public void aTvAnsweringNoneOfItsBrandsCodesEndsTheMatch() {
        plugOwnedByApp();
        Activity plug = openPlugScreen();
        clickRow((GridView) shownFragment(plug).findViewById(R.id.gv_room_type), 0);
        tapRow(plug, R.id.listview, R.id.name, "Samsung");
        tapRow(plug, R.id.listview, R.id.name, string(R.string.other1));
        // These six keys are offered in this order, and each one is rejected before the next is
        // awaited.
        for (String key : new String[] { "Power", "Volume +", "Volume -", "Channel +", "Channel -", "Mute" }) {
            waitUntil(key + " to try", () -> key.equals(text(shownFragment(plug), R.id.tv_cur_test_name)));
            click(shownFragment(plug), R.id.tv_match_disabled);
        }
        // Once every key has been rejected, the match ends with the no-remote message.
        waitUntil("no remote found", () -> string(R.string.look_teleoperation_no).equals(toastText()));
    }
}
