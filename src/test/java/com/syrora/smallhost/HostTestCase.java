package com.syrora.smallhost;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.utils.CacheHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Home;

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

    /** The shown view with the id in the window shown last that has one, or null. */
    static View shown(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = shownIn(windows.get(i), id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * The shown view with the id in the tree, the last one when several are (fragments hidden
     * under others keep their views; a fragment's header comes after its activity's).
     */
    static View shownIn(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                View view = shownIn(((ViewGroup) root).getChildAt(i), id);
                if (view != null) {
                    return view;
                }
            }
        }
        return root.getId() == id ? root : null;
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
        draw(await(R.id.gv_alarm_update_lock), dots.chars().map(dot -> dot - '0').toArray());
        idle(Duration.ofMillis(50));
    }

    /** Taps a list row (position 1 is the first row: the pull-to-refresh header is row 0). */
    static void clickRow(ListView list, int position) {
        View row = row(list, position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(Duration.ofMillis(50));
    }

    /** The button with the text in a row's swipe menu. */
    static View menuButton(View row, String text) {
        ArrayList<View> buttons = new ArrayList<View>();
        row.findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        assertNotNull("no " + text + " in the row", buttons.isEmpty() ? null : buttons.get(0));
        return buttons.get(0);
    }

    /** Pulls the list down from its top and lets go (the pull-to-refresh gesture). */
    static void pullToRefresh(ListView list) {
        row(list, 0);
        float pull = 400 * list.getResources().getDisplayMetrics().density;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 10 + pull * step / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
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

    /** The list position of the first row whose text starts with the given one, or -1. */
    static int position(ListView list, String start) {
        List<String> texts = rows(list);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).startsWith(start)) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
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

    /** The text of a view of the screen, or null while the screen does not show it. */
    static String textOf(Activity screen, int id) {
        View view = shownIn(screen.getWindow().getDecorView(), id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The view of the screen's fragment on show (fragments under it keep theirs, hidden). */
    static <T extends View> T view(Activity screen, int id) {
        idle(Duration.ofMillis(50));
        @SuppressWarnings("unchecked")
        T view = (T) shownIn(screen.getWindow().getDecorView(), id);
        assertNotNull(screen.getClass().getSimpleName() + " shows no "
                + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
        return view;
    }

    /** Clicks a view of the fragment on show. */
    static void tap(Activity screen, int id) {
        view(screen, id).performClick();
        idle(Duration.ofMillis(50));
    }

    /**
     * Waits, as a user looks at the main screen first, until its start-up talk with the relay is
     * answered: the account's hosts asked for (1032) and a second for the replies to come in
     * (the relay keeps one answer pending per command, and the app reconnects after six
     * unanswered sends).
     */
    protected void settle() {
        waitUntil("the main screen's friend query", () -> home.relay.received.stream()
                .anyMatch(msg -> msg.getIntValue("cmd") == 1032 && msg.getIntValue("count") == 0));
        long end = System.currentTimeMillis() + 1000;
        waitUntil("the replies", () -> System.currentTimeMillis() > end && SHSocketService.remoteSendCount == 0);
    }

    /** Logged in with the demo account, which has no host yet; the phone on the home Wi-Fi. */
    protected Activity openMainWithoutHost() {
        saveLoggedInAndLinked();
        CacheHelper cache = CacheHelper.get(RuntimeEnvironment.getApplication());
        cache.remove("com.syrora.dorsavan_sh_last_login_info" + Home.DEMO_ACCOUNT);
        cache.remove("com.syrora.minihostsh_login_history");
        home.relay.account(Home.DEMO_ACCOUNT).hosts.clear();
        return startApp();
    }

    /** The phone joins another Wi-Fi network. */
    protected static void onWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** From the main screen: settings, then basic settings (the hub). */
    static Activity openHub(Activity main) {
        click(main, R.id.ly_main_setting);
        Activity setting = next(main);
        click(setting, R.id.fl_setting_base);
        return next(setting);
    }
}
