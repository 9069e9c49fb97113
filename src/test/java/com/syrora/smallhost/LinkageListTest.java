/*
 * Four tests cover the linkage lists reached two ways. One is the settings list, where linkages
 * are grouped by kind on tabs and can be deleted through a confirm popup. The other is the main
 * screen's tile, whose rows carry an on/off switch that writes the linkage's `isoff` to the host.
 * Each test seeds the host's linkage table first, opens the screen, and waits for the expected row
 * texts before acting. The checks look at both the list shown and the host table, including when
 * the host refuses a change.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageManageActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

import standin.LinkageService;

/** The linkage lists: settings -> linkages (see, delete), and the main screen's tile (switch on and off). */
public class LinkageListTest extends LinkageTestCase {

    @Test
    public void settingsListShowsLinkagesByKindAndDeletesOne() {
        addLinkage("Evening", LinkageService.GROUP, 1);
        addLinkage("Away", LinkageService.GROUP, 1);
        addLinkage("Wake up", LinkageService.TIMER, 1);
        Activity linkages = openLinkagesFromSettings();
        assertEquals(SHLinkageManageActivity.class, linkages.getClass());
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        waitUntil("the group linkages", () -> rows(list).equals(Arrays.asList("Evening", "Away")));

        // Row positions count the list's header, so position 1 builds the "Evening" row, as the
        // checks below confirm. Its delete text is found by its label.
        withText(row(list, 1), string(R.string.delete)).performClick();
        click(popup(), R.id.btn_delete_sure);
        waitUntil("the list without it", () -> rows(list).equals(Arrays.asList("Away")));
        // The row must also be gone from the host's table, not just from the list.
        assertNull(linkage("Evening"));

        ((LinearLayout) linkages.findViewById(R.id.linkage_tab_bar)).getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));
    }

    @Test
    public void aLinkageDeletedAfterAnAddWasCancelledStaysGone() {
        addLinkage("Evening", LinkageService.GROUP, 1);
        addLinkage("Away", LinkageService.GROUP, 1);
        addLinkage("Wake up", LinkageService.TIMER, 1);
        Activity linkages = openLinkagesFromSettings();
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        waitUntil("the group linkages", () -> rows(list).equals(Arrays.asList("Evening", "Away")));
        click(linkages, R.id.ly_tap_right);
        click(popup(), R.id.btn_link_timer);
        Activity timer = next(linkages);
        click(timer, R.id.lv_left_tab);
        // Robolectric does not deliver activity results by itself. `returnTo` hands the timer
        // screen's result to the list, as Android would.
        returnTo(linkages, timer);

        withText(row(list, 1), string(R.string.delete)).performClick();
        click(popup(), R.id.btn_delete_sure);
        waitUntil("the list without it", () -> rows(list).equals(Arrays.asList("Away")));
        LinearLayout tabs = (LinearLayout) linkages.findViewById(R.id.linkage_tab_bar);
        tabs.getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));
        // The tab bar takes no second tap within 20 ms.
        idle(Duration.ofMillis(20));
        tabs.getChildAt(0).performClick();
        // Read at once, with no wait, to check that the group tab does not bring back the deleted
        // "Evening".
        assertEquals(Arrays.asList("Away"), rows(list));
    }

    @Test
    public void mainScreenTileSwitchesALinkageOffAndOn() {
        addLinkage("Evening", LinkageService.GROUP, 1);
        addLinkage("Wake up", LinkageService.TIMER, 1);
        Activity main = openMainOnHost();
        click(main, R.id.ly_linkage_control);
        Activity linkages = next(main);
        // The main screen's tile opens a different activity from the settings path.
        assertEquals(S_BaseManageActivity.class, linkages.getClass());
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        waitUntil("the group linkages, the first tab", () -> rows(list).equals(Arrays.asList("Evening")));
        ((LinearLayout) linkages.findViewById(R.id.linkage_tab_bar)).getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));

        // The row is built fresh from the adapter, and its switch is tapped directly.
        CompoundButton onOff = (CompoundButton) row(list, 0).findViewById(R.id.cb_linkage_control);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        waitUntil("the linkage off on the host", () -> linkage("Wake up").getIntValue("isoff") == 0);
        assertFalse(onOff.isChecked());
        onOff.performClick();
        waitUntil("the linkage on again", () -> linkage("Wake up").getIntValue("isoff") == 1);
    }

    @Test
    public void aSwitchTheHostRefusesShowsItsStateAgain() {
        addLinkage("Evening", LinkageService.GROUP, 1);
        JSONObject wakeUp = addLinkage("Wake up", LinkageService.TIMER, 1);
        Activity main = openMainOnHost();
        click(main, R.id.ly_linkage_control);
        Activity linkages = next(main);
        AdapterView<?> list = (AdapterView<?>) linkages.findViewById(R.id.lv_dev_list);
        waitUntil("the group linkages, the first tab", () -> rows(list).equals(Arrays.asList("Evening")));
        ((LinearLayout) linkages.findViewById(R.id.linkage_tab_bar)).getChildAt(3).performClick();
        waitUntil("the timer linkages", () -> rows(list).equals(Arrays.asList("Wake up")));

        // Another phone deleted it meanwhile, so the host refuses the change.
        home.host.table("linkage").remove(wakeUp.getIntValue("linkageid"));
        // The switch is tapped only after the host's row is removed, so the request reaches a host
        // that no longer has the linkage.
        CompoundButton onOff = (CompoundButton) row(list, 0).findViewById(R.id.cb_linkage_control);
        onOff.performClick();
        waitUntil("the failure message", () -> string(R.string.tip_operate_failure).equals(toastText()));
        // Still checked, because the refused change must not leave the switch showing off.
        assertTrue(onOff.isChecked());
    }
}
