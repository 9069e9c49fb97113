/*
 * Holds process-wide login and remote-connection state in static fields, checks phone number, IPv4
 * and e-mail formats, and wraps SharedPreferences reads, writes and deletes. Every preference
 * helper opens the named file through XHCApplication.getContext(), so these helpers rely on the
 * application instance that XHCApplication.onCreate stores. Logout ties the pieces together: it
 * opens the login screen, clears the auto-login flag and the stored user name, then finishes the
 * tracked activities through XHCApplication.exit.
 */
package com.syrora.smallhost.config;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_LoginActivity;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 这里做一些静态配置、登录工具、验证、SharedPreferences读写
 */
public class XHCAppConfig {

    public static boolean is_remote_control = false;
    private static boolean is_remote_online = false;
    private static String smallAccount;
    public static String SH_Host_Name;    //小盒子名
    public static String SH_Cur_Mac;      //已连接的小盒子mac地址
    private static boolean is_connect_remote = false; //是否连接到远程服务器（小盒子登录了）

    private static List<EZDeviceInfo> cameraList = null; //摄像头列表

    private static String userName;

    // 小盒子远程登录用户名
    private static String remoteCotrolName;

    private static String userPassWord;

    public static boolean logging = false;  //是否在登录中

    // 获取登陆用户账号Id
    public static String getSmallAccount() {
        return smallAccount;
    }

    // 设置登陆用户账号Id
    public static void setSmallAccount(String smallAccount) {
        XHCAppConfig.smallAccount = smallAccount;
    }

    // 注销
    public static void Logout(BaseActivity fromActivity, Bundle b) {
        // Extras from b, when it is not null, are copied onto the login intent before it is
        // started.
        Intent intent = new Intent(fromActivity,
                S_LoginActivity.class);
        if (b != null)
            intent.putExtras(b);
        fromActivity.startActivity(intent);

        // Writes false to isAutoLogin in the systemSet file and an empty string to
        // curXmpp_UserName, so later reads of these keys see logged-out values.
        fromActivity.putInSharedPreferences("systemSet", "isAutoLogin", false);
        fromActivity.putInSharedPreferences(
                "com.syrora.dorsavan_userinfo",
                "curXmpp_UserName",
                "");
        // Finishes every non-null activity that was registered through XHCApplication.addActivity;
        // the process itself is not ended here.
        XHCApplication.getInstance().exit();
    }

    public static boolean isIs_remote_online() {
        return is_remote_online;
    }

    public static void setIs_remote_online(boolean is_remote_online) {
        XHCAppConfig.is_remote_online = is_remote_online;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        XHCAppConfig.userName = userName;
    }

    public static String getUserPassWord() {
        return userPassWord;
    }

    public static void setUserPassWord(String userPassWord) {
        XHCAppConfig.userPassWord = userPassWord;
    }

    public static boolean isIs_connect_remote() {
        return is_connect_remote;
    }

    public static void setIs_connect_remote(boolean is_connect_remote) {
        XHCAppConfig.is_connect_remote = is_connect_remote;
    }

    /**
     * 验证号码
     *
     * @param phone 号码
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean checkPhone(String phone) {
        // The whole string must match, giving exactly 11 digits: for example 13812345678 passes,
        // while 12812345678 fails because 128 is not among the listed prefixes.
        String telRegex = "^(13[0-9]|147|15[0-9]|153|15[6-9]|170|17[78]|18[0-3]|18[5-9])\\d{8}$";
        // 匹配的内容是：号段前缀，后加8个数字
        return Pattern.compile(telRegex).matcher(phone).matches();
    }

    public static boolean isIP(String addr) {

        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }

        /**
         * 判断IP格式和范围
         */
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(addr);

        // find() looks for the pattern anywhere in the string, so the split below also requires
        // exactly four dot-separated parts; for example 1.2.3.4.5 finds a match but splits into
        // five parts and returns false.
        boolean ipAddress = mat.find();

        if (ipAddress == true) {
            String[] ips = addr.split("\\.");
            if (ips.length == 4) {
                try {
                    for (String ip : ips) {
                        if (Integer.parseInt(ip) < 0 || Integer.parseInt(ip) > 255) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // A part that parseInt rejects throws here, which turns into false.
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
        // Reached only when find() failed, so this returns false.
        return ipAddress;

    }

    /**
     * 验证邮箱
     *
     * @param strEmail 邮箱
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isEmail(String strEmail) {
        // The whole string must match: word runs joined by -, + or ., then @, then a domain that
        // contains at least one dot-led suffix; a domain without any dot fails.
        String emailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(emailPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Reads through getAll(), so the value comes back as whatever type it was stored with, or null
     * when the key is absent.
     */
    public static Object getFromSharedPreferences(String spName, String key) {
        SharedPreferences preferences;
        preferences = XHCApplication.getContext().getSharedPreferences(spName,
                Activity.MODE_PRIVATE);
        Map<String, ?> map = preferences.getAll();
        return map.get(key);
    }

    /**
     * Only Boolean, Float, Integer, Long and String values are written; any other type, including
     * null, leaves the key unchanged, yet commit still runs.
     */
    public static void putInSharedPreferences(String spName, String key,
                                              Object value) {
        SharedPreferences preferences;
        preferences = XHCApplication.getContext().getSharedPreferences(spName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, ((Boolean) value).booleanValue());

        if (value instanceof Float)
            editor.putFloat(key, ((Float) value).floatValue());

        if (value instanceof Integer)
            editor.putInt(key, ((Integer) value).intValue());

        if (value instanceof Long)
            editor.putLong(key, ((Long) value).longValue());

        if (value instanceof String)
            editor.putString(key, (String) value);
        // commit writes synchronously, so the caller waits until the file is saved.
        editor.commit();
    }

    public static void deleteFromSharedPreferences(String spName, String key) {
        SharedPreferences preferences;
        preferences = XHCApplication.getContext().getSharedPreferences(spName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static String getLanguage() {
        // Returns the language code of the current locale, for example zh for Chinese.
        return XHCApplication.getContext().getResources().getConfiguration().locale.getLanguage();

    }

    /**
     * Unlike the other helpers this is an instance method; a key counts as present only when
     * getFromSharedPreferences finds a non-null value for it.
     */
    public boolean hasValueInSharedPreferences(String spName, String key) {
        return getFromSharedPreferences(spName, key) != null;
    }

    public static boolean hasExternalStoragePermission(String permission) {
        // checkCallingOrSelfPermission reports granted if either the calling process or this app
        // holds the permission, and it accepts any permission string.
        int perm = XHCApplication.getContext().checkCallingOrSelfPermission(
                permission);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static List<EZDeviceInfo> getCameraList() {
        return cameraList;
    }

    public static void setCameraList(List<EZDeviceInfo> cameraList) {
        XHCAppConfig.cameraList = cameraList;
    }

    public static String getRemoteCotrolName() {
        return remoteCotrolName;
    }

    public static void setRemoteCotrolName(String remoteCotrolName) {
        XHCAppConfig.remoteCotrolName = remoteCotrolName;
    }

    public boolean checkPermission(String permission, String packageName) {
        PackageManager pm = XHCApplication.getContext().getPackageManager();
        // Asks PackageManager about the named package, then prints the result to standard output
        // before returning it.
        boolean permissionGranted = pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            System.out.println(packageName + "has permission : " + permission);
            return true;
        } else {
            System.out
                    .println(packageName + "not has permission : " + permission);
            return false;
        }
    }
}
