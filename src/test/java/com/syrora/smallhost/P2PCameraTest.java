/*
 * Runs a P2P camera through the app. It is added by scanning a QR code that carries its UID and
 * then typing its password; a missing or wrong password leaves the step open for another try. An
 * already stored camera is then watched live. The live test checks picture and sound, a swipe that
 * pans the camera, a saved photo, a recording that stops growing once stopped, and push-to-talk
 * that sends microphone data only while the button is held. Every test registers the camera with
 * NativeCaller under UID and its credentials before the app looks for it.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.IPCameraActivity;
import com.syrora.smallhost.fragment.AddCameraNativeTipFragment;
import com.syrora.smallhost.tool.wsdk.IGLSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import vstc2.nativecaller.NativeCaller;

/** A P2P IP camera: added wired by its QR code, then watched (IPCameraActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P2PCameraTest extends CameraTestCase {

    /** From the main screen: the P2P camera kind, the wired page, its QR code; returns the password step. */
    private Activity scanWiredCamera() throws Exception {
        // Position 1 of the kinds grid is the P2P camera, and its wired page asks for the QR code.
        Activity kinds = openAddCamera(openMainOnHost());
        GridView grid = (GridView) shownFragment(kinds).findViewById(R.id.gv);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity link = next(kinds);
        click(fragmentView(link, AddCameraNativeTipFragment.class), R.id.get_qr);
        // The scanned text is a JSON object whose ID field is the camera's UID.
        scan(link, "{\"ID\":\"" + UID + "\"}");
        return next(link);
    }

    @Test
    public void aWiredCameraIsAddedByItsQrCodeWithItsPassword() throws Exception {
        NativeCaller.registerCamera(UID, CAMERA_USER, CAMERA_PASSWORD);
        Activity step = scanWiredCamera();
        View password = shownFragment(step);
        // The password step shows the UID read from the code.
        assertEquals("Camera UID: " + UID, text(password, R.id.uid));
        type(password, R.id.dev_pd, CAMERA_PASSWORD);
        click(password, R.id.add_link);

        waitUntil("the naming step", () -> shownFragment(step).findViewById(R.id.addiir_dev_name) != null);
        View naming = shownFragment(step);
        // The naming step replaces the password step once the camera accepts the password. Its
        // room grid loads separately, so the test waits for both before typing.
        waitUntil("the rooms", () -> ((GridView) naming.findViewById(R.id.addiir_gv_room)).getAdapter().getCount() > 0);
        type(naming, R.id.addiir_dev_name, "Porch camera");
        click(naming, R.id.ly_tap_right);

        waitUntil("the screen to close", step::isFinishing);
        assertEquals(string(R.string.add_device_success), toastText());
        // The camera is the third row of the device table, after the two rows the home already
        // holds. Its states JSON keeps the login as dev_na and dev_pd.
        JSONObject stored = home.host.table("device").rows().get(2);
        assertEquals("Porch camera", stored.getString("devicename"));
        assertEquals(0xfde, stored.getIntValue("dev_type"));
        assertEquals(UID, stored.getString("extreadd"));
        JSONObject login = JSONObject.parseObject(stored.getString("states"));
        assertEquals(CAMERA_USER, login.getString("dev_na"));
        assertEquals(CAMERA_PASSWORD, login.getString("dev_pd"));
    }

    @Test
    public void anEmptyOrWrongCameraPasswordLetsTheUserTryAgain() throws Exception {
        NativeCaller.registerCamera(UID, CAMERA_USER, CAMERA_PASSWORD);
        Activity step = scanWiredCamera();
        View password = shownFragment(step);
        View linking = password.findViewById(R.id.add_wsdk_linking_with_ll);
        click(password, R.id.add_link);
        // An empty password is refused without connecting: a toast appears, the connect button
        // stays enabled, and the linking indicator stays invisible.
        assertEquals(string(R.string.add_wsdk_input_the_pd), toastText());
        assertTrue(password.findViewById(R.id.add_link).isEnabled());
        assertEquals(View.INVISIBLE, linking.getVisibility());

        type(password, R.id.dev_pd, "wrong1");
        click(password, R.id.add_link);
        // A wrong password does try to connect. The button coming back enabled marks the end of
        // that attempt, and the table still has only its two rows.
        waitUntil("the connect button back", () -> password.findViewById(R.id.add_link).isEnabled());
        assertEquals(View.INVISIBLE, linking.getVisibility());
        assertEquals(2, home.host.table("device").rows().size());
    }

    @Test
    public void theCameraIsWatchedTurnedPhotographedRecordedAndTalkedTo() throws Exception {
        NativeCaller.Camera camera = NativeCaller.registerCamera(UID, CAMERA_USER, CAMERA_PASSWORD);
        // Photos and videos are written to external storage, so storage is marked mounted. The
        // audio listener adds up every byte the app plays, which is how the camera's sound is
        // detected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicLong heard = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));
        Activity main = openMainWithCamera("Porch camera", 0xfde, UID,
                "{\"dev_na\":\"" + CAMERA_USER + "\",\"dev_pd\":\"" + CAMERA_PASSWORD + "\"}");
        Activity devices = openDeviceList(main, "Porch camera");
        tapDevice(devices, "Porch camera");
        Activity live = next(devices);
        assertEquals(IPCameraActivity.class, live.getClass());

        // Live view: the camera's picture, and its sound.
        IGLSurfaceView picture = (IGLSurfaceView) live.findViewById(R.id.mysurfaceview);
        // A frame on the renderer shows the live stream is being decoded.
        waitUntil("the live picture", () -> picture.renderer.getFrame() != null);
        assertEquals("Porch camera", text(live, R.id.tv_title));
        waitUntil("the camera's sound", () -> heard.get() > 0);

        // A swipe to the left turns the camera left for a second.
        swipe(picture, 250, 100, 180, 100, 110, 100, 40, 100);
        waitUntil("the camera turning left", () -> camera.getPan() < 0);
        waitUntil("the camera stopping", () -> !camera.isTurning());
        int pan = camera.getPan();
        // Turning for about a second should land the pan between -15 and -30. The range leaves
        // room for timing.
        assertTrue("turned for about a second: " + pan, pan <= -15 && pan >= -30);

        // A picture of the live view.
        click(live, R.id.take_photo_linearLayout);
        waitUntil("the picture saved", () -> string(R.string.ptz_takepic_ok).equals(toastText()));
        // Exactly one photo is expected in ipcamerademo/takepic, and its decoded size must equal
        // the camera's frame size. Native graphics mode lets BitmapFactory read the file's real
        // dimensions.
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "ipcamerademo/takepic").listFiles();
        assertEquals(1, pictures.length);
        byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(NativeCaller.FRAME_WIDTH, saved.getWidth());
        assertEquals(NativeCaller.FRAME_HEIGHT, saved.getHeight());

        // A recording: started, a few frames, stopped.
        click(live, R.id.take_video_linearLayout);
        assertEquals(string(R.string.ptz_takevideo_begin), toastText());
        File videos = new File(Environment.getExternalStorageDirectory(), "Video");
        // Three frames at 1.5 bytes per pixel: for a 640 by 480 frame that would be 3 × 640 × 480
        // × 3 / 2 = 1,382,400 bytes. A file larger than this means at least that much video was
        // written.
        long threeFrames = 3L * NativeCaller.FRAME_WIDTH * NativeCaller.FRAME_HEIGHT * 3 / 2;
        waitUntil("frames recorded", () -> videos.listFiles() != null && videos.listFiles().length == 1
                && videos.listFiles()[0].length() > threeFrames);
        click(live, R.id.take_video_linearLayout);
        assertEquals(string(R.string.ptz_takevideo_end), toastText());
        long recorded = videos.listFiles()[0].length();
        // After stopping, half a second of idle time must leave the file's length unchanged.
        idle(java.time.Duration.ofMillis(500));
        assertEquals("nothing recorded after stopping", recorded, videos.listFiles()[0].length());

        // Talk: the phone's microphone reaches the camera while the button is held.
        View talk = live.findViewById(R.id.ip_camera_talk);
        long now = SystemClock.uptimeMillis();
        // Holding the button is a down event with no up yet. The camera's talk byte count must
        // grow while it is held.
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5, now, now);
        waitUntil("the camera hearing the phone", () -> camera.getTalkBytes() > 0);
        touch(talk, MotionEvent.ACTION_UP, 5, 5, now, now + 100);
        // A chunk on its way as the button came up may still arrive: the talk ends with 0.5 s of quiet.
        long talked = waitForQuiet("the talk to end", camera::getTalkBytes, 500);
        long heardBefore = heard.get();
        // Waiting for more sound from the camera lets time pass while the stream is still live.
        // Any talk still running would add bytes before the final check.
        waitUntil("the camera's sound again", () -> heard.get() > heardBefore);
        assertEquals("no talk after release", talked, camera.getTalkBytes());
    }
}
