package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ListView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;

import org.junit.Test;

import standin.Home;

/** Job 1: find the host on the network, pick it, give its password; it is bound to the account. */
public class HostFindAndLinkTest extends HostTestCase {

    @Test
    public void findTheHostPickItAndLinkWithItsPassword() {
        Activity main = openMainWithoutHost();
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_host_add);
        Activity hosts = next(hub);
        long opened = SystemClock.uptimeMillis();
        ListView list = hosts.findViewById(R.id.lv_host_list);
        // Without a link to a host the list keeps only the account's hosts once they are in (2 s
        // at most); the user then searches again.
        waitUntil("the account's hosts asked for, the first search over", () -> SystemClock.uptimeMillis() > opened + 2100
                && home.relay.received.stream().anyMatch(msg -> msg.getIntValue("cmd") == 1032 && msg.getIntValue("count") == 10));
        pullToRefresh(list);
        waitUntil("the host found on the network", () -> rows(list).contains("Home(Local) 127.0.0.2"));

        clickRow(list, 1);
        drawPattern("0125");
        waitUntil("the wrong password message", () -> string(R.string.pwd_error).equals(toastText()));
        assertFalse(hosts.isFinishing());

        clickRow(list, 1);
        drawPattern(Home.DEMO_HOST_PASSWORD);
        waitUntil("the host list closes", hosts::isFinishing);
        waitUntil("the host bound to the account", () -> home.relay.account(Home.DEMO_ACCOUNT).hosts.containsKey(home.host.mac));
        assertTrue(SHSocketService.isNativeConnected());
        assertFalse(SHSocketService.isRemoteChatEnabled());
        assertEquals("Home", text(main, R.id.tv_host_name));
    }
}
