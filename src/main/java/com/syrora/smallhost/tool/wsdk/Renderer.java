package com.syrora.smallhost.tool.wsdk;

import android.graphics.Bitmap;
import android.view.View;

import java.nio.ByteBuffer;

import vstc2.nativecaller.NativeCaller;

/**
 * Turns the camera's YUV420 (I420) frames into a picture for its view, through the camera
 * library's converter as the snapshot does, or takes a picture already decoded (a JPEG frame).
 * The last frame is kept and the view redrawn.
 */
public class Renderer {

    private final View target;
    private Bitmap frame;

    public Renderer(View target) {
        this.target = target;
    }

    /** Shows one YUV420 planar frame (Y, then U and V at half size) of width x height. */
    public void render(byte[] yuv, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        byte[] rgb = new byte[width * height * 2];
        if (NativeCaller.YUV4202RGB565(yuv, rgb, width, height) != 0) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        picture.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
        synchronized (this) {
            frame = picture;
        }
        target.postInvalidate();
    }

    /** Shows a decoded picture. */
    public void render(Bitmap picture) {
        synchronized (this) {
            frame = picture;
        }
        target.postInvalidate();
    }

    /** The last frame shown, or null before the first. */
    public synchronized Bitmap getFrame() {
        return frame;
    }
}
