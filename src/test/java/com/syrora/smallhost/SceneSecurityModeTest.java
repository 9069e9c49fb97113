/*
 * Checks the security-mode picker in a scene's settings. Tapping a mode tile adds one bind whose
 * deviceid holds the mode, and tapping it again removes that bind. Choosing another mode replaces
 * the first. The tile's green background must show whether its mode is chosen.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;

import com.syrora.dorsavan.R;

import java.time.Duration;

import org.junit.Test;

/** The security mode a scene sets: chosen and cleared. */
public class SceneSecurityModeTest extends SceneTestCase {

    @Test
    public void aSceneSetsASecurityMode() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        Activity settings = openSceneSettings(main, 2);
        click(settings, R.id.fl_select_security);
        idle(Duration.ofMillis(50));
        AdapterView<?> modes = settings.findViewById(R.id.gv_room_type);
        // Tile 1 is the go-out mode, whose bind is expected to carry deviceid 2.
        assertEquals(string(R.string.go_out), modes.getItemAtPosition(1));
        clickItem(modes, 1);
        waitUntil("the mode in the scene", () -> binds(evening).size() == 1);
        assertEquals(0xffe7, binds(evening).get(0).getIntValue("controltype"));
        assertEquals(2, binds(evening).get(0).getIntValue("deviceid"));
        waitUntil("the mode chosen", () -> modeShown(modes, 1));
        clickItem(modes, 1);
        waitUntil("the mode out of the scene", () -> binds(evening).isEmpty());
        waitUntil("the mode not chosen", () -> !modeShown(modes, 1));
    }

    @Test
    public void anotherModeTakesThePlaceOfTheChosenOne() {
        Activity main = openMainOnHost();
        int evening = home.addScene("Evening", 3);
        Activity settings = openSceneSettings(main, 2);
        click(settings, R.id.fl_select_security);
        idle(Duration.ofMillis(50));
        AdapterView<?> modes = settings.findViewById(R.id.gv_room_type);
        clickItem(modes, 1);
        waitUntil("the mode chosen", () -> modeShown(modes, 1));
        clickItem(modes, 2);
        // The wait accepts exactly one bind, with deviceid 3, so the mode from tile 1 must be
        // replaced rather than kept beside it.
        waitUntil("only the other mode in the scene",
                () -> binds(evening).size() == 1 && binds(evening).get(0).getIntValue("deviceid") == 3);
    }
}
