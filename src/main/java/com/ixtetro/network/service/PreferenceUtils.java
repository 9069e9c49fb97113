/*
 * Keeps one user token in a static field backed by a private SharedPreferences file, so reads
 * after the first come from memory.
 */
package com.ixtetro.network.service;

import android.content.Context;

public class PreferenceUtils {
    private static String userToken;
   /**
    * Package-private. It updates the cache before writing, and commit() writes synchronously on
    * the calling thread.
    */
   static void saveUserToken(Context context, String token) {
        userToken = token;
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREFERENCE_KEY_USER_TOKEN, token)
                .commit();
   }

    public static String getUserToken(Context context) {
        // A null cache triggers a disk read. If nothing was ever stored, getString returns null,
        // so every later call reads the preferences again.
        if (userToken != null) {
            return userToken;
        } else {
            userToken = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_KEY_USER_TOKEN, null);
        }
        return userToken;
    }

    private static final String PREFERENCE_KEY_USER_TOKEN = "token";

    private static final String PREFERENCE_NAME = "sdk_preference";

}
