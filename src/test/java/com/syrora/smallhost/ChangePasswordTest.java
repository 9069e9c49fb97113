/*
 * Drives the account-settings password form through a refused change and then an accepted one,
 * checking the screen's messages and what the relay stores. A wrong old password must be stopped
 * before a request goes out; the demo password must then change the stored password and send the
 * app back to the login screen.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_LoginActivity;

import org.junit.Test;

import standin.Home;

public class ChangePasswordTest extends HomeTestCase {

    @Test
    public void changeTheAccountPasswordFromSettings() {
        Activity settings = openAccountSettings();
        click(shownFragment(settings), R.id.fl_host_pw);
        View form = shownFragment(settings);
        assertEquals(string(R.string.modify_account_pw), ((TextView) form.findViewById(R.id.tv_title)).getText().toString());

        // This old password is expected to be refused: the test waits for psd_error and then
        // checks that no message with command 1027 reached the relay.
        type(form, R.id.etv_old_pw, "654321");
        type(form, R.id.etv_new_pw, "abc123");
        type(form, R.id.etv_new_pw_again, "abc123");
        click(form, R.id.btn_sure);
        waitUntil("the wrong-password message", () -> string(R.string.psd_error).equals(toastText()));
        assertFalse(home.relay.received.stream().anyMatch(msg -> msg.getIntValue("cmd") == 1027));

        // Only the old password is retyped; both new-password fields keep abc123 from the first
        // attempt.
        type(form, R.id.etv_old_pw, Home.DEMO_PASSWORD);
        click(form, R.id.btn_sure);
        waitUntil("the log-in-again message", () -> string(R.string.pw_relogin).equals(toastText()));
        assertEquals("abc123", home.relay.account(Home.DEMO_ACCOUNT).password);
        waitUntil("the login screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(S_LoginActivity.class, next(settings).getClass());
    }
}
