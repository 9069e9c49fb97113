/*
 * Checks that, with the phone on another Wi-Fi than the saved host's, the app reaches the host
 * only through the relay.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;

import org.junit.Test;

/** Job 2: away from the saved host's Wi-Fi the app reaches it through the relay (1038 / 1100). */
public class HostAwayFromHomeTest extends HostTestCase {

    @Test
    public void awayFromHomeTheSavedHostIsReachedThroughTheRelay() {
        saveLoggedInAndLinked();
        // The phone is put on a network other than HOME_WIFI before the app starts.
        onWifi("CafeWiFi");
        Activity main = startApp();
        waitUntil("remote control of the saved host", () -> SHSocketService.isRemoteChatEnabled() && SHSocketService.isRemoteReady());
        settle();
        assertFalse(SHSocketService.isNativeConnected());

        Activity hub = openHub(main);
        click(hub, R.id.fl_host_modify);
        waitUntil("the host's name, asked through the relay", () -> "Home".equals(textOf(hub, R.id.tv_host_name)));
        // The name shown had to travel through the relay as command 1038 carrying gateway_manager.
        assertTrue(home.relay.received.stream().anyMatch(msg -> msg.getIntValue("cmd") == 1038
                && msg.getString("msg").contains("gateway_manager")));
    }
}
