package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.utils.CacheHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Home;

/** Jobs 1 to 3: find and link the host, the hosts of the account and remote access, a new host. */
public class HostLinkTest extends HostTestCase {

    /** Logged in with the demo account, which has no host yet; the phone on the home Wi-Fi. */
    private Activity openMainWithoutHost() {
        saveLoggedInAndLinked();
        CacheHelper cache = CacheHelper.get(RuntimeEnvironment.getApplication());
        cache.remove("com.syrora.dorsavan_sh_last_login_info" + Home.DEMO_ACCOUNT);
        cache.remove("com.syrora.minihostsh_login_history");
        home.relay.account(Home.DEMO_ACCOUNT).hosts.clear();
        return startApp();
    }

    private static Activity openHostList(Activity main) {
        Activity hub = openHub(main);
        click(hub, R.id.fl_host_add);
        return next(hub);
    }

    @Test
    public void findTheHostPickItAndLinkWithItsPassword() {
        Activity main = openMainWithoutHost();
        Activity hosts = openHostList(main);
        ListView list = hosts.findViewById(R.id.lv_host_list);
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
