/*
 * Builds and edits timer linkages through the linkage screens and checks the host's stored rows
 * and when the linkage service runs them. New linkages come from the list's add popup and the
 * timer setup screen, whose time field opens a wheel dialog. Actions are added with addSwitchOn
 * and changed with editToSwitchOff. Several tests start from linkages written straight to the host
 * with addLinkage, addCondition and addAction, then open them from the timer tab to check how
 * actions are shown, replaced or deleted. Actions changed on an already saved linkage are expected
 * at the host without pressing save.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageTimerSetActivity;
import com.syrora.smallhost.view.wheel.WheelView;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.LinkageService;

/** Timer linkages: a time, once or on week days, and the actions run then. */
public class TimerLinkageTest extends LinkageTestCase {

    @Test
    public void createsAWeeklyTimerLinkageThatRunsOnItsDays() {
        Activity linkages = openLinkagesFromSettings();
        click(linkages, R.id.ly_tap_right);
        // The add popup's timer button opens the timer setup screen.
        click(popup(), R.id.btn_link_timer);
        Activity timer = next(linkages);
        assertEquals(SHLinkageTimerSetActivity.class, timer.getClass());
        type(timer, R.id.etv_linkage_name, "Wake up");
        click(timer, R.id.tv_linkage_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(30);
        picker.findViewById(R.id.btn_time_set).performClick();
        assertEquals("07:30", text(timer, R.id.tv_linkage_time));
        // Checking the cycle box makes the timer repeat on the week days chosen in the grid.
        click(timer, R.id.cb_timer_cycle);
        AdapterView<?> days = (AdapterView<?>) timer.findViewById(R.id.gv_week_select);
        // Grid positions 0 and 4 are picked, and they are stored as bits 0 and 4 of the week
        // value.
        tapRow(days, 0);
        tapRow(days, 4);

        addSwitchOn(timer, 0);
        // Each action row reads the name, the room and the action text, joined by "|".
        assertEquals(Arrays.asList("Ceiling light|Living room|" + string(R.string.openone)),
                rows(timer, R.id.lv_timer_opt_set));

        click(timer, R.id.ly_tap_right);
        // The test waits until saving has closed the timer screen before it reads the host's rows.
        waitUntil("the linkage saved", () -> timer.isFinishing());
        JSONObject wakeUp = linkage("Wake up");
        assertEquals(LinkageService.TIMER, wakeUp.getIntValue("linkconditiontype"));
        List<JSONObject> conditions = rowsOf("linkcondition", wakeUp);
        assertEquals(1, conditions.size());
        // Times are stored as minutes of the day: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, conditions.get(0).getIntValue("starttime"));
        // The week value is 0x80 with bits 0 and 4 set: 0x80 | 0x01 | 0x10 = 0x91 = 145.
        assertEquals(0x80 | 1 | 1 << 4, conditions.get(0).getIntValue("week"));
        assertEquals(1, rowsOf("linkexecl", wakeUp).size());
        returnTo(linkages, timer);
        AdapterView<?> linkageList = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        waitUntil("the new linkage listed", () -> rows(linkageList).equals(Arrays.asList("Wake up")));

        // Tuesday at the right time and Monday one minute late must both leave the light off; only
        // Friday at 07:30 runs the action.
        home.linkages.runTimers(DayOfWeek.TUESDAY, 7, 30);
        home.linkages.runTimers(DayOfWeek.MONDAY, 7, 31);
        assertEquals("off", power(device("Ceiling light")));
        home.linkages.runTimers(DayOfWeek.FRIDAY, 7, 30);
        assertEquals("on", power(device("Ceiling light")));
    }

    @Test
    public void anActionRemovedBeforeSavingIsNotSaved() {
        Activity linkages = openLinkagesFromSettings();
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_timer);
        Activity timer = next(linkages);
        type(timer, R.id.etv_linkage_name, "Night");
        click(timer, R.id.tv_linkage_time);
        // Confirming without turning the wheels keeps the dialog's initial time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_set).performClick();
        addSwitchOn(timer, 1);
        AdapterView<?> actions = (AdapterView<?>) timer.findViewById(R.id.lv_timer_opt_set);
        assertEquals(1, rows(actions).size());
        // Deleting a row before saving drops it from the list, and the saved linkage then has no
        // actions at the host.
        row(actions, 0).findViewById(R.id.ly_linkage_delete).performClick();
        assertEquals(0, rows(actions).size());

        click(timer, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> timer.isFinishing());
        assertEquals(0, rowsOf("linkexecl", linkage("Night")).size());
    }

    @Test
    public void anActionEditedBeforeSavingIsSavedAsEdited() {
        Activity linkages = openLinkagesFromSettings();
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_timer);
        Activity timer = next(linkages);
        type(timer, R.id.etv_linkage_name, "Night");
        click(timer, R.id.tv_linkage_time);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_set).performClick();
        addSwitchOn(timer, 0);
        addSwitchOn(timer, 1);
        // Row 1 is edited to switch the Socket off; the list then shows closeone for it, while row
        // 0 still shows openone.
        editToSwitchOff(timer, 1, "Socket");
        assertEquals(Arrays.asList("Ceiling light|Living room|" + string(R.string.openone),
                "Socket|Living room|" + string(R.string.closeone)), rows(timer, R.id.lv_timer_opt_set));

        click(timer, R.id.ly_tap_right);
        waitUntil("the linkage saved", () -> timer.isFinishing());
        List<JSONObject> actions = rowsOf("linkexecl", linkage("Night"));
        assertEquals(device("Socket").getIntValue("deviceid"), actions.get(1).getIntValue("deviceid"));
        assertEquals("off", power(actions.get(1)));
    }

    @Test
    public void aSavedActionChangedToALinkageIsReplacedNotAdded() {
        JSONObject evening = addLinkage("Evening", LinkageService.GROUP, 1);
        JSONObject wakeUp = addLinkage("Wake up", LinkageService.TIMER, 1);
        // A condition with no device and no states, starting at 450 minutes, which is 07:30.
        addCondition(wakeUp, 0, "", 7 * 60 + 30, 0, 0);
        Activity linkages = openLinkagesFromSettings();
        // The action is written after the linkages screen is open; the timer screen opened later
        // shows it from the host.
        addAction(wakeUp, device("Ceiling light"), 0xF0, "{\"power\":\"on\"}", 0);
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        // The list opens on the group linkages; child 3 of the tab bar switches it to the timer
        // linkages.
        waitUntil("the group linkages", () -> rows(list).equals(Arrays.asList("Evening")));
        ((LinearLayout) linkages.findViewById(R.id.linkage_tab_bar)).getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));
        // The tap goes to list position 1 while rows(list) holds the single "Wake up" entry, as in
        // each test here that opens a linkage from this list.
        tapRow(list, 1);
        Activity timer = next(linkages);
        AdapterView<?> actions = (AdapterView<?>) timer.findViewById(R.id.lv_timer_opt_set);
        waitUntil("its action", () -> rows(actions).size() == 1);
        // Tapping the saved action opens a popup; its scene button leads to the group picker,
        // whose first entry is "Evening".
        tapRow(actions, 0);
        click(popup(), R.id.btn_linkage_add_scene);
        Activity groups = next(timer);
        tapRow((AdapterView<?>) groups.findViewById(R.id.gv_group_select), 0);
        // The group picker closes once the changed action is sent, without the timer screen being
        // saved.
        waitUntil("the action sent", () -> groups.isFinishing());
        returnTo(timer, groups);
        assertEquals(1, rows(actions).size());
        List<JSONObject> saved = rowsOf("linkexecl", wakeUp);
        assertEquals(1, saved.size());
        // The replacing action refers to the group linkage by its linkageid, kept in the action's
        // deviceid column, and the count stays at one.
        assertEquals(evening.getIntValue("linkageid"), saved.get(0).getIntValue("deviceid"));
    }

    @Test
    public void aSavedTimerLinkageShowsItsSceneActionByName() {
        JSONObject wakeUp = addLinkage("Wake up", LinkageService.TIMER, 1);
        addCondition(wakeUp, 0, "", 7 * 60 + 30, 0, 0);
        Activity main = openMainOnHost();
        JSONObject evening = new JSONObject();
        // The scene's id goes in the deviceid field of the object passed to addAction as the
        // action's target.
        evening.put("deviceid", home.addScene("Evening", 3));
        addAction(wakeUp, evening, 225, "", 0);
        // The scene screen is opened and the test waits until it shows three scenes before the
        // linkage list is opened from settings.
        click(main, R.id.ly_main_scene_control);
        AdapterView<?> scenes = (AdapterView<?>) next(main).findViewById(R.id.gv_scene_manage);
        waitUntil("the scenes", () -> scenes.getCount() == 3);
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_linkage);
        Activity linkages = next(settings);
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        ((LinearLayout) linkages.findViewById(R.id.linkage_tab_bar)).getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));
        tapRow(list, 1);
        AdapterView<?> actions = (AdapterView<?>) next(linkages).findViewById(R.id.lv_timer_opt_set);
        waitUntil("its action", () -> rows(actions).size() == 1);
        // A scene action row shows the scene's name and the action_link text, with no room part.
        assertEquals(Arrays.asList("Evening|" + string(R.string.action_link)), rows(actions));
    }

    @Test
    public void aLinkageActionAddedToASavedLinkageCanBeDeletedAgain() {
        addLinkage("Evening", LinkageService.GROUP, 1);
        JSONObject wakeUp = addLinkage("Wake up", LinkageService.TIMER, 1);
        addCondition(wakeUp, 0, "", 7 * 60 + 30, 0, 0);
        Activity linkages = openLinkagesFromSettings();
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        ((LinearLayout) linkages.findViewById(R.id.linkage_tab_bar)).getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));
        tapRow(list, 1);
        Activity timer = next(linkages);
        // The action is added to the already saved linkage through the scene button and the group
        // picker's first entry.
        click(timer, R.id.ly_linkage_add);
        click(popup(), R.id.btn_linkage_add_scene);
        Activity groups = next(timer);
        tapRow((AdapterView<?>) groups.findViewById(R.id.gv_group_select), 0);
        waitUntil("the action added", () -> groups.isFinishing());
        returnTo(timer, groups);
        AdapterView<?> actions = (AdapterView<?>) timer.findViewById(R.id.lv_timer_opt_set);
        row(actions, 0).findViewById(R.id.ly_linkage_delete).performClick();
        waitUntil("the action deleted", () -> rows(actions).isEmpty());
        // Deleting the row also removes the action from the host, with no save pressed.
        assertEquals(0, rowsOf("linkexecl", wakeUp).size());
    }

    @Test
    public void theMinutePickedFirstStaysWhenTheHourIsTurned() {
        Activity linkages = openLinkagesFromSettings();
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_timer);
        Activity timer = next(linkages);
        click(timer, R.id.tv_linkage_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(45);
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(8);
        picker.findViewById(R.id.btn_time_set).performClick();
        assertEquals("08:45", text(timer, R.id.tv_linkage_time));
    }

    /** Adds the device of a row of the room's list, switched on, as an action of the linkage. */
    private static String power(JSONObject device) {
        // Parses the states JSON string of a device or action row and returns its power entry.
        return JSONObject.parseObject(device.getString("states")).getString("power");
    }
}
