/*
 * Starts the app with a login and host link saved earlier. It checks that the splash goes straight
 * to the main screen and that the saved account logs in at the relay without any input.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.smallhost.activity.S_MainActivity;

import org.junit.Test;

import standin.Home;

public class AutoLoginTest extends HomeTestCase {

    @Test
    public void savedAutoLoginGoesFromTheSplashToTheMainScreenAndLogsIn() {
        saveLoggedInAndLinked();
        Activity main = startApp();
        assertEquals(S_MainActivity.class, main.getClass());
        // The relay records accounts that logged in. Polling it proves the login really went over
        // the network.
        waitUntil("the login at the relay", () -> home.relay.loggedIn().contains(Home.DEMO_ACCOUNT));
        waitUntil("the app to see itself logged in", SHSocketService::isRemoteReady);
    }
}
