/*
 * Resets the demo account's password through the login screen's forgotten-password link using the
 * relay's check code. It checks that the relay now stores the new password, then logs in with it
 * from the login screen that the reset opens.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_LoginActivity;
import com.syrora.smallhost.activity.S_MainActivity;

import org.junit.Test;

import standin.Home;

public class ResetPasswordTest extends HomeTestCase {

    @Test
    public void resetAForgottenPasswordThenLogInWithTheNewOne() {
        home.seedDemo();
        Activity login = startApp();
        click(login, R.id.tv_login_find_pw);
        Activity reset = next(login);
        assertEquals(string(R.string.take_psd), text(reset, R.id.tv_title));
        type(reset, R.id.etv_user_name, Home.DEMO_ACCOUNT);
        click(reset, R.id.tv_send_authcode);
        waitUntil("the code-sent message", () -> string(R.string.get1).equals(toastText()));
        type(reset, R.id.etv_password, "abc123");
        type(reset, R.id.etv_password_sure, "abc123");
        // The code typed is the one the relay issued for the demo account after the send tap.
        type(reset, R.id.etv_auth_code, home.relay.checkCode(Home.DEMO_ACCOUNT));
        click(reset, R.id.tv_register_or_sure);
        waitUntil("the reset message", () -> string(R.string.tip_password_has_reset).equals(toastText()));
        // The relay's stored account must already hold the new password before any login is tried.
        assertEquals("abc123", home.relay.account(Home.DEMO_ACCOUNT).password);

        waitUntil("the login screen", () -> shadowOf(reset).peekNextStartedActivity() != null);
        // The reset screen opens a fresh login screen, which must already show the demo account's
        // name.
        Activity again = next(reset);
        assertEquals(S_LoginActivity.class, again.getClass());
        assertEquals(Home.DEMO_ACCOUNT, text(again, R.id.etv_login_username));
        assertEquals(S_MainActivity.class, logIn(again, Home.DEMO_ACCOUNT, "abc123").getClass());
    }
}
