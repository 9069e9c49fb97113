/*
 * Holds the look of one menu button; SwipeMenuListView reads these values each time it builds a
 * row's button TextViews. Without any setter a button has a white title of size 18, no background
 * and no text.
 */
package com.syrora.smallhost.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a title on a background, of a fixed width.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    /**
     * Used directly as the button's layout width in a horizontal LinearLayout, so while it is 0
     * the button takes no width at all.
     */
    private int width;
    private String title;
    /**
     * Handed to TextView.setTextSize, which treats the value as sp.
     */
    private int titleSize = 18;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
