// Stand-in for the camera cloud SDK's screen helpers (com.videogo.ui.util.ActivityUtils). The
// cloud's sign-in page is not rebuilt: signing in again issues a fresh local access token in the
// stand-in account and sends the sign-in broadcast the SDK sends.
package com.videogo.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.videogo.openapi.EZOpenSDK;

import java.util.UUID;

public class ActivityUtils {

    public static final String OAUTH_SUCCESS_ACTION = "com.videogo.action.OAUTH_SUCCESS_ACTION";

    public static void goToLoginAgain(Activity activity) {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        if (sdk == null) {
            return;
        }
        sdk.setAccessToken("local-" + UUID.randomUUID().toString().replace("-", ""));
        activity.sendBroadcast(new Intent(OAUTH_SUCCESS_ACTION));
    }
}
