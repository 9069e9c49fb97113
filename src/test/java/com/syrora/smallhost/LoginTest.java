/*
 * Logs the demo account in from a fresh start and checks what follows: the next screen is the main
 * one, login is finishing, and the relay lists exactly that one account as logged in.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrora.smallhost.activity.S_MainActivity;

import java.util.Collections;

import org.junit.Test;

import standin.Home;

public class LoginTest extends HomeTestCase {

    @Test
    public void logInOpensTheMainScreen() {
        home.seedDemo();
        Activity login = startApp();
        Activity main = logIn(login, Home.DEMO_ACCOUNT, Home.DEMO_PASSWORD);
        assertEquals(S_MainActivity.class, main.getClass());
        assertTrue(login.isFinishing());
        assertEquals(Collections.singletonList(Home.DEMO_ACCOUNT), home.relay.loggedIn());
    }
}
