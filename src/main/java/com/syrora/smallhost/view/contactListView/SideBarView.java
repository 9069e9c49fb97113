/*
 * The bar's height is split into equal cells, one for each entry of LETTERS, and a touch's y
 * position picks a cell. The chosen index is drawn in black while a finger is down and reset to -1
 * on release or cancel. Every touch event is consumed and triggers a redraw.
 */
package com.syrora.smallhost.view.contactListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of the letters A to Z and "#". Touching a letter reports it as selected,
 * sliding to another letter reports the change, and lifting the finger reports the release.
 */
public class SideBarView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface LetterSelectListener {
        void onLetterSelected(String letter);

        void onLetterChanged(String letter);

        void onLetterReleased(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterSelectListener listener;
    /**
     * Index of the highlighted letter, or -1 while no finger is on the bar.
     */
    private int chosen = -1;

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Letter size in pixels. */
    public void setDefaultTextSize(int size) {
        // The size is taken as raw pixels, unlike the constructor's default, which scales 12 by
        // scaledDensity.
        paint.setTextSize(size);
        invalidate();
    }

    public void setOnLetterSelectListen(LetterSelectListener listener) {
        this.listener = listener;
    }

    private int letterAt(float y) {
        // With a 540 px height each cell is 20 px, so y 45 gives index 2, which is "C". Touches
        // above or below the bar are clamped to "A" or "#".
        int index = (int) (y / getHeight() * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = letterAt(event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                chosen = index;
                if (listener != null) {
                    listener.onLetterSelected(LETTERS[index]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A change is reported only when the finger crosses into another cell, not on
                // every move.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (listener != null) {
                    // The release reports the letter under the final position, which can differ
                    // from the last one reported.
                    listener.onLetterReleased(LETTERS[index]);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.BLACK : Color.GRAY);
            // The baseline sits half a text size below the middle of the cell, which roughly
            // centres each letter vertically in its cell.
            canvas.drawText(LETTERS[i], x, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }
}
