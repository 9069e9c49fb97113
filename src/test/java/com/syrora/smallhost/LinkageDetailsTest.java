/*
 * A single test seeds the host tables with one group, timer, state and environment linkage, each
 * timed linkage with one condition and one action. It then opens the main screen's linkage tile
 * and switches tabs by index. For each timed kind it opens the detail, checks what the detail
 * shows, and goes back to the list before taking the next tab.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;

import java.util.Arrays;

import org.junit.Test;

import standin.LinkageService;

/** The details of timer, state and environment linkages, from the main screen's linkage tile. */
public class LinkageDetailsTest extends LinkageTestCase {

    @Test
    public void mainScreenTileShowsEachKindsConditionAndAction() {
        // The hall room and its two devices serve as triggers for the state and environment
        // linkages. The actions instead target devices the home already holds.
        int hall = home.addRoom("Hall", 2);
        JSONObject sensor = home.addDevice("Door sensor", 0xe0, hall, "{\"warmvalue\":0}");
        JSONObject air = home.addDevice("Air box", 0xFEA, hall, "{\"t\":\"22\"}");
        Activity main = openMainOnHost();
        String on = "{\"power\":\"on\"}";
        // The group linkage gets no condition or action. It is there only so the first tab, which
        // opens by default, shows a row.
        addLinkage("Evening", LinkageService.GROUP, 1);
        JSONObject wakeUp = addLinkage("Wake up", LinkageService.TIMER, 1);
        // Times count minutes from midnight, so 7 * 60 + 30 = 450 is what the detail must show as
        // "07:30".
        addCondition(wakeUp, 0, "", 7 * 60 + 30, 0, 0x80 | 1);
        addAction(wakeUp, device("Ceiling light"), 0xF0, on, 0);
        JSONObject doorOpens = addLinkage("Door opens", LinkageService.STATE, 1);
        // Runs from 0 to 23 * 60 + 59 = 1439 minutes, which the detail shows as "00:00~23:59".
        addCondition(doorOpens, sensor.getIntValue("deviceid"), "{\"warmvalue\":1}", 0, 23 * 60 + 59, 255);
        addAction(doorOpens, device("Socket"), 0xF0, on, 0);
        JSONObject tooHot = addLinkage("Too hot", LinkageService.ENVIRONMENT, 1);
        // The temperature bounds are stored as `tempmax` 30 and `tempmin` 10, and the detail shows
        // them in the order min then max: "10℃ ~ 30℃".
        addCondition(tooHot, air.getIntValue("deviceid"), "{\"tempmax\":30,\"tempmin\":10}", 0, 0, 0);
        addAction(tooHot, device("Socket"), 0xF0, on, 0);
        click(main, R.id.ly_linkage_control);
        Activity linkages = next(main);
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        LinearLayout tabs = (LinearLayout) linkages.findViewById(R.id.linkage_tab_bar);
        // All three actions switch power on, so one expected action text serves every detail: the
        // status label followed by the "on" string.
        String action = string(R.string.linkage_status) + string(R.string.openone);
        waitUntil("the group linkages, the first tab", () -> rows(list).equals(Arrays.asList("Evening")));

        // Tab 3 holds the timer linkages, tab 2 the state linkages and tab 1 the environment
        // linkages.
        tabs.getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));
        tapRow(list, 0);
        waitUntil("the timer's action", () -> shows(linkages, R.id.tv_linkage_state, action));
        assertEquals("07:30", text(linkages, R.id.tv_timer_starttime));
        assertEquals(string(R.string.until), text(linkages, R.id.tv_timer_cycle));
        assertEquals(string(R.string.linkage_location) + "Living room", text(linkages, R.id.tv_linkage_room));
        // The back tab is on the detail fragment, and the following wait checks that the detail's
        // views have left the screen before the next tab is tapped.
        click(shownFragment(linkages), R.id.lv_left_tab);

        waitUntil("the list again", () -> linkages.findViewById(R.id.tv_timer_starttime) == null);
        tabs.getChildAt(2).performClick();
        waitUntil("the state linkages", () -> rows(list).equals(Arrays.asList("Door opens")));
        tapRow(list, 0);
        waitUntil("the state's action", () -> shows(linkages, R.id.tv_linkage_state, action));
        assertEquals("Door sensor", text(linkages, R.id.tv_trigger_dev));
        assertEquals("00:00~23:59", text(linkages, R.id.tv_timer_starttime));
        click(shownFragment(linkages), R.id.lv_left_tab);

        waitUntil("the list again", () -> linkages.findViewById(R.id.tv_trigger_dev) == null);
        tabs.getChildAt(1).performClick();
        waitUntil("the environment linkages", () -> rows(list).equals(Arrays.asList("Too hot")));
        tapRow(list, 0);
        waitUntil("the environment's action", () -> shows(linkages, R.id.tv_linkage_state, action));
        assertEquals("Air box", text(linkages, R.id.tv_trigger_dev));
        assertEquals(string(R.string.tv_temp), text(linkages, R.id.tv_env_condition_type));
        assertEquals("10℃ ~ 30℃", text(linkages, R.id.tv_env_condition));
    }

    /**
     * Checks for the view first, so polls that run before the detail fragment is attached return
     * false instead of reading a missing view.
     */
    private static boolean shows(Activity screen, int id, String text) {
        return screen.findViewById(id) != null && text.equals(text(screen, id));
    }
}
