package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;

import org.junit.Test;

import standin.Home;

/** Job 2: the hosts bound to the account (1032), renaming one, switching to one on another network. */
public class HostSwitchTest extends HostTestCase {

    @Test
    public void theHostsOfTheAccountAndSwitchingToOneOnAnotherNetwork() throws Exception {
        home.addRemoteHost("127.0.0.3", "a0b1c2d30001", "Office", "0367");
        Activity main = openMainOnHost();
        home.relay.account(Home.DEMO_ACCOUNT).hosts.put("a0b1c2d30001", "Office");
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_host_add);
        Activity hosts = next(hub);
        ListView list = hosts.findViewById(R.id.lv_host_list);
        String office = "Office(" + string(R.string.remote) + ") " + string(R.string.online);
        waitUntil("the hosts of the account", () -> position(list, office) > 0);
        assertTrue(rows(list).contains("Home(Local) 127.0.0.2"));

        // Renamed for this account (1036): the swipe menu's first button.
        menuButton(row(list, position(list, office)), string(R.string.rename)).performClick();
        ((EditText) await(R.id.etv_dialog_content)).setText("Shop");
        clickShown(R.id.btn_save);
        String shop = "Shop(" + string(R.string.remote) + ") " + string(R.string.online);
        waitUntil("the new name in the list", () -> position(list, shop) > 0);
        assertEquals("Shop", home.relay.account(Home.DEMO_ACCOUNT).hosts.get("a0b1c2d30001"));

        clickRow(list, position(list, shop));
        clickShown(R.id.btn_sure);
        assertTrue(hosts.isFinishing());
        assertTrue(SHSocketService.isRemoteChatEnabled());

        click(hub, R.id.fl_host_modify);
        waitUntil("the other host's name, asked through the relay", () -> "Office".equals(textOf(hub, R.id.tv_host_name)));
    }
}
