/*
 * Launches the app with no saved account and checks that it lands on the login screen. It then
 * checks that pressing login with empty fields only shows the empty-field toast.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_LoginActivity;

import org.junit.Test;

public class StartUpTest extends HomeTestCase {

    @Test
    public void splashOpensLoginWhenNoAccountIsSaved() {
        Activity login = startApp();
        assertEquals(S_LoginActivity.class, login.getClass());
    }

    @Test
    public void loginWithEmptyAccountShowsTheMessageAndSendsNothing() {
        Activity login = startApp();
        for (int id : new int[] { R.id.etv_login_username, R.id.etv_login_password, R.id.btn_login_load,
                R.id.tv_login_register, R.id.tv_login_find_pw }) {
            assertTrue(login.findViewById(id).isShown());
        }
        click(login, R.id.btn_login_load);
        waitUntil("the empty-field message", () -> string(R.string.tip_same_empty).equals(toastText()));
        // The relay has exactly one link open but has received no message, so the empty form sends
        // nothing over it.
        assertEquals(1, home.relay.linkCount());
        assertTrue(home.relay.received.isEmpty());
    }
}
