/*
 * Application subclass that runs once per process to set up shared services and gives static
 * access to itself and its Context. onCreate stores the instance first, because getContext,
 * getInstance and the preference helpers in XHCAppConfig read it. It then derives the device
 * account id, loads alarm sounds, obtains the notification service, starts crash reporting, the
 * Ixtetro service, the database and push, and registers three broadcast receivers. Activities are
 * kept in a static list so that exit can finish them together, and the notification helpers build
 * and cancel device and alarm messages under two adjustable ids. Small utilities cover MD5 hex
 * strings, MAC lookup and whole-file reading.
 */
package com.syrora.smallhost.config;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.broadcast.DeviceUpdateReceiver;
import com.syrora.smallhost.tool.ActionCallback;
import com.syrora.smallhost.tool.SoundPlayer;
import com.syrora.smallhost.utils.CacheHelper;
import com.syrora.smallhost.utils.DatabaseManager;
import com.syrora.smallhost.utils.MacAddressReader;
import com.syrora.smallhost.utils.StringValidator;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixtetro.icontrol.util.IxtetroService;
import com.ixtetro.utils.LogUtil;
import com.videogo.EzvizBroadcastReceiver;
import com.videogo.openapi.EZOpenSDK;
import com.xiaomi.market.sdk.DownloadCompleteReceiver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class XHCApplication extends Application {
    public final static String APP_PACKAGENAME = "com.syrora.dorsavan";

    public static final String FROM_ROLE = "phone";

    /**
     * Filled by addActivity and iterated by exit; nothing in this class removes entries.
     */
    public static final List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Set at the start of onCreate and null before that, so getInstance and getContext return null
     * if they are called earlier.
     */
    protected static XHCApplication INSTANCE;

    /**
     * Replaced in onCreate by the id from getMac with its colons removed.
     */
    public static String FROM_ACCOUNT = "dorsavan_android";

    /**
     * Cached lazily by getDensity; 0 means the density has not been read yet.
     */
    private static float density;
    /**
     * Filled lazily by getContext; getAppName reads this field directly, so it needs getContext to
     * have run at least once before.
     */
    private static Context mContext;

    public NotificationCompat.Builder mBuilder;
    private DeviceUpdateReceiver deviceUpdateReceiver;

    private DownloadCompleteReceiver downloadCompleteReceiver;

    public static boolean is_dorsavan_control = false; // 小盒子控制器在前面

    public static final String AppKey = "YOUR_EZVIZ_APP_KEY";
    public static final String TianJiaLicense = "YOUR_IXTETRO_LICENSE";
    public static String bg;

    private EzvizBroadcastReceiver ezvizBroadcastReceiver;

    /**
     * Separate ids let device and alarm notifications occupy their own slots, so cancelling one
     * kind leaves the other visible; the setters below can change either id.
     */
    public int messageDevNotificationId = 0x3000;
    public int messageAlarmNotificationId = 0x4000;

    public static CacheHelper mCache;

    public static String[] getArrayResources(int id) {
        String[] arry = getContext().getResources().getStringArray(id);
        return arry;
    }

    public static Context getContext() {
        if (mContext == null) {
            mContext = XHCApplication.getInstance();
        }
        return mContext;
    }

    public static String getStringResources(int id) {
        String string = getContext().getResources().getString(id);
        return string;
    }


    public NotificationManager messageNotificatioManager = null;
    // 保存IIR的IP和Mac
    public HashMap<String, String> iirIpUpdata = new HashMap<String, String>();

    public static void initSoundPoolManager() {
        // Initializes the player, loads the five raw sounds as a single list, installs an empty
        // completion callback and then enables playback; onCreate calls this once.
        SoundPlayer.init();
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.raw.bufang);
        list.add(R.raw.chefang);
        list.add(R.raw.zaijia);
        list.add(R.raw.jiuqing);
        list.add(R.raw.waichu);
        SoundPlayer.getInstance().load(list);
        try {
            // An exception while installing the callback is printed and ignored, so playback is
            // still enabled below.
            SoundPlayer.getInstance().setActionCallback(new ActionCallback() {

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoundPlayer.getInstance().setEnabled(true);
    }

    /**
     * 返回全局Application实例
     *
     * @return
     */
    public static XHCApplication getInstance() {
        return INSTANCE;
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    public static float getDensity() {
        // The display density is read on the first call and cached after that.
        if (density == 0) {
            density = getContext().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * 获取该设备的MAC地址，如果获取失败，取固定前缀加当前毫秒值
     *
     * @return
     */
    public static String getMac() {
        String macValue = "mini_smarthome";
        MacAddressReader mar = new MacAddressReader();
        String readMac = mar.getMacAddress();
        // When no MAC can be read, the fixed prefix plus the current millisecond count is returned
        // instead, so in that case every call yields a different id.
        if (StringValidator.isEmptyOrNull(readMac)) {
            macValue = macValue + System.currentTimeMillis();
        } else {
            macValue = readMac;
        }

        return macValue;
    }

    public static String getMacAddress() {

        // Strips colons and line breaks and then lowercases; for example 0A:1B:2C:3D:4E:5F
        // followed by a newline becomes 0a1b2c3d4e5f, and an unreadable file gives an empty
        // string.
        String macAddress = loadFileAsString("/system/media/ethernet_mac")
                .replaceAll(":", "").replace("\n", "").replace("\r", "");

        return macAddress.toLowerCase();
    }

    public static String Md5(String plainText) {
        StringBuffer buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding
            // for non-ASCII input.
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255, and values below
                // 16 get a leading zero; byte 10 becomes 0a and byte -1 becomes ff, giving 32 hex
                // characters for the 16 digest bytes.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buf.toString();// 32位的加密
    }

    // 获取app名字
    public static String getAppName() {
        try {
            Context context = XHCApplication.mContext;
            // labelRes is the string resource id of the application label declared in the
            // manifest.
            int stringid = context.getPackageManager().getPackageInfo(XHCApplication.mContext.getPackageName(),
                    0).applicationInfo.labelRes;
            String appName = context.getResources().getString(stringid);
            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static EZOpenSDK getOpenSDK() {
        return EZOpenSDK.getInstance();
    }

    /**
     * 文件读取
     */
    public static String loadFileAsString(String filePath) {
        // Reads in chunks of 1024 characters until end of stream; on any exception the error is
        // printed and whatever was read so far is returned, possibly an empty string.
        StringBuffer fileData = new StringBuffer(12);
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(filePath));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileData.toString();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void clearAllNotify() {
        // messageNotificatioManager is assigned in onCreate, so the three clear methods depend on
        // it having run.
        messageNotificatioManager.cancelAll();
    }

    public void clearNotify(int notificationId) {
        messageNotificatioManager.cancel(notificationId);
    }

    public void clearTypeNotify(int type) {
        // Type 1 cancels the device-message notification, type 2 the alarm notification, and any
        // other value does nothing.
        if (type == 1) {
            messageNotificatioManager.cancel(getDevMessageNotificationId());
        } else if (type == 2) {
            messageNotificatioManager.cancel(getAlarmMessageNotificationId());
        } else {
            return;
        }
    }

    public void exit() {
        // Skips null entries and finishes each of the others; the list itself is left as it is.
        for (Activity active : activityList) {
            if (active == null)
                continue;
            active.finish();
        }
    }

    public int getAlarmMessageNotificationId() {
        return messageAlarmNotificationId;
    }

    public PendingIntent getDefalutIntent(int flags) {
        // Wraps an empty Intent with request code 1, so the notification's content intent names no
        // target activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                new Intent(), flags);
        return pendingIntent;
    }

    public int getDevMessageNotificationId() {
        return messageDevNotificationId;
    }

    public String getIirIp(String Mac, String defaultValue) {
        // Returns the IP stored for this MAC, or defaultValue when the key is absent or maps to
        // null.
        if (iirIpUpdata.get(Mac) != null) {
            return iirIpUpdata.get(Mac);
        }
        return defaultValue;
    }

    public NotificationManager getMessageNotificatioManager() {
        return messageNotificatioManager;
    }

    public NotificationCompat.Builder getMessageNotification() {
        // A new builder is created on each call and also kept in mBuilder, so that field always
        // holds the most recently built notification.
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(getDefalutIntent(16))
                .setWhen(System.currentTimeMillis()) // 发送时间
                .setAutoCancel(true)
                // 打开程序后图标消失
                .setOngoing(false)// 允许设置的通知不是进行中的
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher);
        return mBuilder;
    }

    // 萤石云
    public void initSDK() {
        // The global switches are set before initLib, which receives this application and AppKey
        // with an empty second argument.
        EZOpenSDK.showSDKLog(false);
        // 设置是否支持P2P取流,详见API
        EZOpenSDK.enableP2P(true);
        // APP_KEY请替换成自己申请的
        EZOpenSDK.initLib(this, AppKey, "");

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that getContext and every static helper built on it work
        // during the rest of startup.
        INSTANCE = this;
        mCache = CacheHelper.getInstance(this);

        //获取手机设备号 mac 地址
        FROM_ACCOUNT = getMac().replace(":", "");
        /**
         * 先判断当前语言环境是否为中文
         */
        XHCAppConfig.getLanguage().equals("zh");
        initSoundPoolManager();

        // Obtained once here; clearAllNotify, clearNotify and clearTypeNotify all use it.
        if (messageNotificatioManager == null) {
            messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // An exception from IxtetroService.init is swallowed so that the rest of startup still
        // runs.
        try {
            IxtetroService.init(getApplicationContext(), TianJiaLicense);
            LogUtil.setDebug(true);
        } catch (Exception e) {

        }
        DatabaseManager.init(getApplicationContext());
        // The three receivers are registered on the application itself and are not unregistered
        // anywhere in this class.
        register();

        // 初始化推送相关，注册设备
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);
    }

    public void setAlarmMessageNotificationId(int notificationId) {
        messageAlarmNotificationId = notificationId;
    }

    public void setDevMessageNotificationId(int notificationId) {
        messageDevNotificationId = notificationId;
    }

    private void register() {
        deviceUpdateReceiver = new DeviceUpdateReceiver();
        IntentFilter filter = new IntentFilter();

        // System connectivity changes and the custom connect, disconnect and update actions all go
        // to DeviceUpdateReceiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("xhc.dorsavan.connect.server");
        filter.addAction("xhc.dorsavan.connect.remote.server");
        filter.addAction("xhc.dorsavan.disconnect.remote.server");
        filter.addAction("xhc.dorsavan.disconnect.server");
        filter.addAction("xhc.smarthome.updata");
        registerReceiver(deviceUpdateReceiver, filter);

        // 萤石云
        ezvizBroadcastReceiver = new EzvizBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION");
        intentFilter.addAction("com.videogo.action.OAUTH_SUCCESS_ACTION");
        // Connectivity changes are also delivered to the EZVIZ receiver, so both receivers see
        // each network change.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(ezvizBroadcastReceiver, intentFilter);

        // 监听app更新下载完成
        downloadCompleteReceiver = new DownloadCompleteReceiver();
        IntentFilter completeintentFilter = new IntentFilter();
        // DownloadCompleteReceiver hears every download-complete broadcast from DownloadManager.
        completeintentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, completeintentFilter);

    }
}
