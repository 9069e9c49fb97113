package com.syrora.smallhost;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.zxing.CaptureActivity;
import com.syrora.smallhost.zxing.encoding.QrCodeEncoder;

import java.util.function.Predicate;

/** Helpers for the camera screens: the add flow from the main screen, the QR scanner, the device list. */
public abstract class CameraTestCase extends HomeTestCase {
    /** A P2P camera's id, as its QR code gives it. */
    protected static final String UID = "VSTC123456ABCDE";
    protected static final String CAMERA_USER = "admin";
    protected static final String CAMERA_PASSWORD = "cam2468";

    /** From the main screen: Settings, Devices, add, Camera; returns the list of camera kinds. */
    protected static Activity openAddCamera(Activity main) {
        click(main, R.id.ly_main_setting);
        Activity settings = next(main);
        click(settings, R.id.fl_setting_dev);
        Activity devices = next(settings);
        click(devices, R.id.ly_tap_right);
        Activity add = next(devices);
        click(shownFragment(add), R.id.fl_dev_add_camera);
        return next(add);
    }

    /**
     * From the app's start with the saved login and host, and a camera in the host's first room as
     * the app stores it (its id in extreadd): the main screen, linked to the host.
     */
    protected Activity openMainWithCamera(String name, int devType, String id, String states) {
        saveLoggedInAndLinked();
        cameraInHost(name, devType, id, states);
        Activity main = startApp();
        waitUntil("the link to the host", SHSocketService::isNativeConnected);
        return main;
    }

    protected JSONObject cameraInHost(String name, int devType, String id, String states) {
        int room = home.host.table("room").rows().get(0).getIntValue("roomid");
        JSONObject camera = home.addDevice(name, devType, room, states);
        camera.put("extreadd", id);
        return camera;
    }

    /**
     * The scanner the given screen opened sees a QR code of the text; its result goes back to the
     * screen as Android hands it.
     */
    protected static void scan(Activity caller, String text) throws Exception {
        CaptureActivity scanner = (CaptureActivity) next(caller);
        assertTrue("the scanner reads the code", scanner.decodeImage(QrCodeEncoder.createQrCode(text, 300)));
        assertTrue(scanner.isFinishing());
        shadowOf(caller).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
    }

    /** The device list of the main screen, once it shows a device of the given name. */
    protected static Activity openDeviceList(Activity main, String name) {
        click(main, R.id.ly_main_dev_control);
        Activity devices = next(main);
        ListView list = (ListView) devices.findViewById(R.id.lv_dev_list);
        waitUntil(name + " in the device list", () -> row(list, d -> name.equals(((SHDeviceInfoEntity) d).getDevicename())) >= 0);
        return devices;
    }

    /** Taps the row of the device of the given name. */
    protected static void tapDevice(Activity devices, String name) {
        tapRow((ListView) devices.findViewById(R.id.lv_dev_list), d -> name.equals(((SHDeviceInfoEntity) d).getDevicename()));
    }

    /** The position of the first row whose item matches, or -1. */
    protected static int row(AdapterView<?> list, Predicate<Object> item) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null && item.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the first row whose item matches into view and taps it as a finger would. */
    protected static void tapRow(ListView list, Predicate<Object> item) {
        int position = row(list, item);
        if (position < 0) {
            fail("no such row");
        }
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        waitUntil("the row shown", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** A finger moving over the view through the given points (x, y pairs), 10 ms apart. */
    protected static void swipe(View view, float... points) {
        long down = SystemClock.uptimeMillis();
        int last = points.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(view, action, points[2 * i], points[2 * i + 1], down, down + 10 * i);
        }
    }

    protected static void touch(View view, int action, float x, float y, long down, long time) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

}
