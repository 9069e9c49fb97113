package com.ixtetro.icontrol.util;

import android.content.Context;

import com.ixtetro.database.DataBaseManager;

/**
 * Starts the IR code library: opens the local store of downloaded remotes.
 */
public class IxtetroService {

    public static void init(Context context, String license) {
        DataBaseManager.init(context);
    }
}
