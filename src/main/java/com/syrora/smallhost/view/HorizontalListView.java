/*
 * Each layout pass rebuilds every item view from the adapter when the data or the list's bounds
 * have changed. It then measures the items to the list's height, sums their widths into
 * contentWidth and places them side by side, shifted left by scrollOffset. A sideways drag is
 * taken from the items, and moveBy shifts every child directly, without a new layout. No views are
 * recycled, because getView is always given a null convertView.
 */
package com.syrora.smallhost.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List that lays its adapter's items out in one row and scrolls sideways with the finger. The
 * items are built when the list is laid out, so an adapter may size them from the list's own
 * width and height. A tap on an item goes to the OnItemClickListener and a long press to the
 * OnItemLongClickListener, with the item's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer and by setAdapter; onLayout clears it once it has rebuilt the items.
     */
    private boolean dataChanged;
    /** How far the row is scrolled to the left, in pixels. */
    private int scrollOffset;
    /**
     * Sum of the measured item widths from the last layout; moveBy derives the scroll limit from
     * it.
     */
    private int contentWidth;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is treated like a change, so the items are rebuilt from
            // whatever the adapter now reports.
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled back to its first item.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Items are rebuilt when the data or the list's size changes, since adapters size them
        // from the list.
        if (dataChanged || changed) {
            dataChanged = false;
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                addItem(i);
            }
        }
        int height = bottom - top;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            measureItem(getChildAt(i), height);
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Items totalling 900 px in a 400 px list keep the offset within 0..500. When the items
        // are narrower than the list, the upper bound is negative and the outer max makes it 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentWidth - getWidth()));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void addItem(final int position) {
        final View child = adapter.getView(position, null, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Passing true adds the child during layout without requesting yet another layout pass.
        addViewInLayout(child, -1, params, true);
        // The item itself takes its clicks unless the adapter already gave it a click handler.
        if (!child.hasOnClickListeners()) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the item is built; it stays valid because any
                    // data change rebuilds every item.
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a long-click listener the result is false, so the press is not
                    // consumed.
                    OnItemLongClickListener l = getOnItemLongClickListener();
                    return l != null && l.onItemLongClick(HorizontalListView.this, v, position,
                            adapter.getItemId(position));
                }
            });
        }
    }

    private void measureItem(View child, int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A fixed width is used exactly; WRAP_CONTENT and MATCH_PARENT widths are measured
        // unbounded, so each item takes its natural width.
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    /** Takes the touch from the items once the finger has moved sideways past the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only sideways travel past the slop starts a drag; a vertical movement leaves the
                // touch with the items.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    // This keeps a parent, such as a vertical scroller, from taking the gesture
                    // back once the row is dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the item under
        // the finger.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx and scrolls the content left: lastX
                // moving from 200 to 180 scrolls by 20.
                moveBy((int) (lastX - event.getX()));
                lastX = event.getX();
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    private void moveBy(int dx) {
        // Content narrower than the view gives a max of 0, so the row never scrolls.
        int max = Math.max(0, contentWidth - getWidth());
        int next = Math.max(0, Math.min(max, scrollOffset + dx));
        if (next != scrollOffset) {
            // Children move opposite to the offset: an offset going from 0 to 20 shifts each child
            // 20 px left.
            int delta = scrollOffset - next;
            scrollOffset = next;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(delta);
            }
            invalidate();
        }
    }
}
