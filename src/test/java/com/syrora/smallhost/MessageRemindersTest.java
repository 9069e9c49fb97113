/*
 * Checks the message-reminder switch. A bedroom sensor reading raises one air-quality alert; the
 * switch is then turned off and on again from the message list's menu, and the alert rows are
 * counted after each step. alertsShown opens and closes the list on every call, so each count
 * comes from a fresh list. setReminders asserts the switch starts in the opposite state, so its
 * calls must alternate.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_MsgLimitManageActivity;

import org.junit.Test;

public class MessageRemindersTest extends SecurityTestCase {

    @Test
    public void turningRemindersOffHidesTheAlertsAndOnShowsThemAgain() {
        Activity main = openMainOnHost();
        onTop(main);
        JSONObject bedroom = home.addDevice("Bedroom air", AIR_SENSOR, 1, "{}");
        click(main, R.id.fy_news);
        // The list is opened and closed once before any reading. The wait below holds the report
        // back until the host has received a request containing "security":3.
        next(main).finish();
        waitUntil("the devices loaded", () -> home.host.received.toString().contains("\"security\":3"));
        // A PM2.5 of 150 raises the alert, which is seen as the app's update broadcast.
        report(bedroom, "{\"mac\":\"a1\",\"t\":\"21\",\"pm25\":\"150\"}");
        waitUntil("the alert taken", () -> broadcasts("com.syrora.dorsavan_sh_arinut_update_msg") > 0);
        assertEquals(1, alertsShown(main));

        setReminders(main, false);
        assertEquals(0, alertsShown(main));

        setReminders(main, true);
        assertEquals(1, alertsShown(main));
    }

    /** Opens the message list from the main screen; the alerts it shows. */
    private static int alertsShown(Activity main) {
        click(main, R.id.fy_news);
        Activity messages = next(main);
        int shown = rows((ListView) messages.findViewById(R.id.lv_msg_list));
        messages.finish();
        return shown;
    }

    /** Messages, its menu, reminder settings: the switch turned to the given state. */
    private static void setReminders(Activity main, boolean on) {
        click(main, R.id.fy_news);
        Activity messages = next(main);
        click(messages, R.id.ly_tap_right);
        latestPopup().getContentView().findViewById(R.id.btn_msg_limit_set).performClick();
        Activity reminders = next(messages);
        assertEquals(S_MsgLimitManageActivity.class, reminders.getClass());
        CompoundButton onOff = reminders.findViewById(R.id.cb_airnut_msg_state);
        // The switch must start opposite to the requested state, so two calls in a row with the
        // same value fail here.
        if (on) {
            assertFalse(onOff.isChecked());
        } else {
            assertTrue(onOff.isChecked());
        }
        onOff.performClick();
        reminders.finish();
        messages.finish();
    }
}
