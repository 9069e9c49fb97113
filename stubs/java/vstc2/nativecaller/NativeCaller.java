// Stand-in for the P2P camera SDK's native API (vstc2.nativecaller.NativeCaller). No network and
// no native library: it keeps the cameras it is given (registerCamera: id, user, password) and the
// Wi-Fi networks they can see (registerNetwork), plays those cameras locally and reports to the
// app through the static methods of com.syrora.smallhost.tool.wsdk.BridgeService. Live video is
// a YUV420 test picture drawn here, which follows the pan/tilt commands, with a test tone as the
// camera's sound. Server init strings are not used.
package vstc2.nativecaller;

import android.util.Log;

import com.syrora.smallhost.tool.wsdk.BridgeService;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class NativeCaller {

    private static final String TAG = "NativeCaller";

    /** Connection states, sent as message type 0. */
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_ONLINE = 2;
    public static final int STATUS_CONNECT_FAILED = 3;
    public static final int STATUS_WRONG_USER_OR_PASSWORD = 5;
    public static final int MSG_TYPE_CONNECTION = 0;

    /** Parameter groups of PPPPGetSystemParams. */
    public static final int PARAM_CAMERA = 2;
    public static final int PARAM_WIFI = 4;
    public static final int PARAM_WIFI_SCAN = 20;

    /** Video: YUV420 frames of 320x240 (resolution code 5), 5 per second. */
    public static final int FRAME_WIDTH = 320;
    public static final int FRAME_HEIGHT = 240;
    public static final int RESOLUTION_CODE = 5;
    public static final int FRAME_RATE = 5;
    public static final int FRAME_TYPE_YUV = 1;
    /** Sound: PCM samples per second. */
    public static final int AUDIO_RATE = 8000;

    /** Pan/tilt: degrees per second while a move runs, and the limits. */
    private static final int PTZ_SPEED = 20;
    private static final int PAN_LIMIT = 180;
    private static final int TILT_LIMIT = 90;

    /** A camera kept by the stand-in. */
    public static class Camera {
        private final String uid;
        private final String user;
        private final String password;
        private final int brightness = 128;
        private final int contrast = 128;
        private final int flip = 0;
        // Wi-Fi settings as last set.
        private int wifiEnable;
        private String wifiSsid = "";
        private int wifiChannel;
        private int wifiMode;
        private int wifiAuthtype;
        private int wifiEncryp;
        private int wifiKeyformat;
        private int wifiDefkey;
        private String[] wifiKeys = {"", "", "", ""};
        private int[] wifiKeyBits = new int[4];
        private String wifiWpaPsk = "";
        // Pan/tilt: position at the last change, move direction and when it began.
        private double pan;
        private double tilt;
        private int panDir;
        private int tiltDir;
        private long panSince;
        private long tiltSince;
        private long talkBytes;

        Camera(String uid, String user, String password) {
            this.uid = uid;
            this.user = user;
            this.password = password;
        }

        public String getUid() {
            return uid;
        }

        public synchronized String getWifiSsid() {
            return wifiSsid;
        }

        public synchronized int getPan() {
            return (int) currentPan(System.currentTimeMillis());
        }

        public synchronized int getTilt() {
            return (int) currentTilt(System.currentTimeMillis());
        }

        /** Whether the camera is turning (a pan or tilt move not yet stopped). */
        public synchronized boolean isTurning() {
            return panDir != 0 || tiltDir != 0;
        }

        public synchronized long getTalkBytes() {
            return talkBytes;
        }

        private double currentPan(long now) {
            return clamp(pan + panDir * PTZ_SPEED * (now - panSince) / 1000.0, PAN_LIMIT);
        }

        private double currentTilt(long now) {
            return clamp(tilt + tiltDir * PTZ_SPEED * (now - tiltSince) / 1000.0, TILT_LIMIT);
        }

        private synchronized void movePan(int dir) {
            long now = System.currentTimeMillis();
            pan = currentPan(now);
            panSince = now;
            panDir = dir;
        }

        private synchronized void moveTilt(int dir) {
            long now = System.currentTimeMillis();
            tilt = currentTilt(now);
            tiltSince = now;
            tiltDir = dir;
        }

        private static double clamp(double v, int limit) {
            return Math.max(-limit, Math.min(limit, v));
        }
    }

    /** A Wi-Fi network the cameras can see. */
    private static class Network {
        final String ssid;
        final String mac;
        final int security;
        final int channel;
        final int dbm;

        Network(String ssid, String mac, int security, int channel, int dbm) {
            this.ssid = ssid;
            this.mac = mac;
            this.security = security;
            this.channel = channel;
            this.dbm = dbm;
        }
    }

    private static final Map<String, Camera> cameras = new HashMap<String, Camera>();
    private static final List<Network> networks = new ArrayList<Network>();
    /** Sessions: upper-case camera id to the id the app used. */
    private static final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private static final Map<String, ScheduledFuture<?>> streams = new HashMap<String, ScheduledFuture<?>>();
    private static final Map<String, DataOutputStream> recordings = new HashMap<String, DataOutputStream>();
    private static ScheduledExecutorService streamer;
    private static long frameNo;

    // ---- the stand-in's own set-up, for tests and the stand-in home ----

    /** Adds a camera (or replaces the one with the same id) that sessions can reach. */
    public static synchronized Camera registerCamera(String uid, String user, String password) {
        Camera camera = new Camera(uid, user, password);
        cameras.put(key(uid), camera);
        return camera;
    }

    public static synchronized Camera getCamera(String uid) {
        return uid == null ? null : cameras.get(key(uid));
    }

    /** Adds a Wi-Fi network that a camera's scan reports. */
    public static synchronized void registerNetwork(String ssid, String mac, int security, int channel, int dbm) {
        networks.add(new Network(ssid, mac, security, channel, dbm));
    }

    // ---- the camera API ----

    /** Prepares the P2P layer for a server init string; the stand-in needs no server. */
    public static int PPPPInitialOther(String initString) {
        return 0;
    }

    public static int Init() {
        return 0;
    }

    /** Ends every session, stream and recording. */
    public static void Free() {
        List<String> ids;
        synchronized (NativeCaller.class) {
            ids = new ArrayList<String>(sessions.keySet());
        }
        for (String id : ids) {
            StopPPPP(id);
        }
    }

    /**
     * Opens a session to a camera. Notices (type 0) go out on the calling thread: connecting,
     * then online, failed (unknown camera) or wrong user or password.
     */
    public static int StartPPPPExt(String did, String user, String pwd, int option, String server,
                                   String initString, int flag) {
        if (did == null || did.length() == 0) {
            return -1;
        }
        BridgeService.onMessageNotify(did, MSG_TYPE_CONNECTION, STATUS_CONNECTING);
        int status;
        synchronized (NativeCaller.class) {
            Camera camera = cameras.get(key(did));
            if (camera == null) {
                status = STATUS_CONNECT_FAILED;
            } else if (!camera.user.equals(user) || !camera.password.equals(pwd)) {
                status = STATUS_WRONG_USER_OR_PASSWORD;
            } else {
                sessions.put(key(did), did);
                status = STATUS_ONLINE;
            }
        }
        Log.d(TAG, did + " connection state " + status);
        BridgeService.onMessageNotify(did, MSG_TYPE_CONNECTION, status);
        return status == STATUS_ONLINE ? 0 : -1;
    }

    /** Closes a session with its stream and recording. No notice is sent. */
    public static int StopPPPP(String did) {
        if (did == null) {
            return -1;
        }
        synchronized (NativeCaller.class) {
            String k = key(did);
            stopStream(k);
            closeRecording(k);
            return sessions.remove(k) != null ? 0 : -1;
        }
    }

    /** Starts the live video of an open session. */
    public static int StartPPPPLivestream(String did, int streamType, int substream) {
        synchronized (NativeCaller.class) {
            final String k = key(did);
            if (!sessions.containsKey(k)) {
                return -1;
            }
            if (streams.containsKey(k)) {
                return 0;
            }
            if (streamer == null) {
                streamer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "camera-stream");
                        t.setDaemon(true);
                        return t;
                    }
                });
            }
            streams.put(k, streamer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // A failing app callback must not end the stream (the executor would drop it).
                    try {
                        sendFrame(k);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "frame callback failed", e);
                    }
                }
            }, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS));
            return 0;
        }
    }

    /** Reports one group of camera settings through BridgeService. */
    public static int PPPPGetSystemParams(String did, int paramType) {
        Camera camera = sessionCamera(did);
        if (camera == null) {
            return -1;
        }
        if (paramType == PARAM_CAMERA) {
            BridgeService.onCameraParams(did, RESOLUTION_CODE, camera.brightness, camera.contrast, 0,
                    FRAME_RATE, camera.flip, 0);
        } else if (paramType == PARAM_WIFI) {
            synchronized (camera) {
                BridgeService.onWifiParams(did, camera.wifiEnable, camera.wifiSsid, camera.wifiChannel,
                        camera.wifiMode, camera.wifiAuthtype, camera.wifiEncryp, camera.wifiKeyformat,
                        camera.wifiDefkey, camera.wifiKeys[0], camera.wifiKeys[1], camera.wifiKeys[2],
                        camera.wifiKeys[3], camera.wifiKeyBits[0], camera.wifiKeyBits[1], camera.wifiKeyBits[2],
                        camera.wifiKeyBits[3], camera.wifiWpaPsk);
            }
        } else if (paramType == PARAM_WIFI_SCAN) {
            List<Network> seen;
            synchronized (NativeCaller.class) {
                seen = new ArrayList<Network>(networks);
            }
            // Each network with total 0, then the end of the list with total 1.
            for (Network n : seen) {
                BridgeService.onWifiScanResult(did, n.ssid, n.mac, n.security, n.dbm, 0, 0, n.channel, 0);
            }
            BridgeService.onWifiScanResult(did, "", "", 0, 0, 0, 0, 0, 1);
        } else {
            return -1;
        }
        return 0;
    }

    /** Stores the camera's Wi-Fi settings and reports the result (0 = done). */
    public static int PPPPWifiSetting(String did, int enable, String ssid, int channel, int mode, int authtype,
                                      int encryp, int keyformat, int defkey, String key1, String key2,
                                      String key3, String key4, int key1_bits, int key2_bits, int key3_bits,
                                      int key4_bits, String wpa_psk) {
        Camera camera = sessionCamera(did);
        if (camera == null) {
            return -1;
        }
        synchronized (camera) {
            camera.wifiEnable = enable;
            camera.wifiSsid = ssid == null ? "" : ssid;
            camera.wifiChannel = channel;
            camera.wifiMode = mode;
            camera.wifiAuthtype = authtype;
            camera.wifiEncryp = encryp;
            camera.wifiKeyformat = keyformat;
            camera.wifiDefkey = defkey;
            camera.wifiKeys = new String[]{key1, key2, key3, key4};
            camera.wifiKeyBits = new int[]{key1_bits, key2_bits, key3_bits, key4_bits};
            camera.wifiWpaPsk = wpa_psk == null ? "" : wpa_psk;
        }
        BridgeService.onSetSystemParamsResult(did, PARAM_WIFI, 0);
        return 0;
    }

    /** Pan/tilt: 6 left, 4 right, 2 up, 0 down; the next odd code stops that move. */
    public static int PPPPPTZControl(String did, int command) {
        Camera camera = sessionCamera(did);
        if (camera == null) {
            return -1;
        }
        switch (command) {
            case 0:
                camera.moveTilt(1);
                break;
            case 2:
                camera.moveTilt(-1);
                break;
            case 1:
            case 3:
                camera.moveTilt(0);
                break;
            case 4:
                camera.movePan(1);
                break;
            case 6:
                camera.movePan(-1);
                break;
            case 5:
            case 7:
                camera.movePan(0);
                break;
            default:
                return -1;
        }
        return 0;
    }

    /** Talk audio for the camera's speaker: the stand-in counts the bytes. */
    public static int PPPPTalkAudioData(String did, byte[] data, int len) {
        Camera camera = sessionCamera(did);
        if (camera == null || len <= 0) {
            return -1;
        }
        synchronized (camera) {
            camera.talkBytes += len;
        }
        return 0;
    }

    /**
     * Records the live video of a session to a file (start 1) or ends it (start 0). The file is
     * the stand-in's own frame dump: per frame width, height, length, then the YUV420 bytes.
     */
    public static int RecordLocal(String did, String path, int start) {
        synchronized (NativeCaller.class) {
            String k = key(did);
            closeRecording(k);
            if (start == 0) {
                return 0;
            }
            if (!sessions.containsKey(k) || path == null || path.length() == 0) {
                return -1;
            }
            try {
                File file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                recordings.put(k, new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))));
                return 0;
            } catch (IOException e) {
                Log.w(TAG, "cannot record to " + path, e);
                return -1;
            }
        }
    }

    /**
     * Sends a CGI command to the camera. get_status.cgi checks loginuse/loginpas and answers
     * through the status callback.
     */
    public static int TransferMessage(String did, String cgi, int userType) {
        Camera camera = sessionCamera(did);
        if (camera == null || cgi == null || !cgi.startsWith("get_status.cgi")) {
            return -1;
        }
        Map<String, String> args = new HashMap<String, String>();
        int q = cgi.indexOf('?');
        if (q >= 0) {
            for (String pair : cgi.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String reply;
        if (camera.user.equals(args.get("loginuse")) && camera.password.equals(args.get("loginpas"))) {
            reply = "var result=0;\r\nvar deviceid=\"" + camera.uid + "\";\r\nvar wifi_ssid=\""
                    + camera.getWifiSsid() + "\";\r\nvar pan=" + camera.getPan() + ";\r\nvar tilt="
                    + camera.getTilt() + ";\r\n";
        } else {
            reply = "var result=\"Auth Failed\";\r\n";
        }
        BridgeService.onGetStatus(did, reply);
        return 0;
    }

    /** YUV420 planar (I420) to RGB565, two bytes per pixel, low byte first. */
    public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        if (yuv == null || rgb == null || yuv.length < width * height * 3 / 2 || rgb.length < width * height * 2) {
            return -1;
        }
        int uStart = width * height;
        int vStart = uStart + (width / 2) * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int chroma = (y / 2) * (width / 2) + x / 2;
                int d = (yuv[uStart + chroma] & 0xff) - 128;
                int e = (yuv[vStart + chroma] & 0xff) - 128;
                int r = clamp8((298 * c + 409 * e + 128) >> 8);
                int g = clamp8((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp8((298 * c + 516 * d + 128) >> 8);
                int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int i = (y * width + x) * 2;
                rgb[i] = (byte) px;
                rgb[i + 1] = (byte) (px >> 8);
            }
        }
        return 0;
    }

    // ---- inside the stand-in ----

    private static String key(String did) {
        return did == null ? "" : did.toUpperCase(Locale.US);
    }

    private static synchronized Camera sessionCamera(String did) {
        String k = key(did);
        return sessions.containsKey(k) ? cameras.get(k) : null;
    }

    private static void stopStream(String k) {
        ScheduledFuture<?> stream = streams.remove(k);
        if (stream != null) {
            stream.cancel(false);
        }
    }

    private static void closeRecording(String k) {
        DataOutputStream out = recordings.remove(k);
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }

    /** Draws one frame for a streaming session, records it if asked and hands it to the app. */
    private static void sendFrame(String k) {
        String did;
        Camera camera;
        long n;
        synchronized (NativeCaller.class) {
            did = sessions.get(k);
            camera = cameras.get(k);
            if (did == null || camera == null || !streams.containsKey(k)) {
                return;
            }
            n = frameNo++;
        }
        byte[] frame = drawFrame(camera.getPan(), camera.getTilt(), n);
        synchronized (NativeCaller.class) {
            DataOutputStream out = recordings.get(k);
            if (out != null) {
                try {
                    out.writeInt(FRAME_WIDTH);
                    out.writeInt(FRAME_HEIGHT);
                    out.writeInt(frame.length);
                    out.write(frame);
                } catch (IOException e) {
                    Log.w(TAG, "recording failed", e);
                    closeRecording(k);
                }
            }
        }
        BridgeService.onVideoData(frame, FRAME_TYPE_YUV, frame.length, FRAME_WIDTH, FRAME_HEIGHT);
        byte[] sound = drawSound(n);
        BridgeService.onAudioData(sound, sound.length);
    }

    /**
     * The sound the camera hears while one frame lasts: PCM, 8 kHz, mono, 16 bit, little-endian;
     * a 440 Hz tone.
     */
    private static byte[] drawSound(long n) {
        int samples = AUDIO_RATE / FRAME_RATE;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            long t = n * samples + i;
            int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * t / AUDIO_RATE));
            pcm[i * 2] = (byte) v;
            pcm[i * 2 + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    /**
     * A test picture of the scene in front of the camera: a coloured checkerboard that moves
     * with pan and tilt, and a bar at the bottom that moves every frame.
     */
    private static byte[] drawFrame(int pan, int tilt, long n) {
        int w = FRAME_WIDTH;
        int h = FRAME_HEIGHT;
        byte[] yuv = new byte[w * h * 3 / 2];
        int offX = pan * 4;
        int offY = tilt * 4;
        int bar = (int) (n * 8 % w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cell = (Math.floorDiv(x + offX, 40) + Math.floorDiv(y + offY, 40)) & 1;
                int luma = cell == 0 ? 60 : 190;
                if (y >= h - 12 && x >= bar && x < bar + 24) {
                    luma = 235;
                }
                yuv[y * w + x] = (byte) luma;
            }
        }
        int uStart = w * h;
        int vStart = uStart + (w / 2) * (h / 2);
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w / 2; x++) {
                int wx = x * 2 + offX;
                int wy = y * 2 + offY;
                yuv[uStart + y * (w / 2) + x] = (byte) (128 + (Math.floorMod(wx, 320) - 160) / 4);
                yuv[vStart + y * (w / 2) + x] = (byte) (128 + (Math.floorMod(wy, 240) - 120) / 4);
            }
        }
        return yuv;
    }

    private static int clamp8(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
