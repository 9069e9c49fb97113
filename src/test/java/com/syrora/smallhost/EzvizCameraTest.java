package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.realplay.EZRealPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** A cloud (EZVIZ) camera watched from the device list (S_DevControlActivity, EZRealPlayActivity). */
public class EzvizCameraTest extends CameraTestCase {
    private static final String SERIAL = "C12345678";

    @Before
    public void signedOutOfTheCameraCloud() {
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
        assertEquals(string(R.string.p_login), toastText());
        assertNull(shadowOf(devices).peekNextStartedActivity());

        tapDevice(devices, "Garden camera");
        waitUntil("the live view", () -> shadowOf(devices).peekNextStartedActivity() != null);
        Activity live = next(devices);
        assertEquals(EZRealPlayActivity.class, live.getClass());
        List<String> texts = texts(live.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Garden"));
        assertTrue(texts.toString(), texts.contains("Online"));
    }

    @Test
    public void anOfflineCameraIsNotOpened() {
        EZOpenSDK.registerCamera(SERIAL, "Garden", EZDeviceInfo.STATUS_OFFLINE);
        Activity devices = openDeviceList(openMainWithCamera("Garden camera", 0xffe, SERIAL, "{}"), "Garden camera");
        tapDevice(devices, "Garden camera");
        tapDevice(devices, "Garden camera");
        waitUntil("the answer", () -> string(R.string.realplay_fail_device_not_exist).equals(toastText()));
        assertNull(shadowOf(devices).peekNextStartedActivity());
    }

    private static List<String> texts(View view) {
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
