/*
 * Drives the login screen through four refused attempts in turn: a username that is neither phone
 * nor email, a five-character password, a wrong six-character password and an unknown account.
 * Each attempt retypes only the field it changes and waits for its own toast. At the end no screen
 * was started, login is not finishing and the relay holds no session.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syrora.dorsavan.R;

import org.junit.Test;

import standin.Home;

public class LoginRefusedTest extends HomeTestCase {

    @Test
    public void badFormWrongPasswordOrUnknownAccountShowWhyAndStay() {
        home.seedDemo();
        Activity login = startApp();
        type(login, R.id.etv_login_username, "someone");
        type(login, R.id.etv_login_password, Home.DEMO_PASSWORD);
        click(login, R.id.btn_login_load);
        waitUntil("the account message", () -> string(R.string.input_phone_or_email).equals(toastText()));
        type(login, R.id.etv_login_username, Home.DEMO_ACCOUNT);
        type(login, R.id.etv_login_password, "12345");
        click(login, R.id.btn_login_load);
        waitUntil("the short-password message", () -> string(R.string.password_too_short).equals(toastText()));
        // The first two refusals come from the form alone, because the relay has received nothing
        // at this point; the next two depend on the account itself.
        assertTrue(home.relay.received.isEmpty());

        type(login, R.id.etv_login_password, "654321");
        click(login, R.id.btn_login_load);
        waitUntil("the wrong-password message", () -> string(R.string.password_error).equals(toastText()));
        type(login, R.id.etv_login_username, "13900000000");
        type(login, R.id.etv_login_password, Home.DEMO_PASSWORD);
        click(login, R.id.btn_login_load);
        waitUntil("the no-account message", () -> string(R.string.tip_account_no_exist).equals(toastText()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertTrue(home.relay.loggedIn().isEmpty());
    }
}
