/*
 * Walks from the main screen through the hub to the host's user list, deletes one of its two
 * linked accounts through the confirm dialog, and then checks both the list and the relay's record
 * of that account. The second account is put on the relay before the hub opens, so the list that
 * loads afterwards includes it.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.syrora.dorsavan.R;

import java.util.Arrays;

import org.junit.Test;

import standin.Home;

/** Job 6: the accounts the host is bound to (1032 for the host), and taking one off (1031). */
public class HostUsersTest extends HostTestCase {

    @Test
    public void listTheHostsUsersAndTakeOneOff() {
        Activity main = openMainOnHost();
        // Another phone's account linked the host too (1030).
        home.relay.addAccount("13900000000", "654321").hosts.put(home.host.mac, "Home");
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_host_add);
        Activity hosts = next(hub);
        tap(hosts, R.id.ly_host_limit_manage);
        ListView users = view(hosts, R.id.lv_s_wifi);
        waitUntil("the host's users", () -> rows(users).size() == 2);
        assertEquals(Arrays.asList(Home.DEMO_ACCOUNT, "13900000000"), rows(users));

        // The row is located by its text rather than a fixed index, so the delete hits the second
        // account even if the list order changes.
        row(users, position(users, "13900000000")).findViewById(R.id.iv_limit_delete).performClick();
        clickShown(R.id.btn_sure);
        waitUntil("the user taken off", () -> rows(users).equals(Arrays.asList(Home.DEMO_ACCOUNT)));
        assertFalse(home.relay.account("13900000000").hosts.containsKey(home.host.mac));
    }
}
