// Stand-in for the camera cloud SDK's entry point (com.videogo.openapi.EZOpenSDK). No network:
// a plain local stand-in of the cloud account that keeps the cameras it is given (through
// registerCamera, as its add step adds them) and the access token issued at sign-in, and answers
// from that.
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EZOpenSDK {

    private static final String TAG = "EZOpenSDK";

    /** Error code of a call that needs a signed-in account. */
    public static final int ERROR_NOT_SIGNED_IN = 400001;
    /** Error code of a bad paging argument. */
    public static final int ERROR_BAD_ARGUMENT = 400002;

    private static boolean showLog;
    private static EZOpenSDK instance;

    // The account kept by the stand-in: cameras by upper-case serial, in the order added.
    private static final Map<String, EZDeviceInfo> devices = new LinkedHashMap<String, EZDeviceInfo>();
    private static String accessToken = "";

    private EZOpenSDK() {
    }

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    public static void enableP2P(boolean enable) {
        log("P2P " + (enable ? "on" : "off"));
    }

    /** Makes the instance; later calls keep the account state and the first instance. */
    public static synchronized boolean initLib(Application application, String appKey, String apiUrl) {
        if (application == null || appKey == null || appKey.length() == 0) {
            return false;
        }
        if (instance == null) {
            instance = new EZOpenSDK();
            log("initialised");
        }
        return true;
    }

    /** Null until initLib has run. */
    public static synchronized EZOpenSDK getInstance() {
        return instance;
    }

    public EZAccessToken getEZAccessToken() {
        synchronized (EZOpenSDK.class) {
            return new EZAccessToken(accessToken);
        }
    }

    /** Keeps the token issued at sign-in; an empty or null token signs out. */
    public void setAccessToken(String token) {
        synchronized (EZOpenSDK.class) {
            accessToken = token == null ? "" : token;
        }
        log(accessToken.length() == 0 ? "signed out" : "signed in");
    }

    /**
     * One page of the account's cameras, pageIndex counting from 0. A page past the end is empty.
     */
    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        synchronized (EZOpenSDK.class) {
            if (accessToken.length() == 0) {
                throw new BaseException("not signed in", ERROR_NOT_SIGNED_IN);
            }
            if (pageIndex < 0 || pageSize <= 0) {
                throw new BaseException("bad page " + pageIndex + "/" + pageSize, ERROR_BAD_ARGUMENT);
            }
            List<EZDeviceInfo> all = new ArrayList<EZDeviceInfo>(devices.values());
            List<EZDeviceInfo> page = new ArrayList<EZDeviceInfo>();
            long from = (long) pageIndex * pageSize;
            for (long i = from; i < all.size() && i < from + pageSize; i++) {
                page.add(all.get((int) i));
            }
            return page;
        }
    }

    /**
     * Puts a camera into the stand-in account (the SDK's add step, and tests), or replaces the
     * one with the same serial. Status 1 is online, 2 offline.
     */
    public static EZDeviceInfo registerCamera(String deviceSerial, String deviceName, int status) {
        EZDeviceInfo info = new EZDeviceInfo(deviceSerial, deviceName, status);
        synchronized (EZOpenSDK.class) {
            devices.put(deviceSerial.toUpperCase(Locale.US), info);
        }
        log("camera " + deviceSerial + " registered");
        return info;
    }

    private static void log(String text) {
        if (showLog) {
            Log.d(TAG, text);
        }
    }
}
