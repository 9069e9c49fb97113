package com.syrora.smallhost.view.swipemenulistview;

/**
 * Fills the swipe menu of a row; called each time a row is shown.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
