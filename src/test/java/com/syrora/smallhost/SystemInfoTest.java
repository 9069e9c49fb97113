/*
 * Opens the system info page of the host hub while the relay offers a newer firmware. It checks
 * the hardware, software and ZigBee versions and the PAN id shown, then clears the PAN id and runs
 * the upgrade, confirming each through a dialog's sure button.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syrora.dorsavan.R;

import org.junit.Test;

import standin.GatewayService;

/** Job 7: the host's versions and PAN id; clear the PAN id; upgrade the host's firmware (1050). */
public class SystemInfoTest extends HostTestCase {

    @Test
    public void versionsPanIdClearedAndTheHostUpgradedToTheOfferedFirmware() {
        home.relay.offerFirmware(0, "dorsavan_v1.2.0.ipk");
        Activity main = openMainOnHost();
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_system_info);
        waitUntil("the PAN id", () -> "1A2B".equals(textOf(hub, R.id.tv_zigbee_panid)));
        assertEquals("1.0", textOf(hub, R.id.tv_hd_version));
        assertEquals("v1.0.0", textOf(hub, R.id.tv_sf_version));
        assertEquals("2.1", textOf(hub, R.id.tv_zigbee_version));
        // The upgrade label is to_updata followed by "v1.2.0", the version in the offered file's
        // name, while the running software is v1.0.0.
        waitUntil("the newer firmware offered", () -> (string(R.string.to_updata) + "v1.2.0").equals(textOf(hub, R.id.tv_system_updata)));

        tap(hub, R.id.ly_panid_clear);
        clickShown(R.id.btn_sure);
        waitUntil("the PAN id cleared", () -> string(R.string.ok_info).equals(toastText()));
        // Clearing sets the host's PAN id to 0.
        assertEquals(0, home.host.panid);

        tap(hub, R.id.ly_software_system_info);
        clickShown(R.id.btn_sure);
        waitUntil("the host runs the new firmware", () -> "v1.2.0".equals(GatewayService.gateway(home.host).getString("softwareversion")));
        waitUntil("the upgrade done", () -> string(R.string.update_ok).equals(toastText()));
    }
}
