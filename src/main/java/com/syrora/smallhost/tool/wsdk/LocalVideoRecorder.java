package com.syrora.smallhost.tool.wsdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syrora.smallhost.activity.dev.control.IPCameraActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the camera frames it is given to a file under Video/ on external storage, one record
 * per frame: codec, length, speed, key-frame flag, then the bytes. The file is opened at the
 * first frame and closed by stop().
 */
public class LocalVideoRecorder implements IPCameraActivity.VideoRecorder {

    private static final String TAG = "LocalVideoRecorder";

    private final String did;
    private DataOutputStream out;

    public LocalVideoRecorder(Context context, String did) {
        this.did = did;
    }

    @Override
    public synchronized void recordFrame(int codec, byte[] data, int length, int speed, int IsKeyFrame) {
        if (data == null) {
            return;
        }
        int len = length > 0 && length <= data.length ? length : data.length;
        try {
            if (out == null) {
                File dir = new File(Environment.getExternalStorageDirectory(), "Video");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                out = new DataOutputStream(new FileOutputStream(
                        new File(dir, System.currentTimeMillis() + "_" + did + ".frames")));
            }
            out.writeInt(codec);
            out.writeInt(len);
            out.writeInt(speed);
            out.writeInt(IsKeyFrame);
            out.write(data, 0, len);
        } catch (IOException e) {
            Log.w(TAG, "recording failed", e);
            stop();
        }
    }

    /** Closes the file; the next frame starts a new one. */
    public synchronized void stop() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
            out = null;
        }
    }
}
