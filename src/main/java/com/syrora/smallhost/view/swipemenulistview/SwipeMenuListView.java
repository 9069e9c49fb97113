/*
 * Wraps the caller's adapter so that each row which should have a menu becomes a MenuRow, holding
 * the caller's view and a strip of buttons to its right. The touch handlers decide once per
 * gesture whether a horizontal drag slides a row, a downward drag at the top grows the header, or
 * the list scrolls normally. openRow, touchedRow and the down coordinates are shared between
 * onInterceptTouchEvent and onTouchEvent. Refreshing and loading are flags that stay set until
 * stopRefresh, stopLoadMore or resetState clears them.
 */
package com.syrora.smallhost.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * List whose rows can be swiped left to show a menu of buttons built by the SwipeMenuCreator; a
 * click on a button is reported with the row's adapter position, the menu and the button's index.
 * The list also has a pull-to-refresh header and a load-more footer. The header is always the
 * first row, so item-click positions are one above the adapter positions.
 */
public class SwipeMenuListView extends ListView {
    /**
     * NONE until a gesture is classified, SWIPE while a row is being slid, PULL while the header
     * is being pulled open.
     */
    private static final int NONE = 0, SWIPE = 1, PULL = 2;

    public interface OnMenuItemClickListener {
        /** Return true to keep the menu open after the click. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private IXListViewListener xListViewListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;

    /**
     * Placed in the header with height 0; changing its height through setHeaderHeight is what
     * shows or hides the pull header.
     */
    private final LinearLayout headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footerHint;
    /**
     * 60 dp: the header height needed to trigger a refresh and kept while refreshing, the upward
     * drag needed for load-more, and four times the footer padding.
     */
    private final int refreshHeight;
    private final int touchSlop;

    /**
     * The row left fully open; it is closed as soon as a new touch lands on any other place.
     */
    private MenuRow openRow;
    private MenuRow touchedRow;
    /**
     * The touched row's offset at touch down, so that dragging an open row continues from where it
     * rests.
     */
    private int startOffset;
    private float downX;
    private float downY;
    private int touchState = NONE;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("Pull down to refresh");
        headerTime = new TextView(context);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        LinearLayout header = new LinearLayout(context);
        header.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, and always child position 0 of the list.
        addHeaderView(header, null, false);

        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        int pad = refreshHeight / 4;
        footerHint.setPadding(pad, pad, pad, pad);
        footerHint.setText("Load more");
        footerHint.setVisibility(GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerHint, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.xListViewListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Sends every adapter through the wrapper, so rows can get menus even when the plain
        // setAdapter is used.
        setAdapterWithTypes(adapter, null);
    }

    /**
     * Sets the adapter with one type per row: rows of type 0 get no swipe menu. The list is read
     * each time a row is shown, so the caller may refill it.
     */
    public void setAdapterWithTypes(ListAdapter adapter, List<Integer> types) {
        // Forgets the open row, which belongs to the old adapter's views.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter, types));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerHint.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Shown under the header's hint, e.g. the time of the last refresh. */
    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /** Ends a refresh started by pulling the header down. */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    /** Ends a load started from the footer. */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerHint.setText("Load more");
        }
    }

    /** Puts the header and the footer back in their resting state, whatever they were doing. */
    public void resetState() {
        refreshing = false;
        loading = false;
        setHeaderHeight(0);
        footerHint.setText("Load more");
    }

    /**
     * Negative heights, as from dragging back above the start point, are clamped to 0. The hint is
     * reset only when exactly 0 is passed, not for a clamped negative.
     */
    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
        if (height == 0) {
            headerHint.setText("Pull down to refresh");
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerHint.setText("Refreshing...");
        if (xListViewListener != null) {
            xListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a second onLoadMore while one is running, and any load while loading is disabled.
        if (!pullLoadEnabled || loading) {
            return;
        }
        loading = true;
        footerHint.setText("Loading...");
        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    private void onMenuClick(MenuRow row, int index) {
        // Without a listener the click always closes the menu.
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = NONE;
                // pointToPosition counts the header, so subtracting the first visible position
                // gives the child index on screen.
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null
                        : getChildAt(position - getFirstVisiblePosition());
                touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
                if (openRow != null && openRow != touchedRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                // A touch outside any MenuRow starts from offset 0.
                startOffset = touchedRow == null ? 0 : touchedRow.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The drag counts as a swipe only when it passes the touch slop and is more
                // horizontal than vertical.
                if (touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    touchState = SWIPE;
                    // Taking the gesture here sends the rest of it to onTouchEvent and cancels it
                    // for the row's children.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Distances are measured from the down point recorded in onInterceptTouchEvent.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The gesture is classified only once; when both a swipe and a pull would fit, the
                // swipe wins.
                if (touchState == NONE) {
                    if (touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        touchState = SWIPE;
                        // Cancels the ListView's own handling so it neither scrolls nor shows a
                        // press while the row slides.
                        cancelListTouch(ev);
                    } else if (pullRefreshEnabled && !refreshing && dy > touchSlop
                            && getFirstVisiblePosition() == 0) {
                        touchState = PULL;
                        cancelListTouch(ev);
                    }
                }
                if (touchState == SWIPE) {
                    // A leftward drag gives a negative dx and a larger offset: from 0, dx = -120
                    // gives offset 120, limited by setOffset to the menu's width.
                    touchedRow.setOffset(startOffset - (int) dx);
                    return true;
                }
                if (touchState == PULL) {
                    // The header grows by half the finger's travel: at density 2, refreshHeight is
                    // 120 px, so the finger must move more than 240 px down before release
                    // triggers a refresh.
                    setHeaderHeight((int) (dy / 2));
                    headerHint.setText(dy / 2 > refreshHeight ? "Release to refresh" : "Pull down to refresh");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state is copied and reset first, so the next gesture always starts as NONE
                // whichever branch returns.
                int state = touchState;
                touchState = NONE;
                if (state == SWIPE) {
                    // The row snaps to whichever end is nearer: with a 300 px menu, offset 160
                    // opens it to 300, and offset 140 closes it to 0.
                    boolean open = touchedRow.offset > touchedRow.menuView.getWidth() / 2;
                    touchedRow.setOffset(open ? touchedRow.menuView.getWidth() : 0);
                    openRow = open ? touchedRow : null;
                    return true;
                }
                if (state == PULL) {
                    // Only a real release can start a refresh; a cancelled pull just collapses the
                    // header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && dy / 2 > refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                // An upward drag longer than refreshHeight counts as load-more only when the last
                // row is on screen; getCount includes the header and footer, so count - 1 is the
                // footer.
                if (ev.getAction() == MotionEvent.ACTION_UP && dy < -refreshHeight
                        && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Tells the list that the gesture is taken, so it neither scrolls nor clicks. */
    private void cancelListTouch(MotionEvent ev) {
        // A copy of the current event with its action changed; it is recycled right after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /** A row with a menu: the adapter's view, and the menu buttons to its right. */
    private class MenuRow extends ViewGroup {
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;
        int offset;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView);
        }

        /**
         * Keeps the content view if the adapter handed back the same one, otherwise swaps it in at
         * index 0 so the menu stays after it. The offset returns to 0 so a recycled row always
         * shows closed, and the buttons are built anew from the given menu.
         */
        void bind(View newContent, SwipeMenu newMenu, int newPosition) {
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
            menu = newMenu;
            position = newPosition;
            offset = 0;
            menuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackgroundDrawable(item.getBackground());
                // Each button's listener captures its own index, the one reported to
                // onMenuItemClick.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(MenuRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            requestLayout();
        }

        /** How far the row is slid left, between 0 (closed) and the menu's width (open). */
        void setOffset(int value) {
            // Clamped by the menu's laid-out width, so before the row's first layout any offset
            // becomes 0.
            offset = Math.max(0, Math.min(value, menuView.getWidth()));
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content gets the full row width, and its own fixed height if it has one,
            // otherwise any height it wants; the menu then gets its natural width at exactly that
            // height.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            int heightSpec = params != null && params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // Both children move left by offset, the menu touching the content's right edge: width
            // 1000 and offset 300 put the content at -300..700 and the menu from 700.
            content.layout(-offset, 0, width - offset, b - t);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Wraps each row of the caller's adapter with its swipe menu. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;
        private final List<Integer> types;

        MenuAdapter(ListAdapter adapter, List<Integer> types) {
            this.adapter = adapter;
            this.types = types;
        }

        private boolean withMenu(int position) {
            // A row has a menu only when a creator is set; only an explicit type 0 removes it, and
            // a missing list or a position past its end keeps it.
            return menuCreator != null && (types == null || position >= types.size() || types.get(position) != 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean withMenu = withMenu(position);
            // A MenuRow is never passed to the caller's adapter as convertView: a row without a
            // menu gets null instead, and a row with one gets the MenuRow's inner content to
            // reuse.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            if (!withMenu) {
                return adapter.getView(position, row != null ? null : convertView, parent);
            }
            View content = adapter.getView(position, row != null ? row.content : convertView, parent);
            // A fresh menu is created and filled for every row shown, so the creator runs on each
            // getView.
            SwipeMenu menu = new SwipeMenu();
            menuCreator.create(menu);
            if (row == null) {
                row = new MenuRow(getContext());
            }
            row.bind(content, menu, position);
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        /** Rows with a menu and rows without one are kept apart, so the list recycles each as its own kind. */
        @Override
        public int getItemViewType(int position) {
            int type = adapter.getItemViewType(position);
            // Doubles each caller type and adds 1 for rows with a menu: type 1 becomes 3 with a
            // menu and 2 without. Negative types are passed through unchanged.
            return type < 0 ? type : type * 2 + (withMenu(position) ? 1 : 0);
        }

        @Override
        public int getViewTypeCount() {
            // Matches the mapping above: caller types 0 to n-1 become 0 to 2n-1.
            return adapter.getViewTypeCount() * 2;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the caller's adapter, so its data-change notices reach
            // the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
