/*
 * Switches the host's security mode from the alarm screen. Arming away needs no password.
 * Disarming opens a gesture-lock popup that refuses a wrong pattern and accepts the host's. Each
 * change waits for three things together: the host's active mode, the lit tab and the mode's
 * sound.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.syrora.dorsavan.R;

import org.junit.Test;

public class SecurityModesTest extends SecurityTestCase {

    @Test
    public void armsAwayAndDisarmsWithTheHostPasswordOnly() {
        // The host password is the gesture 01258, the pattern drawn on the second disarm attempt.
        home.host.password = HOST_GESTURE;
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_alarm_control);
        Activity security = next(main);
        ViewGroup tabs = security.findViewById(R.id.hlv_alarm_control);
        waitUntil("the disarm tab lit", () -> lit(tabs, 3));

        tabs.getChildAt(1).performClick();
        waitUntil("away on the host, its tab lit and its sound", () -> activeMode() == 2 && lit(tabs, 1)
                && soundPlayed(R.raw.waichu));

        tabs.getChildAt(3).performClick();
        draw(lockInPopup(), 0, 1, 2, 3);
        waitUntil("the wrong-password message", () -> string(R.string.pwd_error).equals(popupTip()));
        // The wrong pattern must leave away mode, value 2, active on the host.
        assertEquals(2, activeMode());

        // The popup is dismissed so that the next tap on the disarm tab opens a fresh lock.
        latestPopup().dismiss();
        tabs.getChildAt(3).performClick();
        draw(lockInPopup(), 0, 1, 2, 5, 8);
        waitUntil("disarmed on the host, its tab lit and its sound", () -> activeMode() == 8 && lit(tabs, 3)
                && soundPlayed(R.raw.chefang));
    }

    /** A mode tab is lit (its icon enabled) when it is the mode the app shows as active. */
    private static boolean lit(ViewGroup tabs, int tab) {
        // Requiring four children keeps the check false until the tabs exist.
        return tabs.getChildCount() == 4 && tabs.getChildAt(tab).findViewById(R.id.iv_room_type).isEnabled();
    }
}
