/*
 * Shows a centered delete-confirmation popup over a dimmed activity window and reports
 * confirmation to the caller. showDeleteCommonTip inflates the layout and wires both buttons. It
 * stores the PopupWindow in the popup field so the button handlers can reach it, then dims the
 * window to half alpha. The dismiss listener restores full alpha. Confirming does not dismiss; the
 * listener receives the popup and decides.
 */
package com.syrora.smallhost.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.utils.StringValidator;

public class DeleteCommonTipPopup {
    /**
     * Holds the popup from the most recent show call. The handlers read this field when clicked,
     * not when created, so showing again on the same instance makes earlier handlers act on the
     * newer popup.
     */
    public PopupWindow popup = null;

    public DeleteCommonTipPopup() {
    }

    /**
     * Changes the alpha of the whole activity window: 0.5f dims everything behind the popup, and
     * 1.0f restores it.
     */
    private static void setWindowAlpha(Activity activity, float f) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = f;
        activity.getWindow().setAttributes(attributes);
    }

    public void showDeleteCommonTip(final Activity activity, String str, View view, final PopupClickListener clickListener) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_s_delete_common_tip, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_delete_tip);
        Button button = (Button) inflate.findViewById(R.id.btn_delete_cancel);
        Button button2 = (Button) inflate.findViewById(R.id.btn_delete_sure);
        // A null or empty message keeps the tip text defined in the layout.
        if (!StringValidator.isEmptyOrNull(str)) {
            textView.setText(str);
        }
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes null as the payload. The popup stays open until the listener dismisses
                // it.
                if (clickListener != null && DeleteCommonTipPopup.this.popup != null) {
                    clickListener.onClick(DeleteCommonTipPopup.this.popup, (Object) null);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DeleteCommonTipPopup.this.popup != null && DeleteCommonTipPopup.this.popup.isShowing()) {
                    DeleteCommonTipPopup.this.popup.dismiss();
                }
            }
        });
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The true flag makes the popup
        // focusable so it receives touch and key input.
        PopupWindow popupWindow = new PopupWindow(inflate, -1, -2, true);
        this.popup = popupWindow;
        popupWindow.setOutsideTouchable(true);
        setWindowAlpha(activity, 0.5f);
        // 17 is Gravity.CENTER with zero offsets, placed in the window that holds the anchor view.
        this.popup.showAtLocation(view, 17, 0, 0);
        // Registered after showing, but it still runs on every later dismissal, whether by cancel,
        // outside touch or back, and undoes the dimming.
        this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                DeleteCommonTipPopup.setWindowAlpha(activity, 1.0f);
            }
        });
    }
}
