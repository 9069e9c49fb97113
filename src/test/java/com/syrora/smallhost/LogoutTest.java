/*
 * Starts from the account settings screen and presses logout in its fragment. Login must be the
 * next screen started, the native socket link must be down, and the relay's session list must
 * empty; that last one is polled because it can lag behind the screen switch.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_LoginActivity;

import org.junit.Test;

public class LogoutTest extends HomeTestCase {

    @Test
    public void logOutFromSettingsClosesTheSessionAndOpensTheLoginScreen() {
        Activity settings = openAccountSettings();
        click(shownFragment(settings), R.id.btn_logout);
        waitUntil("the login screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(S_LoginActivity.class, next(settings).getClass());
        assertFalse(SHSocketService.isNativeConnected());
        waitUntil("the relay to end the session", () -> home.relay.loggedIn().isEmpty());

        // The next start stays on the login screen.
        assertEquals(S_LoginActivity.class, startApp().getClass());
    }
}
