// Stand-in for the camera cloud SDK's live view screen (com.videogo.ui.realplay). A plain
// screen, views built in code: the camera it is handed (name, serial, channel, device status)
// and one picture frame drawn locally; no stream is fetched.
package com.videogo.ui.realplay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

public class EZRealPlayActivity extends Activity {

    public static final String EXTRA_CAMERA_INFO = "com.videogo.EXTRA_CAMERA_INFO";
    public static final String EXTRA_DEVICE_INFO = "com.videogo.EXTRA_DEVICE_INFO";

    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EZCameraInfo camera = (EZCameraInfo) getIntent().getSerializableExtra(EXTRA_CAMERA_INFO);
        EZDeviceInfo device = (EZDeviceInfo) getIntent().getSerializableExtra(EXTRA_DEVICE_INFO);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView name = new TextView(this);
        name.setTextSize(20);
        TextView serial = new TextView(this);
        TextView status = new TextView(this);
        if (camera == null) {
            name.setText("No camera");
        } else {
            name.setText(camera.getCameraName());
            serial.setText("Serial: " + camera.getDeviceSerial() + "  Channel: " + camera.getCameraNo());
        }
        if (device != null) {
            status.setText(device.getStatus() == EZDeviceInfo.STATUS_ONLINE ? "Online" : "Offline");
        }

        ImageView frame = new ImageView(this);
        frame.setAdjustViewBounds(true);
        // Where the SDK's screen plays the camera's live stream, this stub shows one still picture
        // that is the same each time for a given serial.
        frame.setImageBitmap(drawFrame(camera == null ? "" : camera.getDeviceSerial()));

        root.addView(name);
        root.addView(serial);
        root.addView(status);
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** A test picture: a colour gradient whose hue comes from the serial. */
    private static Bitmap drawFrame(String serial) {
        int seed = serial.hashCode();
        int r0 = (seed >> 16) & 0xff;
        int g0 = (seed >> 8) & 0xff;
        int b0 = seed & 0xff;
        int[] pixels = new int[FRAME_WIDTH * FRAME_HEIGHT];
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                int r = (r0 + x * 255 / FRAME_WIDTH) & 0xff;
                int g = (g0 + y * 255 / FRAME_HEIGHT) & 0xff;
                pixels[y * FRAME_WIDTH + x] = 0xff000000 | (r << 16) | (g << 8) | b0;
            }
        }
        return Bitmap.createBitmap(pixels, FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
    }
}
