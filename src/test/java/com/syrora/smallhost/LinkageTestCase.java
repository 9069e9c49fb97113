package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageEnvDevActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The linkage screens against the stand-in home: the way there from the main screen, and the
 * gestures their lists and popups take.
 */
public abstract class LinkageTestCase extends HomeTestCase {

    /** From the app's start: main screen, settings, linkages, shown once its first list came. */
    protected Activity openLinkagesFromSettings() {
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_linkage);
        Activity linkages = next(settings);
        waitUntil("the group linkages loaded", () -> asked("linkage_manager", "query")
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return linkages;
    }

    /** Whether the host was sent a request of this kind. */
    protected boolean asked(String msgType, String command) {
        for (JSONObject request : home.host.received) {
            if (msgType.equals(request.getString("msg_type")) && command.equals(request.getString("command"))) {
                return true;
            }
        }
        return false;
    }

    /** A linkage as the host keeps it, with its conditions and actions (rows of their own tables). */
    protected JSONObject addLinkage(String name, int type, int isoff) {
        JSONObject linkage = new JSONObject();
        linkage.put("linkagename", name);
        linkage.put("linkconditiontype", type);
        linkage.put("isoff", isoff);
        return home.host.table("linkage").add(linkage);
    }

    protected JSONObject addCondition(JSONObject linkage, int deviceId, String states, int start, int end, int week) {
        JSONObject condition = new JSONObject();
        condition.put("linkageid", linkage.getIntValue("linkageid"));
        condition.put("deviceid", deviceId);
        condition.put("states", states);
        condition.put("starttime", start);
        condition.put("endtime", end);
        condition.put("week", week);
        return home.host.table("linkcondition").add(condition);
    }

    protected JSONObject addAction(JSONObject linkage, JSONObject device, int controltype, String states, int delay) {
        JSONObject action = new JSONObject();
        action.put("linkageid", linkage.getIntValue("linkageid"));
        action.put("deviceid", device.getIntValue("deviceid"));
        action.put("extreadd", device.getString("extreadd"));
        action.put("netaddr", device.getIntValue("netaddr"));
        action.put("dev_key", device.getIntValue("dev_key"));
        action.put("controltype", controltype);
        action.put("states", states);
        action.put("delay", delay);
        return home.host.table("linkexecl").add(action);
    }

    protected JSONObject linkage(String name) {
        for (JSONObject linkage : home.host.table("linkage").rows()) {
            if (name.equals(linkage.getString("linkagename"))) {
                return linkage;
            }
        }
        return null;
    }

    protected List<JSONObject> rowsOf(String table, JSONObject linkage) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : home.host.table(table).rows()) {
            if (row.getIntValue("linkageid") == linkage.getIntValue("linkageid")) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The texts of the rows an adapter view holds: each row's texts that the app sets (in views
     * with an id), joined by "|".
     */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> texts = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
        int footers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getFooterViewsCount() : 0;
        for (int i = headers; i < adapter.getCount() - footers; i++) {
            texts.add(String.join("|", texts(adapter.getView(i, null, list), true)));
        }
        return texts;
    }

    /** The index of the row whose first text is the name (a row may also show its room), or -1. */
    protected static int rowIndex(AdapterView<?> list, String name) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).equals(name) || rows.get(i).startsWith(name + "|")) {
                return i;
            }
        }
        return -1;
    }

    protected static List<String> rows(Activity screen, int id) {
        return rows((AdapterView<?>) screen.findViewById(id));
    }

    /** The row of an adapter view at a position (headers counted), built as the list shows it. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of an adapter view as a user would (position counts the list's headers). */
    protected static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** The visible texts in a view and its children, in order (only those of views with an id, or all). */
    protected static List<String> texts(View view, boolean withIdOnly) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts, withIdOnly);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean withIdOnly) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && (!withIdOnly || view.getId() != View.NO_ID)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, withIdOnly);
            }
        }
    }

    /** The view in a view tree whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The content of the popup window the app showed last. */
    protected static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) {
            fail("no popup shown");
        }
        return window.getContentView();
    }

    /** Adds an action that switches the room's device at position on. */
    protected static void addSwitchOn(Activity linkage, int position) {
        click(linkage, R.id.ly_linkage_add);
        click(popup(), R.id.btn_linkage_add_dev);
        Activity devices = next(linkage);
        assertEquals(SHLinkageEnvDevActivity.class, devices.getClass());
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows(list).size() == 2);
        View device = row(list, position);
        ((CompoundButton) device.findViewById(R.id.cb_dev_state)).performClick();
        device.findViewById(R.id.ly_linkage_select).performClick();
        click(devices, R.id.ly_tap_right);
        returnTo(linkage, devices);
    }

    /** Edits the action in row so that it switches device off. */
    protected static void editToSwitchOff(Activity linkage, int row, String device) {
        tapRow((AdapterView<?>) linkage.findViewById(R.id.lv_timer_opt_set), row);
        click(popup(), R.id.btn_linkage_add_dev);
        Activity devices = next(linkage);
        AdapterView<?> list = (AdapterView<?>) devices.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> rows(list).size() == 2);
        View item = row(list, rowIndex(list, device));
        ((CompoundButton) item.findViewById(R.id.cb_dev_state)).performClick();
        item.findViewById(R.id.ly_linkage_select).performClick();
        click(devices, R.id.ly_tap_right);
        returnTo(linkage, devices);
    }

    /** The screen finished: its result goes to the screen that started it, as Android delivers it. */
    protected static void returnTo(Activity caller, Activity finished) {
        if (!finished.isFinishing()) {
            fail(finished.getClass().getSimpleName() + " is still open");
        }
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
