package com.syrora.smallhost.view.wheel;

/**
 * Called when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
