/*
 * Shows custom-layout toasts through one shared static Toast, so a new message always replaces the
 * one on screen. Each show method inflates the toast_view layout from the application context and
 * cancels the current toast and any pending dismissal. It then builds a fresh Toast near the
 * bottom of the screen and schedules dismissRunnable on the shared handler to cancel it after a
 * delay. cancelToast and dismissRunnable are the two ways the shared toast is cleared.
 */
package com.syrora.smallhost.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;

public class ToastUtil {

    private static Toast toast;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first loads
     * this class.
     */
    private static Handler handler = new Handler();
    private static Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    };

    public static void cancelToast(){
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }


    public static void showResToast(Context c, int id) {
        LayoutInflater inflater = (LayoutInflater) XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_view, null);
        TextView tv_toast_content = (TextView) layout.findViewById(R.id.tv_toast_content);
        tv_toast_content.setText(id);
        cancelToast();
        // Removing the old callback keeps an earlier show from cancelling this toast before its
        // own 2000 ms run out.
        handler.removeCallbacks(dismissRunnable);

        // cancelToast has just set toast to null, so this branch always runs and builds a new
        // Toast.
        if (toast == null) {
            toast = new Toast(XHCApplication.getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 150);
            toast.setView(layout);
        }

        handler.postDelayed(dismissRunnable, 2000);
        toast.show();

    }

    public static void showTextToast(Context c, CharSequence text) {
        LayoutInflater inflater = (LayoutInflater) XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_view, null);
        TextView tv_toast_content = (TextView) layout.findViewById(R.id.tv_toast_content);
        tv_toast_content.setText(text == null ? "" : text);
        cancelToast();
        handler.removeCallbacks(dismissRunnable);


        if (toast == null) {
            toast = new Toast(XHCApplication.getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 150);
            toast.setView(layout);
        }

        handler.postDelayed(dismissRunnable, 2000);
        toast.show();

    }

    public static void showTextToastDuration(Context c, CharSequence text, int duration) {
        LayoutInflater inflater = (LayoutInflater) XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_view, null);
        TextView tv_toast_content = (TextView) layout.findViewById(R.id.tv_toast_content);
        tv_toast_content.setText(text);
        cancelToast();
        handler.removeCallbacks(dismissRunnable);
        if (toast == null) {
            toast = new Toast(XHCApplication.getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 150);
            toast.setView(layout);
        }

        // The Toast's own duration stays LENGTH_SHORT; the duration argument only sets how many
        // milliseconds pass before dismissRunnable cancels it.
        handler.postDelayed(dismissRunnable, duration);
        toast.show();

    }
}
