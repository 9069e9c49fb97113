/*
 * UI test of the alarm contacts on the alarm settings screen. It seeds one contact in the host's
 * securitycontact table, walks from the main screen to the alarm tab, then adds a contact through
 * the add row's dialog, edits the first one, and deletes the second through its swipe menu and the
 * confirm popup. After each step it waits until the host table and the list both show the change.
 * The list holds one row more than there are contacts, the last being the add entry.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.AlarmManageFragment;
import com.syrora.smallhost.fragment.AlarmSettingFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AlarmContactsTest extends SecurityTestCase {

    @Test
    public void addsEditsAndDeletesAlarmContacts() {
        JSONObject dad = new JSONObject();
        dad.put("contactname", "Dad");
        dad.put("phone", "13800000001");
        dad.put("isoff", 1);
        home.host.table("securitycontact").add(dad);
        ListView list = contactList(openAlarmSettings());
        // Two rows: the seeded contact plus the add entry.
        waitUntil("Dad and the add entry", () -> rows(list) == 2);
        assertEquals("Dad(13800000001)", rowText(list, 0, R.id.tv_contacts_name));

        // With one contact, row 1 is the add entry; the new contact then lands at row 1, ahead of
        // the add entry.
        tapRow(list, 1);
        fillContactDialog("Mum", "13900000002");
        waitUntil("Mum on the host and in the list", () -> phones().contains("13900000002") && rows(list) == 3);
        assertEquals("Mum(13900000002)", rowText(list, 1, R.id.tv_contacts_name));

        // Tapping an existing contact opens the same dialog; saving the same name with a new phone
        // is expected to update that row in place.
        tapRow(list, 0);
        fillContactDialog("Dad", "13700000003");
        waitUntil("Dad's new phone on the host and in the list", () -> phones().contains("13700000003")
                && "Dad(13700000003)".equals(rowText(list, 0, R.id.tv_contacts_name)));

        // Once the row is slid open, the first child of its second child is clicked, then the
        // delete is confirmed in the newest popup.
        swipeOpen(list, 1);
        ((ViewGroup) ((ViewGroup) rowView(list, 1)).getChildAt(1)).getChildAt(0).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_delete_sure).performClick();
        waitUntil("Mum gone from the host and the list", () -> !phones().contains("13900000002") && rows(list) == 2);
        // Only the edited first contact is left on the host.
        assertEquals(1, home.host.table("securitycontact").rows().size());
    }

    /** From the app's start: settings, alarm settings, its alarm tab. */
    private Activity openAlarmSettings() {
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_alarm);
        Activity alarm = next(settings);
        fragmentView(alarm, AlarmManageFragment.class).findViewById(R.id.tv_tab_right).performClick();
        return alarm;
    }

    private static ListView contactList(Activity alarm) {
        return fragmentView(alarm, AlarmSettingFragment.class).findViewById(R.id.lv_add_remote_user);
    }

    private static void fillContactDialog(String name, String phone) {
        View dialog = latestPopup().getContentView();
        ((EditText) dialog.findViewById(R.id.etv_remote_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.etv_remote_phone)).setText(phone);
        dialog.findViewById(R.id.btn_remote_save).performClick();
    }

    private List<String> phones() {
        List<String> phones = new ArrayList<String>();
        for (JSONObject contact : home.host.table("securitycontact").rows()) {
            phones.add(contact.getString("phone"));
        }
        return phones;
    }

    private static View rowView(ListView list, int row) {
        // Turns an adapter position into a child index: headers push it down, rows scrolled off
        // the top pull it up, so only rows on screen can be found. Row 1 with one header and first
        // visible position 0 gives child 2.
        return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Slides a row to the left with a finger until its menu shows. */
    private static void swipeOpen(ListView list, int row) {
        View view = rowView(list, row);
        // The touch runs along the row's vertical centre.
        float y = view.getTop() + view.getHeight() / 2f;
        float right = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        // Ten moves of a twelfth of the width each; on a 1080 px list the finger goes from 1070 to
        // 170.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    right - step * list.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                right - list.getWidth() * 10 / 12f, y, 0));
        // Lets 100 ms pass after the release before the row's menu is used.
        idle(java.time.Duration.ofMillis(100));
    }
}
