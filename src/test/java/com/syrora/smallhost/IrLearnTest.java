/*
 * Covers learning a custom remote from a real one. pressKeyToLearn does the shared run: it opens
 * the copy screen from the IR hub and picks a type cell, then puts the app in its wait-for-key
 * state and feeds a code through the IR socket until the key dialog appears. learnPlay builds on
 * it for the DVD type's Play key and stops at the review grid. The tests then check the review,
 * naming, deletion, and the codes the host stores by key index. A last test stops the host before
 * the learn screen opens, to check that back still closes it.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A custom remote: its keys learned from the real remote, reviewed and named. */
public class IrLearnTest extends IrTestCase {

    @Test
    public void aKeyLearnedFromTheRealRemoteIsKeptReviewedAndTheRemoteNamed() {
        Activity learn = learnPlay();
        GridView learned = learn.findViewById(R.id.dev_iir_learn_key_gv);
        // After learning, the review grid holds only the one key.
        assertEquals(1, learned.getAdapter().getCount());
        assertEquals("Play", label(learned, 0));
        click(learn, R.id.ly_tap_right);
        // The short idle gives the screen time to switch to naming before the name field is read.
        idle(Duration.ofMillis(100));
        // The type-name array is offset by one from the grid cell: cell 3 picked in learnPlay
        // gives entry 4, and cell 0 for the air conditioner gives entry 1.
        assertEquals(learn.getResources().getStringArray(R.array.dev_iir_pro_to_na)[4],
                text(learn, R.id.dev_iir_learn_add_dev_na));
        type(learn, R.id.dev_iir_learn_add_dev_na, "Living room DVD");
        click(learn, R.id.ly_tap_right);
        waitUntil("the remote named", learn::isFinishing);

        JSONObject remote = remote("Living room DVD");
        assertEquals(0xfef, remote.getIntValue("dev_type"));
        assertEquals(4, remote.getIntValue("netaddr"));
        // Play sits at grid position 13 but the host stores its code under key index 10.
        assertEquals("2DD20AF5", home.ir.learnedKeys(remote.getIntValue("deviceid")).get(10));
    }

    @Test
    public void aKeyDeletedInTheReviewIsGoneFromTheHost() {
        Activity learn = learnPlay();
        GridView learned = learn.findViewById(R.id.dev_iir_learn_key_gv);
        // Before any naming, the remote already exists on the host under its prefilled type name,
        // so it can be looked up by that name.
        int remote = remote(learn.getResources().getStringArray(R.array.dev_iir_pro_to_na)[4]).getIntValue("deviceid");
        assertEquals(1, home.ir.learnedKeys(remote).size());
        // getView builds a fresh row for position 0, and its delete removes the key from both the
        // review grid and the host.
        learned.getAdapter().getView(0, null, learned).findViewById(R.id.dev_iir_copy_key_learn_del).performClick();
        waitUntil("the key gone from the review", () -> learned.getAdapter().getCount() == 0);
        assertEquals(0, home.ir.learnedKeys(remote).size());
    }

    @Test
    public void anAirConditionersKeyIsLearnedFromItsOwnGridAndReviewed() {
        Activity learn = pressKeyToLearn(0, "8877000001090000");
        waitUntil("the air conditioner's keys", () -> learn.findViewById(R.id.dev_iir_learn_key_rv) != null);
        RecyclerView keys = learn.findViewById(R.id.dev_iir_learn_key_rv);
        // A holder of view type 0 is created and bound to position 1, which shows On; clicking it
        // picks that key before the confirm.
        RecyclerView.ViewHolder on = keys.getAdapter().createViewHolder(keys, 0);
        keys.getAdapter().bindViewHolder(on, 1);
        assertEquals("On", ((TextView) on.itemView.findViewById(R.id.dev_iir_learn_key_tv)).getText().toString());
        on.itemView.performClick();
        click(learn, R.id.dev_iir_learn_key_ok_ll);

        waitUntil("the learned keys", () -> learn.findViewById(R.id.dev_iir_learn_key_gv) != null);
        GridView learned = learn.findViewById(R.id.dev_iir_learn_key_gv);
        assertEquals("On", label(learned, 0));
        int remote = remote(learn.getResources().getStringArray(R.array.dev_iir_pro_to_na)[1]).getIntValue("deviceid");
        // The air conditioner's On key is stored under index 33.
        assertEquals("8877000001090000", home.ir.learnedKeys(remote).get(33));
    }

    @Test
    public void backLeavesTheLearnScreenWhenTheRemoteCouldNotBeAdded() {
        Activity hub = openIrHub(openMainWithIrSocket());
        click(hub, R.id.dev_iir_copy_ll);
        Activity copy = next(hub);
        // The host is stopped and the link is seen to drop before a type is picked, so the add
        // request made by the learn screen cannot go out.
        home.host.stop();
        waitUntil("the app to lose the host", () -> !SHSocketService.isNativeConnected());
        clickRow((GridView) copy.findViewById(R.id.dev_iir_link_type_gv), 3);
        Activity learn = next(copy);
        // The reconnect toast shows the add was not sent; back must still finish the screen even
        // though no remote exists.
        waitUntil("the add not sent", () -> string(R.string.reconnect).equals(toastText()));
        learn.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        learn.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(learn.isFinishing());
    }

    /**
     * From the IR hub, a new custom DVD remote learns its Play key from the real remote; the
     * screen then reviews the learned keys.
     */
    private Activity learnPlay() {
        Activity learn = pressKeyToLearn(3, "2DD20AF5");
        waitUntil("the keys to learn", () -> learn.findViewById(R.id.dev_iir_learn_key_gv) != null);
        GridView keys = learn.findViewById(R.id.dev_iir_learn_key_gv);
        assertEquals(16, keys.getAdapter().getCount());
        assertEquals("Play", label(keys, 13));
        clickRow(keys, 13);
        click(learn, R.id.dev_iir_learn_key_ok);
        // The confirm button's text changing to the done label marks the switch to the review,
        // which reuses the same grid id for the learned keys.
        waitUntil("the learned keys", () -> string(R.string.dev_iir_learn_do_ne_key).equals(text(learn, R.id.dev_iir_learn_key_ok)));
        return learn;
    }

    /**
     * From the IR hub, a new custom remote of the type in the given cell of the types grid; a key
     * of the real remote (its code) is pressed to learn, and the app asks which key it was.
     */
    private Activity pressKeyToLearn(int typeCell, String code) {
        Activity hub = openIrHub(openMainWithIrSocket());
        click(hub, R.id.dev_iir_copy_ll);
        Activity copy = next(hub);
        assertEquals(string(R.string.dev_iir_copy), text(copy, R.id.tv_title));
        clickRow((GridView) copy.findViewById(R.id.dev_iir_link_type_gv), typeCell);
        Activity learn = next(copy);
        // The wait control exists only once the new remote is set up, so it is polled for before
        // the click.
        waitUntil("the new remote ready to learn", () -> learn.findViewById(R.id.dev_iir_copy_wait_pl) != null);

        click(learn, R.id.dev_iir_copy_wait_pl);
        waitUntil("the app to wait for a key", () -> string(R.string.iir_learn_waitting_to_alert).equals(progressText()));
        // The code is fed in only after the progress text shows the waiting state, so the app is
        // listening when it arrives.
        home.irSocket.receiveRemote(code);
        waitUntil("the key learned", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dev_iir_lookfor_dialog_todo) != null);
        clickInDialog(R.id.dev_iir_lookfor_dialog_todo);
        return learn;
    }

    /**
     * Scans the host's device table by name and fails the test when none matches; if names repeat,
     * the first row wins.
     */
    private JSONObject remote(String name) {
        for (JSONObject device : home.host.table("device").rows()) {
            if (name.equals(device.getString("devicename"))) {
                return device;
            }
        }
        throw new AssertionError("no remote " + name);
    }

    /**
     * The adapter builds a fresh row to read the key label from, so any position works whether or
     * not it is on screen.
     */
    private static String label(GridView keys, int position) {
        return ((TextView) keys.getAdapter().getView(position, null, keys).findViewById(R.id.dev_iir_learn_key_tv))
                .getText().toString();
    }
}
