package com.syrora.smallhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.tool.SoundPlayer;
import com.syrora.smallhost.view.gesturelockview.GestureLockView2;

import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceService;
import standin.SecurityService;

/** Helpers for the security and message screens: the host's modes, sensors, popups, the gesture lock. */
public abstract class SecurityTestCase extends HomeTestCase {
    /** The host's password as a gesture: the cells 0, 1, 2, 5, 8 (top row, then down the right). */
    protected static final String HOST_GESTURE = "01258";
    protected static final int SENSOR = 0xe0;
    protected static final int AIR_SENSOR = 0xff7;

    /** A sensor that alarms in the given modes (bits 1 home, 2 away, 4 sleep, 8 all) with the given alarm sound. */
    protected JSONObject addSensor(String name, int room, int modes, int warmType) {
        JSONObject sensor = home.addDevice(name, SENSOR, room, "{}");
        sensor.put("security_mode", modes);
        sensor.put("warmtype", warmType);
        return sensor;
    }

    /** The sensor reports its readings, and the host pushes its status. */
    protected void report(JSONObject sensor, String readings) {
        DeviceService.setStates(sensor, readings);
        home.host.push(DeviceService.status(sensor));
    }

    /** Android reports the app's task with this screen on top. */
    protected static void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(screen, screen.getClass());
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The value (1, 2, 4 or 8) of the mode active on the host. */
    protected int activeMode() {
        return SecurityService.activeMode(home.host).getIntValue("securitymodevalue");
    }

    /** Makes the mode of the given value the active one on the host, as a keypad would. */
    protected void armOnHost(int value) {
        for (JSONObject mode : home.host.table("securitymode").rows()) {
            mode.put("isoff", mode.getIntValue("securitymodevalue") == value ? 1 : 0);
        }
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static GestureLockView2 lockInPopup() {
        GestureLockView2 lock = latestPopup().getContentView().findViewById(R.id.gv_alarm_update_lock);
        waitUntil("the gesture lock laid out", () -> lock.getWidth() > 0);
        return lock;
    }

    protected static String popupTip() {
        return ((TextView) latestPopup().getContentView().findViewById(R.id.tv_alarm_updata_pwd)).getText().toString();
    }

    /** Whether the security-mode prompt of the given raw resource has played. */
    protected static boolean soundPlayed(int raw) {
        try {
            Field field = SoundPlayer.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return shadowOf((SoundPool) field.get(SoundPlayer.getInstance())).wasResourcePlayed(raw);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows a list shows, a pull header and load-more footer aside. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A text of a row (0 = the first row under any header). */
    protected static String rowText(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls a row (0 = the first row under any header) into view and taps it as a finger would. */
    protected static void tapRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        waitUntil("the row shown", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** The screen the app started by itself (from its application context), created as Android would. */
    protected static Activity nextStartedByTheApp(String what) {
        Intent[] started = new Intent[1];
        waitUntil(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
