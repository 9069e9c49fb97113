package com.syrora.smallhost.view.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items are texts shown in an inflated item layout. The item at currentIndex
 * gets maxTextSize, the others minTextSize (sp). Every text view it makes is kept in
 * getItemViews so callers can restyle the visible items.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    private ArrayList<View> itemViews = new ArrayList<View>();

    /**
     * @param itemResource layout of one item, or 0 for a plain TextView
     * @param itemTextResource id of the TextView inside that layout, or 0 if the layout is the
     *                         TextView itself
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** The text views made so far, one per item view. */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            if (itemResourceId == 0) {
                TextView plain = new TextView(context);
                plain.setGravity(Gravity.CENTER);
                view = plain;
            } else {
                view = inflater.inflate(itemResourceId, parent, false);
            }
        }
        TextView text = itemTextResourceId == 0 ? (TextView) view
                : (TextView) view.findViewById(itemTextResourceId);
        if (!itemViews.contains(text)) {
            itemViews.add(text);
        }
        text.setText(getItemText(index));
        text.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
        return view;
    }
}
