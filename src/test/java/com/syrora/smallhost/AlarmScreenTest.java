/*
 * Checks that a sensor alarm on an armed host brings up the alarm screen, which lists the sensor
 * and its sound and plays the siren. It then checks that a wrong gesture leaves the mode and the
 * siren as they were, and that the right gesture closes the screen, changes the mode and releases
 * the player.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_AlarmUpDataActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.SecurityService;

public class AlarmScreenTest extends SecurityTestCase {

    @Test
    public void aSensorAlarmOpensTheAlarmScreenAndOnlyTheHostPasswordEndsIt() {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every data source the app sets reports a 60000 ms length and no preparation delay, so
        // Robolectric lets the app's players prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects the shadow of every player the app creates, so the siren can be found later as
        // the most recently created one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        home.host.password = HOST_GESTURE;
        JSONObject door = addSensor("Front door", home.addRoom("Hall", 1), 2, 3);
        armOnHost(2);
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_alarm_control);
        ViewGroup tabs = next(main).findViewById(R.id.hlv_alarm_control);
        // The tabs load from the host, so the test polls until all four exist and the second one
        // is enabled, which is what arming in mode 2 should show.
        waitUntil("the away tab lit", () -> tabs.getChildCount() == 4 && tabs.getChildAt(1).findViewById(R.id.iv_room_type).isEnabled());

        assertTrue(SecurityService.trigger(home.host, door.getIntValue("deviceid")));
        Activity alarm = nextStartedByTheApp("the alarm screen");
        assertEquals(S_AlarmUpDataActivity.class, alarm.getClass());
        ListView sensors = alarm.findViewById(R.id.lv_alarm_updata);
        assertEquals("Front door", text(sensors.getAdapter().getView(0, null, sensors), R.id.tv_serson_name));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.alarm_sound_type)[2],
                text(sensors.getAdapter().getView(0, null, sensors), R.id.tv_serson_type));
        // The last player created is taken to be the siren the alarm screen started.
        ShadowMediaPlayer siren = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(alarm, Uri.parse("android.resource://" + alarm.getPackageName() + "/" + R.raw.xhc3)),
                siren.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, siren.getState());

        click(alarm, R.id.btn_cancel_defence);
        // A wrong gesture: it differs from HOST_GESTURE, so the mode must stay 2 and the screen
        // and siren must keep going.
        draw(lockInPopup(), 2, 5, 8, 7);
        waitUntil("the wrong-password message", () -> string(R.string.pwd_error).equals(popupTip()));
        assertEquals(2, activeMode());
        assertFalse(alarm.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, siren.getState());

        // Closes the failed lock popup so that the second cancel opens a new one for lockInPopup
        // to find.
        latestPopup().dismiss();
        click(alarm, R.id.btn_cancel_defence);
        // The test relies on this drawing matching HOST_GESTURE.
        draw(lockInPopup(), 0, 1, 2, 5, 8);
        waitUntil("the alarm screen closed", alarm::isFinishing);
        assertEquals(8, activeMode());
        // Robolectric puts a player in the END state only after release(), so this proves the
        // siren was freed and not just paused.
        assertEquals(ShadowMediaPlayer.State.END, siren.getState());
    }
}
