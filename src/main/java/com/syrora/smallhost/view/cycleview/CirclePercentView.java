/*
 * Draws a light grey full ring, then a coloured arc over it whose sweep is proportional to the
 * percentage, then the number with a percent sign in the centre. setPercent stores the value and
 * invalidates, so the next onDraw picks it up; the single Paint is reused for every shape, so its
 * style, colour and text size are set again before each use.
 */
package com.syrora.smallhost.view.cycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top to the set percentage, with the number in the middle.
 */
public class CirclePercentView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Percentage from 0 to 100; values outside are clamped. */
    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // The stroke is centred on the circle, so the radius is reduced by the whole stroke width
        // to keep it inside the shorter side: a 200x100 px view at density 2 has stroke 16 and r =
        // 50 - 16 = 34.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.rgb(0x2e, 0x97, 0x99));
        // -90 degrees starts the arc at the top, and the positive sweep runs clockwise; 25 percent
        // gives 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r / 2);
        // The baseline is lowered by r/6 so that text of size r/2 sits roughly in the vertical
        // middle.
        canvas.drawText(percent + "%", cx, cy + r / 6, paint);
    }
}
