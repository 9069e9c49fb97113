/*
 * Answers three questions about the app's runtime state: whether its process is in the foreground
 * or visible, according to the system's running-process list; whether an activity class appears in
 * the application's shared activityList; and which activity class is on top of the most recent
 * task. The methods are independent static queries and hold no state of their own.
 */
package com.syrora.smallhost.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.syrora.smallhost.config.XHCApplication;

import java.util.List;

public class AppStateUtil {
    /**
     * 判断当前应用程序是否处于前台
     *
     * @param context
     * @return true 处于前台或可见
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        // Only the process whose name equals the package name counts. Processes under other names
        // are skipped, and if none matches, the result is false.
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.processName.equals(context.getPackageName())) {
                return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }

    public static boolean isActivityRunning(String activityClassName) {

        List<Activity> activityList = XHCApplication.activityList;
        Log.d("getCurrentRunningActivity()", "MyApplication:activityList=" + activityList.toString());
        if (activityList == null || activityList.size() == 0) {
            return false;
        }
        ActivityManager am = (ActivityManager) activityList.get(0).getSystemService(Context.ACTIVITY_SERVICE);

        boolean isActivityFound = false;

        // Scans from the end of the shared list, comparing fully qualified class names. A match
        // anywhere in the list returns true.
        for (int i = activityList.size() - 1; i >= 0; i--) {

            if (activityClassName.equals(activityList.get(i).getClass().getName())) {
                isActivityFound = true;
                break;
            }
        }
        return isActivityFound;
    }


    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for a single task, the most recent one, and reads the class name of its top
        // activity.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        String name = runningTasks.get(0).topActivity.getClassName();
        return name;
    }

}
