package com.syrora.smallhost.tool.wsdk;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Turns the camera's YUV420 (I420) frames into a picture for its view. The last frame is kept
 * and the view redrawn.
 */
public class Renderer {

    private final View target;
    private Bitmap frame;
    private int[] pixels;

    public Renderer(View target) {
        this.target = target;
    }

    /** Shows one YUV420 planar frame (Y, then U and V at half size) of width x height. */
    public void render(byte[] yuv, int width, int height) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
            return;
        }
        synchronized (this) {
            if (pixels == null || pixels.length != width * height) {
                pixels = new int[width * height];
            }
            int uStart = width * height;
            int vStart = uStart + (width / 2) * (height / 2);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = (yuv[y * width + x] & 0xff) - 16;
                    int chroma = (y / 2) * (width / 2) + x / 2;
                    int d = (yuv[uStart + chroma] & 0xff) - 128;
                    int e = (yuv[vStart + chroma] & 0xff) - 128;
                    int r = clamp((298 * c + 409 * e + 128) >> 8);
                    int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                    int b = clamp((298 * c + 516 * d + 128) >> 8);
                    pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        target.postInvalidate();
    }

    /** The last frame shown, or null before the first. */
    public synchronized Bitmap getFrame() {
        return frame;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
