/*
 * Small display helpers: screen width and height from the activity's default display, the status
 * bar height read through reflection, and dp-to-pixel conversion using the display density.
 */
package com.syrora.smallhost.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import java.lang.reflect.Field;

public class ScreenUtil {

    private static TypedValue typedValue = new TypedValue();

    public static int getScreenWidth(Activity context) {
        return context.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Activity context) {
        return context.getWindowManager().getDefaultDisplay().getHeight();
    }

    // reads the internal status_bar_height dimension by reflection; -1 on failure
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int statusBarHeight = -1;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The static field holds a resource id, which getDimensionPixelSize turns into a pixel
            // size for the current display.
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int dp2px(Context c, int dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // plus 0.5 gives 8.
        return (int) (dp * scale + 0.5f);
    }
}
