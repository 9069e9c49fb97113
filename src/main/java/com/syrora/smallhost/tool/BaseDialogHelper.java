/*
 * Keeps at most one styled dialog at a time: showDialog dismisses any earlier one, sets the
 * layout, lets the subclass wire it, then shows it.
 */
package com.syrora.smallhost.tool;

import android.app.Dialog;
import android.content.Context;

import com.syrora.dorsavan.R;

public abstract class BaseDialogHelper {
	private Dialog dialog;

	public boolean dialogShowing() {
		if (dialog == null)
			return false;
		return dialog.isShowing();
	}

	public void stopDialog() {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}

	public abstract void initDialog(Context context, Dialog dialog);

	public void showDialog(Context context, int layoutResId) {
		stopDialog();

		dialog = new Dialog(context, R.style.DialogAlert);
		dialog.setContentView(layoutResId);
		// Subclass setup runs after the content view exists and before show.
		initDialog(context, dialog);
		dialog.show();
	}
}
