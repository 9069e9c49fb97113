package com.syrora.smallhost.dialog;

import android.widget.PopupWindow;

/**
 * Callback of the app's popups and dialogs: the window that was acted on (null where there is
 * none, as for a progress timeout) and what the popup hands over (a choice, a text, an entity).
 */
public interface PopupClickListener {
	void onClick(PopupWindow popupWindow, Object object);
}
