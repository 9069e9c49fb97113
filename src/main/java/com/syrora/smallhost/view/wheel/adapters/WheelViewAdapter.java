package com.syrora.smallhost.view.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a WheelView.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * The view for the item at index; cachedView, if not null, is an earlier view of this adapter
     * that may be reused.
     */
    View getItem(int index, View cachedView, ViewGroup parent);
}
