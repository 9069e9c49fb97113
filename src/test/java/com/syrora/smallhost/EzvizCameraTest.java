/*
 * Tests a camera known to the camera cloud SDK, whose registerCamera call puts a serial, name and
 * status there before the app asks. The first test taps a camera while signed out of the cloud and
 * gets only a sign-in prompt. A second tap, made inside watch, opens the live view, which shows
 * the cloud's name and status. The second test adds two cameras through the add flow into two
 * rooms, then checks the stored rows, the listing per room and the live view of each. The third
 * checks that an offline camera opens nothing. The @Before step clears the SDK token, so every
 * test starts signed out.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.realplay.EZRealPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * A cloud (EZVIZ) camera added after the camera-cloud sign-in (AddCameraFragment, the SDK's add
 * step, DevAddFragment) and watched from the device list (S_DevControlActivity, EZRealPlayActivity).
 */
public class EzvizCameraTest extends CameraTestCase {
    /**
     * The first test stores the device with this serial lowercased while the cloud registration
     * uses it as written, so that test looks the camera up across a case difference.
     */
    private static final String SERIAL = "C12345678";

    @Before
    public void signedOutOfTheCameraCloud() {
        // Skipped when no SDK instance exists yet; otherwise the token is reset so the test starts
        // signed out of the camera cloud.
        if (EZOpenSDK.getInstance() != null) {
            EZOpenSDK.getInstance().setAccessToken("");
        }
    }

    @Test
    public void theCameraIsWatchedAfterSigningInToTheCameraCloud() {
        EZOpenSDK.registerCamera(SERIAL, "Garden", EZDeviceInfo.STATUS_ONLINE);
        Activity devices = openDeviceList(openMainWithCamera("Garden camera", 0xffe, SERIAL.toLowerCase(), "{}"),
                "Garden camera");

        tapDevice(devices, "Garden camera");
        // With no cloud token the first tap only shows the p_login toast and starts no screen.
        assertEquals(string(R.string.p_login), toastText());
        assertNull(shadowOf(devices).peekNextStartedActivity());

        // This second tap opens the live view, whose texts must include the registered name and
        // the online status.
        List<String> texts = watch(devices, "Garden camera");
        assertTrue(texts.toString(), texts.contains("Garden"));
        assertTrue(texts.toString(), texts.contains("Online"));
    }

    @Test
    public void twoCamerasAddedAfterTheCameraCloudSignInAreStoredListedInTheirRoomsAndWatched() {
        saveLoggedInAndLinked();
        // The id returned here is later compared with the nursery camera's roomid, while the first
        // room row, read below, holds the porch camera.
        int bedroom = home.addRoom("Bedroom", 2);
        Activity main = openMain();
        int livingRoom = home.host.table("room").rows().get(0).getIntValue("roomid");

        Activity form = addCamera(main, "D11111111");
        // Saving with no name is refused with the tip_input_add_name toast and leaves the form
        // open, so the same form is then named and saved.
        click(shownFragment(form), R.id.ly_tap_right);
        assertEquals(string(R.string.tip_input_add_name), toastText());
        nameAndRoom(form, "Porch camera", 0);
        nameAndRoom(addCamera(main, "D22222222"), "Nursery camera", 1);
        // Four device rows: the two cameras just added plus two already on the host.
        assertEquals(4, home.host.table("device").rows().size());
        assertEquals(livingRoom, device("Porch camera").getIntValue("roomid"));
        // The serial typed in the cloud's add step is stored in extreadd exactly as typed.
        assertEquals("D11111111", device("Porch camera").getString("extreadd"));
        assertEquals(bedroom, device("Nursery camera").getIntValue("roomid"));
        assertEquals("D22222222", device("Nursery camera").getString("extreadd"));
        // The added camera gets the same dev_type, 0xffe, that the other tests pass to
        // openMainWithCamera.
        assertEquals(0xffe, device("Nursery camera").getIntValue("dev_type"));

        Activity devices = openDeviceList(main, "Porch camera");
        assertTrue(watch(devices, "Porch camera").contains("Serial: D11111111  Channel: 1"));
        ((AdapterView<?>) devices.findViewById(R.id.lv_dev_room_list)).performItemClick(null, 1, 0);
        // Item 1 of the room list is the bedroom; after it is picked, the device list must show
        // the nursery camera and not the porch camera.
        ListView list = (ListView) devices.findViewById(R.id.lv_dev_list);
        // This row takes a test on each item's entity and gives its index, so -1 means no item
        // matches.
        waitUntil("the bedroom's camera", () -> row(list, d -> "Nursery camera".equals(((SHDeviceInfoEntity) d).getDevicename())) >= 0);
        assertEquals(-1, row(list, d -> "Porch camera".equals(((SHDeviceInfoEntity) d).getDevicename())));
        assertTrue(watch(devices, "Nursery camera").contains("Serial: D22222222  Channel: 1"));
    }

    /**
     * From the main screen: the EZVIZ kind on the camera add screen, the camera-cloud sign-in, the
     * cloud's add step given the serial as the camera's QR code gives it; returns the naming form
     * once it shows the rooms.
     */
    private static Activity addCamera(Activity main, String serial) {
        Activity kinds = openAddCamera(main);
        GridView grid = (GridView) shownFragment(kinds).findViewById(R.id.gv);
        // Position 0 of the kinds grid is the cloud camera kind, which leads through the sign-in
        // to the cloud's add step.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The add step starts only after the tap's work completes, so the test waits for a started
        // screen before following it.
        waitUntil("the cloud's add step", () -> shadowOf(kinds).peekNextStartedActivity() != null);
        Activity step = next(kinds);
        // The serial goes into the add step's edit field, and button1 confirms it.
        type(step, android.R.id.edit, serial);
        click(step, android.R.id.button1);
        waitUntil("the naming form", () -> shadowOf(step).peekNextStartedActivity() != null);
        Activity form = next(step);
        GridView rooms = (GridView) shownFragment(form).findViewById(R.id.gv_room_type);
        // The host holds two rooms in the test that adds cameras, so the form is ready once its
        // room grid counts two.
        waitUntil("the rooms", () -> rooms.getAdapter().getCount() == 2);
        return form;
    }

    private static void nameAndRoom(Activity form, String name, int room) {
        // Types the name, picks the room by grid position, saves, and waits for the form to close
        // so that host rows can be read right after.
        View naming = shownFragment(form);
        type(naming, R.id.etv_dev_name, name);
        ((GridView) naming.findViewById(R.id.gv_room_type)).performItemClick(null, room, 0);
        click(naming, R.id.ly_tap_right);
        waitUntil("the form to close", form::isFinishing);
    }

    /** Taps the camera in the device list; returns the texts of the live view it opens. */
    private static List<String> watch(Activity devices, String name) {
        tapDevice(devices, name);
        waitUntil("the live view", () -> shadowOf(devices).peekNextStartedActivity() != null);
        // Following the started screen creates it, so its window can then be read for texts.
        Activity live = next(devices);
        assertEquals(EZRealPlayActivity.class, live.getClass());
        return texts(live.getWindow().getDecorView());
    }

    @Test
    public void anOfflineCameraIsNotOpened() {
        EZOpenSDK.registerCamera(SERIAL, "Garden", EZDeviceInfo.STATUS_OFFLINE);
        Activity devices = openDeviceList(openMainWithCamera("Garden camera", 0xffe, SERIAL, "{}"), "Garden camera");
        tapDevice(devices, "Garden camera");
        // The first tap meets the sign-in prompt seen in the first test. The second is refused
        // with realplay_fail_device_not_exist and starts no screen.
        tapDevice(devices, "Garden camera");
        waitUntil("the answer", () -> string(R.string.realplay_fail_device_not_exist).equals(toastText()));
        assertNull(shadowOf(devices).peekNextStartedActivity());
    }

    private static List<String> texts(View view) {
        // Walks the tree depth first and collects each TextView's text in layout order; views that
        // are neither TextView nor ViewGroup add nothing.
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
