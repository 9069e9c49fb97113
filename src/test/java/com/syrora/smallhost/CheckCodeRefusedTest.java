/*
 * Checks that the registration and password-reset screens refuse a request that cannot succeed,
 * showing a toast and leaving the relay without a check code. Registration is tried first for the
 * seeded demo account and then with passwords that differ. Reset is tried for an account the relay
 * does not have.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrora.dorsavan.R;

import org.junit.Test;

import standin.Home;

public class CheckCodeRefusedTest extends HomeTestCase {

    @Test
    public void codeForATakenOrUnknownAccountAndUnlikePasswordsShowWhy() {
        home.seedDemo();
        Activity login = startApp();
        click(login, R.id.tv_login_register);
        Activity register = next(login);
        type(register, R.id.etv_user_name, Home.DEMO_ACCOUNT);
        click(register, R.id.tv_send_authcode);
        waitUntil("the account-taken message",
                () -> string(R.string.tip_register_username_exist).equals(toastText()));
        // The refusal comes before a code is issued, so the relay holds none for the demo account.
        assertNull(home.relay.checkCode(Home.DEMO_ACCOUNT));

        type(register, R.id.etv_user_name, "13900000000");
        type(register, R.id.etv_password, "abc123");
        type(register, R.id.etv_password_sure, "abc124");
        type(register, R.id.etv_auth_code, "123456");
        click(register, R.id.tv_register_or_sure);
        waitUntil("the passwords-differ message", () -> string(R.string.input_two_pw_error).equals(toastText()));
        // Differing passwords are caught on the phone: no message with command 1025 reaches the
        // relay.
        assertFalse(home.relay.received.stream().anyMatch(msg -> msg.getIntValue("cmd") == 1025));

        // Leaving registration finishes that screen, so the login screen is in front again to
        // start the reset screen.
        click(register, R.id.lv_left_tab);
        assertTrue(register.isFinishing());
        click(login, R.id.tv_login_find_pw);
        Activity reset = next(login);
        type(reset, R.id.etv_user_name, "13900000000");
        click(reset, R.id.tv_send_authcode);
        waitUntil("the no-account message", () -> string(R.string.tip_account_no_exist).equals(toastText()));
        assertNull(home.relay.checkCode("13900000000"));
    }
}
