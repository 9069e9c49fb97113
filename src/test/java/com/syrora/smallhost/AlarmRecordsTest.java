/*
 * UI tests of the alarm record list. Each test adds sensors to a room, arms the host and triggers
 * sensors through SecurityService, then opens the records from the main screen's alarm control and
 * the right tab. They check that the newest record comes first, that one record and then all can
 * be deleted with the host's history table following, that records past the first ten load through
 * the list's footer, and that stopping and restarting the screen does not list a record twice.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.fragment.AlarmRecordFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.SecurityService;

public class AlarmRecordsTest extends SecurityTestCase {

    @Test
    public void listsTheAlarmRecordsNewestFirstAndDeletesOneThenAll() {
        int hall = home.addRoom("Hall", 1);
        JSONObject door = addSensor("Front door", hall, 2, 3);
        JSONObject window = addSensor("Window", hall, 2, 5);
        armOnHost(2);
        SecurityService.trigger(home.host, door.getIntValue("deviceid"));
        SecurityService.trigger(home.host, window.getIntValue("deviceid"));
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_alarm_control);
        Activity security = next(main);
        click(security, R.id.ly_tap_right);
        View records = recordScreen(security);
        ListView list = records.findViewById(R.id.lv_alarm_record);
        waitUntil("the two records", () -> rows(list) == 2);
        // The window was triggered last, so it comes first.
        assertEquals("Window", rowText(list, 0, R.id.tv_alarm_name));
        assertEquals("Front door", rowText(list, 1, R.id.tv_alarm_name));
        // The type text is read from the string array, so the check holds in any locale the app
        // provides.
        assertEquals(security.getResources().getStringArray(R.array.alarm_sound_type)[2], rowText(list, 1, R.id.tv_alarm_type));

        // Tapping a record opens a delete confirmation; btn_delete_sure accepts it.
        tapRow(list, 1);
        latestPopup().getContentView().findViewById(R.id.btn_delete_sure).performClick();
        waitUntil("the front door's record gone", () -> home.host.table("history").rows().size() == 1 && rows(list) == 1);
        assertEquals("Window", rowText(list, 0, R.id.tv_alarm_name));

        // On the record screen ly_tap_right deletes every record after confirmation; on the
        // security screen the same id opened the records tab.
        records.findViewById(R.id.ly_tap_right).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_delete_sure).performClick();
        waitUntil("every record gone", () -> home.host.table("history").rows().isEmpty() && rows(list) == 0);
    }

    @Test
    public void loadsTheOlderRecordsPastTheFirstPage() {
        JSONObject door = addSensor("Front door", home.addRoom("Hall", 1), 2, 3);
        armOnHost(2);
        // Twelve triggers of one sensor give twelve records, two more than the first page of ten.
        for (int i = 0; i < 12; i++) {
            SecurityService.trigger(home.host, door.getIntValue("deviceid"));
        }
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_alarm_control);
        Activity security = next(main);
        click(security, R.id.ly_tap_right);
        ListView list = recordScreen(security).findViewById(R.id.lv_alarm_record);
        waitUntil("the first page", () -> rows(list) == 10);

        loadMore(list);
        waitUntil("all twelve records", () -> rows(list) == 12);
    }

    @Test
    public void listsEachRecordOnceWhenTheScreenIsShownAgain() {
        int hall = home.addRoom("Hall", 1);
        JSONObject door = addSensor("Front door", hall, 2, 3);
        JSONObject window = addSensor("Window", hall, 2, 5);
        armOnHost(2);
        SecurityService.trigger(home.host, door.getIntValue("deviceid"));
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_alarm_control);
        // Built through an ActivityController with the intent the main screen started, so the test
        // can drive the lifecycle below.
        ActivityController<S_BaseManageActivity> security =
                Robolectric.buildActivity(S_BaseManageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        click(security.get(), R.id.ly_tap_right);
        ListView list = recordScreen(security.get()).findViewById(R.id.lv_alarm_record);
        waitUntil("the first record", () -> rows(list) == 1);

        // The user leaves the app while the window's alarm goes off, and comes back.
        SecurityService.trigger(home.host, window.getIntValue("deviceid"));
        // Leaving and coming back; the list must then show two rows, not the old row again plus
        // both.
        security.pause().stop().restart().start().resume();
        waitUntil("the two records, each once", () -> rows(list) == 2);
        assertEquals("Window", rowText(list, 0, R.id.tv_alarm_name));
        assertEquals("Front door", rowText(list, 1, R.id.tv_alarm_name));
    }

    /** Taps the list's load-more footer. */
    private static void loadMore(ListView list) {
        // The adapter's last view is taken as the footer; a fresh view is made with no
        // convertView, so this works only if getView sets the click listener on every view it
        // makes.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
    }

    /**
     * The view of the AlarmRecordFragment inside the security screen.
     */
    private static View recordScreen(Activity security) {
        return fragmentView(security, AlarmRecordFragment.class);
    }
}
