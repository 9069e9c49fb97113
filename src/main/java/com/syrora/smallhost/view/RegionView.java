package com.syrora.smallhost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round direction pad: a centre button inside a ring cut into left, top, right and bottom by the
 * diagonals. The region under the finger is kept in touchRegion from the first touch on, so an
 * OnTouchListener sees it at ACTION_UP; a release in the region where the touch began calls the
 * matching click of the listener.
 */
public class RegionView extends View {
    public static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3, CENTER = 4, NONE = -1;

    /** Region under the current or last touch, one of LEFT to CENTER, or NONE outside the pad. */
    public int touchRegion = NONE;

    private RegionViewClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface RegionViewClickListener {
        void clickLeft();

        void clickTop();

        void clickRight();

        void clickBottom();

        void clickCenter();
    }

    public RegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2);
    }

    public void setListener(RegionViewClickListener listener) {
        this.listener = listener;
    }

    /** The region at a point of this view: the centre is a third of the radius. */
    private int regionAt(float x, float y) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float dx = x - cx, dy = y - cy;
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d > r) {
            return NONE;
        }
        if (d < r / 3) {
            return CENTER;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? LEFT : RIGHT;
        }
        return dy < 0 ? TOP : BOTTOM;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRegion = regionAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null && regionAt(event.getX(), event.getY()) == touchRegion) {
                    switch (touchRegion) {
                        case LEFT:
                            listener.clickLeft();
                            break;
                        case TOP:
                            listener.clickTop();
                            break;
                        case RIGHT:
                            listener.clickRight();
                            break;
                        case BOTTOM:
                            listener.clickBottom();
                            break;
                        case CENTER:
                            listener.clickCenter();
                            break;
                        default:
                            break;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - 1;
        canvas.drawCircle(cx, cy, r, paint);
        canvas.drawCircle(cx, cy, r / 3, paint);
    }
}
