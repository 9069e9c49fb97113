package com.ixtetro.util;

import android.content.Context;

/**
 * Turns a plug cloud reply into JSON text. The cloud here answers with plain JSON, so the text is
 * returned as it is.
 */
public class NetUtil {

    public static String decode(Context context, String text) {
        return text;
    }
}
