package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.tool.SoundPlayer;
import com.syrora.smallhost.view.gesturelockview.GestureLockView2;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.SecurityService;

public class SecurityTest extends HomeTestCase {
    /** The host's password as a gesture: the cells 0, 1, 2, 5, 8 (top row, then down the right). */
    private static final String HOST_GESTURE = "01258";

    @Test
    public void armsAwayAndDisarmsWithTheHostPasswordOnly() {
        home.host.password = HOST_GESTURE;
        Activity main = openMainOnHost();
        click(main, R.id.ly_main_alarm_control);
        Activity security = next(main);
        ViewGroup tabs = security.findViewById(R.id.hlv_alarm_control);
        waitUntil("the disarm tab lit", () -> lit(tabs, 3));

        tabs.getChildAt(1).performClick();
        waitUntil("away on the host, its tab lit and its sound", () -> activeMode() == 2 && lit(tabs, 1)
                && soundPlayed(R.raw.waichu));

        tabs.getChildAt(3).performClick();
        draw(lockInPopup(), 0, 1, 2, 3);
        waitUntil("the wrong-password message", () -> string(R.string.pwd_error).equals(popupTip()));
        assertEquals(2, activeMode());

        latestPopup().dismiss();
        tabs.getChildAt(3).performClick();
        draw(lockInPopup(), 0, 1, 2, 5, 8);
        waitUntil("disarmed on the host, its tab lit and its sound", () -> activeMode() == 8 && lit(tabs, 3)
                && soundPlayed(R.raw.chefang));
    }

    private int activeMode() {
        return SecurityService.activeMode(home.host).getIntValue("securitymodevalue");
    }

    /** A mode tab is lit (its icon enabled) when it is the mode the app shows as active. */
    private static boolean lit(ViewGroup tabs, int tab) {
        return tabs.getChildCount() == 4 && tabs.getChildAt(tab).findViewById(R.id.iv_room_type).isEnabled();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static GestureLockView2 lockInPopup() {
        GestureLockView2 lock = latestPopup().getContentView().findViewById(R.id.gv_alarm_update_lock);
        waitUntil("the gesture lock laid out", () -> lock.getWidth() > 0);
        return lock;
    }

    private static String popupTip() {
        return ((TextView) latestPopup().getContentView().findViewById(R.id.tv_alarm_updata_pwd)).getText().toString();
    }

    /** Draws a gesture through the given cells (0 to 8, row by row) as a finger would. */
    private static void draw(View lock, int... cells) {
        int cell = lock.getWidth() / 6;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    (2 * (c % 3) + 1) * cell, (2 * (c / 3) + 1) * cell, 0);
            lock.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static boolean soundPlayed(int raw) {
        try {
            Field field = SoundPlayer.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return shadowOf((SoundPool) field.get(SoundPlayer.getInstance())).wasResourcePlayed(raw);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
