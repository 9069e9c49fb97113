/*
 * Checks that the settings hub's network switch mirrors the host's ZigBee command and toggles it.
 * An empty command shows as an open network. A first tap sends "off", unchecks the box and shows a
 * success toast, and a second tap restores the empty command and the checked box.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.syrora.dorsavan.R;

import org.junit.Test;

/** Job 8 (and 7's ZigBee network): the settings hub shows and switches the host's ZigBee network. */
public class SettingsHubTest extends HostTestCase {

    @Test
    public void theHubShowsWhetherTheZigbeeNetworkIsOpenAndSwitchesIt() {
        // Starts from the empty command, which the hub is expected to show as an open network.
        home.host.zigbeeCommand = "";
        Activity main = openMainOnHost();
        settle();
        Activity hub = openHub(main);
        CompoundButton network = view(hub, R.id.cb_dev_net_state);
        waitUntil("the network shown open", network::isChecked);

        tap(hub, R.id.cb_dev_net_state);
        waitUntil("the network closed", () -> "off".equals(home.host.zigbeeCommand));
        waitUntil("the message", () -> string(R.string.tip_operate_succeed).equals(toastText()));
        assertTrue(!network.isChecked());

        tap(hub, R.id.cb_dev_net_state);
        waitUntil("the network open again", () -> "".equals(home.host.zigbeeCommand) && network.isChecked());
        assertEquals(string(R.string.basic_settings), textOf(hub, R.id.tv_title));
    }
}
