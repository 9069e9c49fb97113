package com.syrora.smallhost.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.syrora.smallhost.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems items of its adapter with the current item in the
 * middle, between two lines. Dragging up or down by one item height moves the current item by
 * one; a cyclic wheel wraps around at both ends. Every change of the current item is reported to
 * the changing listeners, and the start and end of a drag to the scrolling listeners.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /** Item views taken off the wheel, handed back to the adapter for reuse. */
    private final List<View> recycled = new ArrayList<View>();
    private final Paint linePaint = new Paint();
    private float lastY;
    private float dragged;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        recycled.clear();
        removeAllViews();
        buildItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item. A cyclic wheel takes any index modulo the item count; a
     * plain one ignores an index outside the items. Listeners hear of a real change only.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        buildItems();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Puts the visible items, centred on the current one, into the layout. */
    private void buildItems() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != EMPTY) {
                recycled.add(getChildAt(i));
            }
        }
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = cyclic ? ((i % count) + count) % count : i;
            View view = null;
            if (index >= 0 && index < count) {
                view = adapter.getItem(index, recycled.isEmpty() ? null : recycled.remove(0), this);
            }
            if (view == null) {
                view = new View(getContext());
                view.setTag(EMPTY);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private static final Object EMPTY = new Object();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = Math.max(1f, (float) getHeight() / visibleItems);
                if (!scrolling && Math.abs(dragged) >= itemHeight / 2) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                // Dragging down brings the earlier items into the middle.
                while (Math.abs(dragged) >= itemHeight) {
                    int step = dragged > 0 ? -1 : 1;
                    dragged += step * itemHeight;
                    setCurrentItem(currentItem + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float itemHeight = (float) getHeight() / Math.max(1, visibleItems);
        float top = itemHeight * (visibleItems / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
