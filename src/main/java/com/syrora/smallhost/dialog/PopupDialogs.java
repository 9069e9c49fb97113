/*
 * Static helpers that show the app's modal popups: a scene action sheet, reset and delete
 * confirmations, a Wi‑Fi password prompt and a rename prompt. Every method stores its popup in the
 * one static popup field. Each handler reads that field when clicked, so handlers always act on
 * the most recently shown popup. Confirm actions pass the popup and a payload to
 * PopupClickListener and leave dismissal to it, while cancel actions dismiss directly. The scene
 * sheet and the delete tip also dim the activity through setWindowAlpha and restore full alpha on
 * dismiss.
 */
package com.syrora.smallhost.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;

public class PopupDialogs {
    public static boolean dimmed = false;
    /**
     * Null until the first show call. Confirm handlers skip the callback while it is null.
     */
    public static PopupWindow popup = null;

    /**
     * Bottom action sheet whose payload is an Integer code: 1 for start/stop, 2 for modify, 3 for
     * delete. The cancel entry dismisses without calling the listener.
     */
    public static void showSceneManageDialog(final Activity activity, int i, View view, final PopupClickListener clickListener) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_sh_scene_manage, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_dialog_start_or_stop);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tv_dialog_modify);
        TextView textView3 = (TextView) inflate.findViewById(R.id.tv_dialog_delete);
        TextView textView4 = (TextView) inflate.findViewById(R.id.tv_dialog_cancel);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null && PopupDialogs.popup != null) {
                    clickListener.onClick(PopupDialogs.popup, 1);
                }
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null && PopupDialogs.popup != null) {
                    clickListener.onClick(PopupDialogs.popup, 2);
                }
            }
        });
        textView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null && PopupDialogs.popup != null) {
                    clickListener.onClick(PopupDialogs.popup, 3);
                }
            }
        });
        textView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PopupDialogs.popup != null && PopupDialogs.popup.isShowing()) {
                    PopupDialogs.popup.dismiss();
                }
            }
        });
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        activity.getWindowManager().getDefaultDisplay().getHeight();
        // Width is the display width in pixels, and height is WRAP_CONTENT so the sheet is only as
        // tall as its entries.
        popup = new PopupWindow(inflate, width, -2, true);
        // The animation style must be set before showAtLocation to take effect. The popup sits at
        // Gravity.BOTTOM (80).
        popup.setAnimationStyle(R.style.scene_dg_anim_style);
        popup.setFocusable(true);
        // Dims before showing. The dismiss listener below restores alpha 1.0f for any way the
        // sheet closes.
        setWindowAlpha(activity, 0.5f);
        popup.showAtLocation(view, 80, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                PopupDialogs.setWindowAlpha(activity, 1.0f);
            }
        });
    }

    /**
     * Reset confirmation sized MATCH_PARENT in both directions and centered, with no window
     * dimming. The confirm payload is null.
     */
    public static void showPanIdResetDialog(Activity activity, View view, final PopupClickListener clickListener) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_s_panid_reset_tip, (ViewGroup) null);
        Button button = (Button) inflate.findViewById(R.id.btn_sure);
        Button button2 = (Button) inflate.findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null && PopupDialogs.popup != null) {
                    clickListener.onClick(PopupDialogs.popup, (Object) null);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PopupDialogs.popup != null && PopupDialogs.popup.isShowing()) {
                    PopupDialogs.popup.dismiss();
                }
            }
        });
        popup = new PopupWindow(inflate, -1, -1, true);
        popup.showAtLocation(view, 17, 0, 0);
    }

    /**
     * Centered delete confirmation with WRAP_CONTENT height and half-alpha dimming. A null or
     * empty message keeps the layout's own text, and the confirm payload is null.
     */
    public static void showDeleteTipDialog(final Activity activity, String str, View view, final PopupClickListener clickListener) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_s_delete_tip, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_delete_tip);
        Button button = (Button) inflate.findViewById(R.id.btn_delete_cancel);
        Button button2 = (Button) inflate.findViewById(R.id.btn_delete_sure);
        if (!StringValidator.isEmptyOrNull(str)) {
            textView.setText(str);
        }
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null && PopupDialogs.popup != null) {
                    clickListener.onClick(PopupDialogs.popup, (Object) null);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PopupDialogs.popup != null && PopupDialogs.popup.isShowing()) {
                    PopupDialogs.popup.dismiss();
                }
            }
        });
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        PopupWindow popupWindow = new PopupWindow(inflate, -1, -2, true);
        popup = popupWindow;
        popupWindow.setFocusable(true);
        setWindowAlpha(activity, 0.5f);
        popup.showAtLocation(view, 17, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                PopupDialogs.setWindowAlpha(activity, 1.0f);
            }
        });
    }

    /**
     * Full-window confirmation where title and message are set without the empty check the other
     * dialogs use. The confirm payload is null.
     */
    public static void showCustomDeleteDialog(Activity activity, String title, String message, View v, final PopupClickListener clickListener) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_s_custom_delete, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_dialog_title);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tv_dialog_content);
        Button button = (Button) inflate.findViewById(R.id.btn_sure);
        Button button2 = (Button) inflate.findViewById(R.id.btn_cancel);
        textView.setText(title);
        textView2.setText(message);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null && PopupDialogs.popup != null) {
                    clickListener.onClick(PopupDialogs.popup, (Object) null);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PopupDialogs.popup != null && PopupDialogs.popup.isShowing()) {
                    PopupDialogs.popup.dismiss();
                }
            }
        });
        popup = new PopupWindow(inflate, -1, -1, true);
        popup.showAtLocation(v, 17, 0, 0);
    }

    /**
     * str sets the title, str2 is shown after the "WiFi：" prefix, and str3 becomes the input hint.
     * Each is applied only when non-empty.
     */
    public static void showWifiPasswordDialog(final Activity activity, String str, String str2, String str3, View view, final PopupClickListener clickListener) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_input_wifi_pw, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_dialog_title);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tv_dialog_wifi_name);
        final EditText editText = (EditText) inflate.findViewById(R.id.etv_dialog_wifipw);
        Button button = (Button) inflate.findViewById(R.id.btn_sure);
        Button button2 = (Button) inflate.findViewById(R.id.btn_cancel);
        if (!StringValidator.isEmptyOrNull(str)) {
            textView.setText(str);
        }
        if (!StringValidator.isEmptyOrNull(str2)) {
            textView2.setText("WiFi：" + str2);
        }
        if (!StringValidator.isEmptyOrNull(str3)) {
            editText.setHint(str3);
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int i;
                if (clickListener != null && PopupDialogs.popup != null) {
                    String trim = editText.getText().toString().trim();
                    // Checks the trimmed input. Empty text or the literal "null" in any case shows
                    // the empty tip. Fewer than 8 characters shows the short-password tip. For
                    // example, "  abc1234  " trims to 7 characters and is rejected, while
                    // "abcd1234" is passed on.
                    if (TextUtils.isEmpty(trim) || "null".equalsIgnoreCase(trim)) {
                        i = R.string.tip_same_empty;
                    } else if (trim.length() >= 8) {
                        // Returning here skips the toast, so the toast runs only for the two error
                        // cases.
                        clickListener.onClick(PopupDialogs.popup, trim);
                        return;
                    } else {
                        i = R.string.tip_wifi_pw_short_error;
                    }
                    ToastUtil.showResToast(activity, i);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PopupDialogs.popup != null && PopupDialogs.popup.isShowing()) {
                    PopupDialogs.popup.dismiss();
                }
            }
        });
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        activity.getWindowManager().getDefaultDisplay().getHeight();
        double d = (double) width;
        Double.isNaN(d);
        // Width is the full display width in pixels and height is MATCH_PARENT. The popup is
        // centered and the window is not dimmed.
        popup = new PopupWindow(inflate, (int) (d * 1.0d), -1, true);
        popup.showAtLocation(view, 17, 0, 0);
    }

    /**
     * Same dimming helper as in the other popups: it sets the alpha of the whole activity window.
     */
    private static void setWindowAlpha(Activity activity, float f) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = f;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * str sets the title, str2 pre-fills the input with the current name, and str3 relabels the
     * save button. Each is applied only when non-empty.
     */
    public static void showModifyNameDialog(final Activity activity, String str, String str2, String str3, View view, final PopupClickListener clickListener) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_s_modify_name, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_dialog_title);
        final EditText editText = (EditText) inflate.findViewById(R.id.etv_dialog_content);
        Button button = (Button) inflate.findViewById(R.id.btn_save);
        Button button2 = (Button) inflate.findViewById(R.id.btn_cancel);
        if (!StringValidator.isEmptyOrNull(str)) {
            textView.setText(str);
        }
        if (!StringValidator.isEmptyOrNull(str2)) {
            editText.setText(str2);
        }
        if (!StringValidator.isEmptyOrNull(str3)) {
            button.setText(str3);
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null && PopupDialogs.popup != null) {
                    String trim = editText.getText().toString().trim();
                    // Same empty and "null" rule as the Wi‑Fi prompt, but with no minimum length.
                    // Any other trimmed text is passed to the listener.
                    if (TextUtils.isEmpty(trim) || "null".equalsIgnoreCase(trim)) {
                        ToastUtil.showResToast(activity, R.string.tip_same_empty);
                    } else {
                        clickListener.onClick(PopupDialogs.popup, trim);
                    }
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PopupDialogs.popup != null && PopupDialogs.popup.isShowing()) {
                    PopupDialogs.popup.dismiss();
                }
            }
        });
        // Full-window and centered, with no dimming. Only the cancel button or the listener closes
        // it.
        popup = new PopupWindow(inflate, -1, -1, true);
        popup.setFocusable(true);
        popup.showAtLocation(view, 17, 0, 0);
    }
}
