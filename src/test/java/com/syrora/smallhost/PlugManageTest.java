/*
 * Drives the owned plug's own screen through a rename and then a removal, checking each step both
 * on screen and in the plug cloud's records. A second case stops the cloud before renaming, so the
 * rename is reported as failed. Both cases start from plugOwnedByApp, so the phone's user owns the
 * plug before openPlugScreen walks to its screen.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.syrora.dorsavan.R;

import org.junit.Test;

/** Renaming and removing a Wi-Fi IR plug (DevUnaddFragment's plug row, IRDevManageFragment). */
public class PlugManageTest extends PlugTestCase {

    @Test
    public void aListedPlugIsRenamedThenRemoved() {
        plugOwnedByApp();
        // Kept before the removal because removing clears the plug's main account, as the null
        // check further down asserts, so the auth lookup needs this earlier copy.
        String user = home.plug.mainAccount;
        Activity plug = openPlugScreen();
        View screen = shownFragment(plug);
        assertEquals(home.plug.name, text(screen, R.id.tv_title));

        type(screen, R.id.etv_room_name, "Living room plug");
        click(screen, R.id.btn_modify_sure);
        // The cloud's device record, keyed by the plug's token, must carry the typed name before
        // the toast is checked.
        waitUntil("the new name in the cloud", () -> "Living room plug".equals(home.plugCloud.devices.get(home.plug.token).name));
        waitUntil("the rename confirmed", () -> "修改名称成功".equals(toastText())); // the code's own message

        click(screen, R.id.btn_room_delete);
        // The delete button only opens the shared confirmation popup; its sure button starts the
        // removal.
        popup().findViewById(R.id.btn_sure).performClick();
        waitUntil("the plug removed", () -> string(R.string.del_ir_ok).equals(toastText()));
        assertNull(home.plugCloud.auth(user, home.plug.token));
        assertNull(home.plug.mainAccount);
        waitUntil("the plug's screen closed", plug::isFinishing);
    }

    @Test
    public void aRenameTheCloudNeverGotIsShownAsFailed() {
        plugOwnedByApp();
        Activity plug = openPlugScreen();
        View screen = shownFragment(plug);
        // The cloud is stopped only after the screen has opened normally, so the rename request is
        // the one left unanswered.
        home.plugCloud.stop();
        type(screen, R.id.etv_room_name, "Living room plug");
        click(screen, R.id.btn_modify_sure);
        waitUntil("the rename failed", () -> string(R.string.modify_fail).equals(toastText()));
    }
}
