/*
 * The ring keeps one progress value, clamped to 0..100, and redraws from it. setProgressNum either
 * sets it at once or runs a ValueAnimator whose updates write it and invalidate the view. onDraw
 * turns that value into a sweep angle drawn over a grey full circle.
 */
package com.syrora.smallhost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring from 0 to 100, filled clockwise from the top.
 */
public class CircleBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator animator;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the progress (0 to 100). With animate, the ring moves from its current value to the new
     * one in half a second; otherwise it jumps.
     */
    public void setProgressNum(float num, boolean animate) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        float target = Math.max(0, Math.min(100, num));
        if (animator != null) {
            // A running animation is cancelled first so its later updates cannot overwrite the new
            // value.
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        // The animation starts from the current progress, even mid-animation, so the ring does not
        // jump back before moving.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is pulled in by a full stroke width so the stroke, which is centred on the
        // path, stays inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.rgb(0x2e, 0x97, 0x99));
        // The sweep is proportional and starts at -90 degrees, the top: progress 25 gives 90
        // degrees, a quarter ring ending at the right.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
