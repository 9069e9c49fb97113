package com.syrora.smallhost.tool.wsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The live picture of a P2P camera. Frames go in through its renderer; the view draws the last
 * one scaled to fill it. Used from layouts (Context, AttributeSet constructor).
 */
public class IGLSurfaceView extends View {

    public final Renderer renderer;
    private final Rect dest = new Rect();

    public IGLSurfaceView(Context context) {
        this(context, null);
    }

    public IGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new Renderer(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap frame = renderer.getFrame();
        if (frame != null) {
            dest.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, dest, null);
        }
    }
}
