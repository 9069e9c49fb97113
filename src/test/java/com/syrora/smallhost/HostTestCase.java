package com.syrora.smallhost;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The host screens: popups (the lock pattern, dialogs), list rows, the settings hub. */
public abstract class HostTestCase extends HomeTestCase {

    /** The windows on screen (activities and popups), last shown last. */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<View>((List<View>) views.get(global));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with the id in the window shown last that has it, or null. */
    static View shown(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Waits for a popup (or screen) to show the view, and returns it. */
    static View await(int id) {
        idle(Duration.ofMillis(50));
        View view = shown(id);
        assertNotNull("nothing shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
        return view;
    }

    /** Draws a pattern on the lock the app shows (dots 0 to 8, row by row) and lifts the finger. */
    static void drawPattern(String dots) {
        View lock = await(R.id.gv_alarm_update_lock);
        int cell = lock.getWidth() / 6;
        long time = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '0';
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (2 * (dot % 3) + 1) * cell, (2 * (dot / 3) + 1) * cell, 0));
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(Duration.ofMillis(50));
    }

    /** Taps a list row (position 1 is the first row: the pull-to-refresh header is row 0). */
    static void clickRow(ListView list, int position) {
        View row = row(list, position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(Duration.ofMillis(50));
    }

    /** A list row as laid out on screen. */
    static View row(ListView list, int position) {
        int height = 4000;
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + height);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }

    /** The texts a list shows, row by row (each row's text views joined). */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(row(list, i), text);
            texts.add(text.toString().trim());
        }
        return texts;
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Clicks the view with the id in the window shown last (a popup's button). */
    static void clickShown(int id) {
        await(id).performClick();
        idle(Duration.ofMillis(50));
    }

    /** From the main screen: settings, then basic settings (the hub). */
    static Activity openHub(Activity main) {
        click(main, R.id.ly_main_setting);
        Activity setting = next(main);
        click(setting, R.id.fl_setting_base);
        return next(setting);
    }
}
