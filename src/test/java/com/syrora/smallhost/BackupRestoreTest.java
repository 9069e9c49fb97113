/*
 * Checks backup and restore on the host. Restore fails with no backup. After a backup, restore
 * removes a room added later, closes the settings and reconnects to the host.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;

import org.junit.Test;

/** Job 7: back up the host's data and restore it (none to restore before a backup). */
public class BackupRestoreTest extends HostTestCase {

    @Test
    public void restoreNeedsABackupAndBringsBackTheBackedUpRooms() {
        Activity main = openMainOnHost();
        settle();
        Activity hub = openHub(main);
        tap(hub, R.id.fl_system_recover);
        clickShown(R.id.btn_sure);
        waitUntil("nothing to restore", () -> string(R.string.no_to_reload).equals(toastText()));

        tap(hub, R.id.fl_system_backup);
        clickShown(R.id.btn_sure);
        waitUntil("backed up", () -> string(R.string.tip_data_backup_success).equals(toastText()));
        // A room added after the backup, which the restore should remove.
        home.addRoom("Attic", 2);
        assertEquals(2, home.host.table("room").rows().size());

        tap(hub, R.id.fl_system_recover);
        clickShown(R.id.btn_sure);
        waitUntil("restored", () -> string(R.string.restart).equals(toastText()));
        assertEquals(1, home.host.table("room").rows().size());
        waitUntil("the settings close", hub::isFinishing);
        // After a restore the app restarts its connection, so the link has to come back up on its
        // own.
        waitUntil("the link to the host again", SHSocketService::isNativeConnected);
    }
}
