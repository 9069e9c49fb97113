/*
 * Fans events from the camera library out to whichever screen callbacks are set at the moment.
 * Each callback type sits in its own static volatile field, replaced by its setter and cleared
 * together in onDestroy; every static on* method reads its field once into a local and forwards
 * only when it is not null, so an event with no listener is dropped silently. Only onMessageNotify
 * goes to more than one callback.
 */
package com.syrora.smallhost.tool.wsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bridge between the P2P camera library (NativeCaller) and the screens. The library calls the
 * static on* methods; each hands the event to the callback a screen has set. The camera screens
 * start the service while they talk to a camera and stop it when they close, which drops the
 * callbacks.
 */
public class BridgeService extends Service {

    /** Connection and device notices. */
    public interface DeviceCallback {
        /**
         * Gets every session notice from onMessageNotify with the library's type and param
         * unchanged.
         */
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] imgBuf, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
                                String user3, String pwd3);

        void CameraStatus(String did, int status);
    }

    /** Live stream, stream notices and camera picture parameters. */
    public interface MediaCallback {
        /** type 1: YUV420 frame of width x height; otherwise a JPEG of len bytes. */
        void callBackVideoData(byte[] videoBuffer, int type, int len, int width, int height);

        /**
         * Sees the same notices as BSMsgNotifyData and callBackPPPPMsgNotifyData, so a screen
         * setting several callbacks gets each notice more than once.
         */
        void callBackMessageNotify(String did, int msgType, int param);

        void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast,
                                       int mode, int framerate, int flip, int freq);

        /**
         * size is passed on as the library gave it and is not checked against the buffer's length.
         */
        void callBackAudioData(byte[] buffer, int size);
    }

    /** Cameras found by a LAN search. */
    public interface SearchCallback {
        void callBackSearchResultData(int devState, String did, String name, String ip, String mask, int port);
    }

    /** Replies to get_status.cgi. */
    public interface StatusCallback {
        /**
         * cbSize is the reply's char count, which onGetStatus takes from the string.
         */
        void CallBackGetStatus(String did, String resultPbuf, int cbSize);
    }

    /** Wi-Fi settings of a camera. */
    public interface BridgeCallback {
        void callBackPPPPMsgNotifyData(String did, int type, int status);

        void callBackSetSystemParamsResult(String did, int paramType, int result);

        /**
         * Carries the settings one argument per value, in the order WifiBean keeps them.
         */
        void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
                                int encryp, int keyformat, int defkey, String key1, String key2, String key3,
                                String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits,
                                String wpa_psk);

        /** One call per network found, then one with total 1 to end the list. */
        void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
                                    int mode, int channel, int total);
    }

    /**
     * Volatile so a callback set on a screen's thread is seen by the library's thread; each field
     * holds one callback, and a later setter call replaces the earlier screen's.
     */
    private static volatile DeviceCallback deviceCallback;
    private static volatile MediaCallback mediaCallback;
    private static volatile SearchCallback searchCallback;
    private static volatile StatusCallback statusCallback;
    private static volatile BridgeCallback bridgeCallback;

    public static void setDeviceCallback(DeviceCallback callback) {
        deviceCallback = callback;
    }

    public static void setMediaCallback(MediaCallback callback) {
        mediaCallback = callback;
    }

    public static void setSearchCallback(SearchCallback callback) {
        searchCallback = callback;
    }

    public static void setStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }

    public static void setBridgeCallback(BridgeCallback callback) {
        bridgeCallback = callback;
    }

    // ---- called by the camera library ----

    /** A session notice: type 0 carries the connection state in param. */
    public static void onMessageNotify(String did, int type, int param) {
        // Read once into a local so a concurrent clear between the null check and the call cannot
        // cause a null dereference.
        DeviceCallback device = deviceCallback;
        if (device != null) {
            // Order is device, media, then bridge; a throw from one callback stops the ones after
            // it.
            device.BSMsgNotifyData(did, type, param);
        }
        MediaCallback media = mediaCallback;
        if (media != null) {
            media.callBackMessageNotify(did, type, param);
        }
        BridgeCallback bridge = bridgeCallback;
        if (bridge != null) {
            bridge.callBackPPPPMsgNotifyData(did, type, param);
        }
    }

    /**
     * Video frames carry no camera id, so they reach the media callback without naming their
     * camera.
     */
    public static void onVideoData(byte[] videoBuffer, int type, int len, int width, int height) {
        MediaCallback media = mediaCallback;
        if (media != null) {
            media.callBackVideoData(videoBuffer, type, len, width, height);
        }
    }

    /** The camera's sound: PCM, 8 kHz, mono, 16 bit. */
    public static void onAudioData(byte[] buffer, int size) {
        MediaCallback media = mediaCallback;
        if (media != null) {
            media.callBackAudioData(buffer, size);
        }
    }

    public static void onCameraParams(String did, int resolution, int brightness, int contrast, int mode,
                                      int framerate, int flip, int freq) {
        MediaCallback media = mediaCallback;
        if (media != null) {
            media.callBackCameraParamNotify(did, resolution, brightness, contrast, mode, framerate, flip, freq);
        }
    }

    /**
     * result must not be null, since its length is taken for cbSize.
     */
    public static void onGetStatus(String did, String result) {
        StatusCallback status = statusCallback;
        if (status != null) {
            status.CallBackGetStatus(did, result, result.length());
        }
    }

    public static void onWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
                                    int encryp, int keyformat, int defkey, String key1, String key2, String key3,
                                    String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits,
                                    String wpa_psk) {
        BridgeCallback bridge = bridgeCallback;
        if (bridge != null) {
            bridge.callBackWifiParams(did, enable, ssid, channel, mode, authtype, encryp, keyformat, defkey,
                    key1, key2, key3, key4, key1_bits, key2_bits, key3_bits, key4_bits, wpa_psk);
        }
    }

    public static void onWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
                                        int mode, int channel, int total) {
        BridgeCallback bridge = bridgeCallback;
        if (bridge != null) {
            // Forwards each call as is, including the final one whose total is 1, so the callback
            // itself tells the end marker from a network.
            bridge.callBackWifiScanResult(did, ssid, mac, security, dbm0, dbm1, mode, channel, total);
        }
    }

    public static void onSetSystemParamsResult(String did, int paramType, int result) {
        BridgeCallback bridge = bridgeCallback;
        if (bridge != null) {
            bridge.callBackSetSystemParamsResult(did, paramType, result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null so the service can be started but not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every callback, including any set by a screen still open, so callbacks must be
        // set again after the service starts anew; until then library events are dropped.
        deviceCallback = null;
        mediaCallback = null;
        searchCallback = null;
        statusCallback = null;
        bridgeCallback = null;
    }
}
