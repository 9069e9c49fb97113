package com.syrora.smallhost;

import android.app.Activity;

import com.syrora.dorsavan.R;

import org.junit.Test;

/** The search for a plug to put on the home network when none is in reach (IRAddDevActivity). */
public class PlugSearchTest extends PlugTestCase {

    @Test
    public void withNoPlugInReachTheSearchSaysSo() {
        Activity main = openMainOnHost();
        onHomeWifi(false);
        click(main, R.id.ly_main_setting);
        openPairing(next(main));
        waitUntil("no plug found", () -> string(R.string.look_ir_fail).equals(toastText()));
    }
}
