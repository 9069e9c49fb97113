/*
 * Registers a new phone number on the register screen, first with a wrong check code and then with
 * the code the relay issued, and then logs in with the new password. The register screen's result
 * is handed to the login screen by hand, and that result fills the login user name before the
 * password is typed.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_MainActivity;
import com.syrora.smallhost.activity.S_RegisterActivity;

import org.junit.Test;

public class RegisterTest extends HomeTestCase {

    /**
     * Used both as the user name typed and as the key for reading the issued check code from the
     * relay.
     */
    private static final String PHONE = "13900000000";

    @Test
    public void registerWithTheCheckCodeThenLogIn() {
        Activity login = startApp();
        click(login, R.id.tv_login_register);
        Activity register = next(login);
        assertEquals(S_RegisterActivity.class, register.getClass());
        type(register, R.id.etv_user_name, PHONE);
        click(register, R.id.tv_send_authcode);
        waitUntil("the code-sent message", () -> string(R.string.get1).equals(toastText()));
        // The real code is read from the relay only after the code-sent message, so it has been
        // issued by then.
        String code = home.relay.checkCode(PHONE);

        type(register, R.id.etv_password, "abc123");
        type(register, R.id.etv_password_sure, "abc123");
        // Any code other than the issued one is wrong: if the relay issued 000000 the test types
        // 111111, otherwise 000000.
        type(register, R.id.etv_auth_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.tv_register_or_sure);
        waitUntil("the wrong-code message", () -> string(R.string.tip_auth_code_error).equals(toastText()));
        type(register, R.id.etv_auth_code, code);
        click(register, R.id.tv_register_or_sure);
        waitUntil("the registered message", () -> string(R.string.tip_register_success).equals(toastText()));
        waitUntil("the way back to the login screen", register::isFinishing);

        // Android hands the register screen's result to the login screen.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        // The returned result must have filled in the registered number.
        assertEquals(PHONE, text(login, R.id.etv_login_username));
        type(login, R.id.etv_login_password, "abc123");
        click(login, R.id.btn_login_load);
        // Login success shows as the login screen starting its next activity, which must be the
        // main screen.
        waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(S_MainActivity.class, next(login).getClass());
    }
}
