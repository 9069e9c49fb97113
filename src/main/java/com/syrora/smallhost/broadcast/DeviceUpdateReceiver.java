/*
 * Turns app and system broadcasts into app actions. A pushed message under "xhc.smarthome.updata"
 * becomes a notification. Connectivity changes start or stop SHSocketService, and the custom
 * connect and disconnect actions are re-broadcast under GlobalConstant action names. On a
 * remote-server connect it may log in again with the stored account: it sends command 1026 through
 * RemoteManager2 and sets the JPush alias on success. onReceive stores the Context in a field
 * before anything else, and handleNetworkChange reads that field, so it needs onReceive to run
 * first. The static counters are shared by every instance in the process.
 */
package com.syrora.smallhost.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.AppStateUtil;
import com.syrora.smallhost.utils.Logger;
import com.syrora.smallhost.utils.NetworkChecker;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceUpdateReceiver extends BroadcastReceiver {
	/**
	 * Set to 1 when handleNetworkChange finds a network and to -1 when it finds none; in this
	 * class it is only written and logged.
	 */
	private static int lastNetState = -1;
	/**
	 * Static, so it keeps its value across broadcasts; a value above zero lets the automatic login
	 * in the remote-connect branch run.
	 */
	private static int remoteConnectCount = 0;
	/**
	 * Replaced on every onReceive; handleNetworkChange and the login failure callback read it from
	 * here.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
            this.context = context;
            String action = intent.getAction();

            // This check stands apart from the else-if chain below, so this action also reaches
            // the final else, where it does nothing. Unlike the later checks it uses equals on the
            // action, so it is case-sensitive.
            if (action.equals("xhc.smarthome.updata")) {
                String data = intent.getStringExtra("data");
                Logger.log("receiver data :" + data);
                XHCApplication application = XHCApplication.getInstance();
                NotificationCompat.Builder build = application.getMessageNotification();
                try {
                    // A null or malformed payload only ends in the log line below.
                    JSONObject jsonObject = new JSONObject(data);
                    // optString gives empty text for a missing key instead of throwing, so a
                    // payload without title or message still posts a notification.
                    build.setContentTitle(jsonObject.optString("title")).setContentText(jsonObject.optString("message"));
                    // NotificationManager replaces any notification already shown under the same
                    // id.
                    application.getMessageNotificatioManager().notify(application.getDevMessageNotificationId(), build.build());
                } catch (Exception e) {
                    Logger.log("exception:" + e.toString());
                }
            }

            if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(action)) {
                // Other parts of the app hear about the change through this re-broadcast before
                // this receiver acts on it.
                Intent netStateChangeIntent = new Intent();
                netStateChangeIntent.setAction(GlobalConstant.NET_CONNECT_STATE_CHANGE);
                context.sendBroadcast(netStateChangeIntent);

                handleNetworkChange();
            } else if ("xhc.dorsavan.connect.server".equalsIgnoreCase(action)) {
                Intent netIntent = new Intent();
                netIntent.setAction(GlobalConstant.SH_NET_NATIVE_CONNECT);
                context.sendBroadcast(netIntent);
            } else if ("xhc.dorsavan.connect.remote.server".equalsIgnoreCase(action)) {
                Log.d("broad_data", action);
                // Marks the remote link as up (1); the remote-disconnect branch sets it back to 0.
                GlobalConstant.SDK_REMOTE_CONNECT_STATE = 1;
                Intent netIntent = new Intent();
                netIntent.setAction(GlobalConstant.SH_NET_REMOTE_CONNECT);
                context.sendBroadcast(netIntent);

                // Automatic remote login after the remote connection comes up
                if (XHCAppConfig.logging) {
                    // This return, like the ones inside the login block, also skips the counter
                    // update at the end of the branch.
                    return;
                }
                // Example from a fresh process: the count starts at 0. If the remote service is
                // not ready, it becomes 1 here and the login below runs. If the service is ready,
                // it stays 0, the login is skipped, and the increment after the login block makes
                // it 1, so the next connect logs in.
                if (!SHSocketService.isRemoteReady()) {
                    remoteConnectCount++;
                }
                // The isAutoLogin preference must exist, and the cast on the next line expects it
                // to be stored as a Boolean.
                if (remoteConnectCount > 0 && XHCAppConfig.getFromSharedPreferences("systemSet", "isAutoLogin") != null) {
                    boolean isAutoLogin = (Boolean) XHCAppConfig.getFromSharedPreferences("systemSet", "isAutoLogin");
                    if (!isAutoLogin) {
                        return;
                    }
                    // Both the stored name and the stored password must exist and, on the next
                    // check, be non-empty, or no login is sent.
                    if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName") == null || XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserPassword") == null) {
                        return;
                    }

                    String loginName = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName");
                    String loginPwd = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserPassword");

                    if (StringValidator.isEmptyOrNull(loginName) || StringValidator.isEmptyOrNull(loginPwd)) {
                        return;
                    }
                    SHSocketService.setUsername(loginName);
                    // The last-login record is cached under a key built from the account name.
                    // When its "mac" entry is present and non-empty, it becomes the remote target
                    // in SHSocketService and XHCAppConfig.
                    HashMap infoHashMap= (HashMap) XHCApplication.mCache.getObject("com.syrora.dorsavan_sh_last_login_info"+loginName);
                    String mac=null;
                    if(infoHashMap!=null){
                        mac=(String) infoHashMap.get("mac");
                    }
                    if(!StringValidator.isEmptyOrNull(mac)) {
                        SHSocketService.setToUsername(mac);

                        XHCAppConfig.setRemoteCotrolName(mac);
                    }

                    Log.i("happy", "-------------------------2e1");
                    // Request body for command 1026; the same number is passed to
                    // sendRequestWithProgress.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("cmd", 1026);
                    params.put("account", loginName);
                    params.put("passwd", loginPwd);
                    params.put("logintype", 0);
                    params.put("type", 3);
                    params.put("phonetype", 0);

                    //手机唯一标识token
                    PackageManager pm = context.getPackageManager();
                    try {
                        pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // The token joins the telephony device id, a fixed infix and the account
                        // name: device id 123 and account alice give "123_xhc_android_alice". If
                        // getPackageInfo throws, the request goes out without a token.
                        String deviceId = tm.getDeviceId();
                        String token = deviceId + "_xhc_android_" + loginName;
                        params.put("token", token);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Sends the login with a progress indicator. On success the JPush alias is set
                    // to the user name that XHCAppConfig reports at that moment.
                    RemoteManager2.getInstance().sendRequestWithProgress(context, 1026, params,new ResultCallback(){

                        @Override
                        public void onSuccess(Object data) {
                            JPushInterface.setAlias(context, 1, XHCAppConfig.getUserName());
							Log.i("happy", "---------------------------n1 = " + XHCAppConfig.getUserName());
                        }

                        @Override
                        public void onFailure(String errorNo, Object strMsg) {
							Log.i("happy", "---------------------------n2");
                            // Error number "58" is the only failure answered with a toast; all
                            // other failures are only logged.
                            if(errorNo.equals("58")){
                                ToastUtil.showTextToast(DeviceUpdateReceiver.this.context,DeviceUpdateReceiver.this.context.getString(R.string.tip_account_logged));
                            }

                        }
                    },true,0L,"");
                }

                // Reached after a login attempt and whenever the count or preference check fails,
                // but not after any early return. The count wraps so it stays positive: 99 becomes
                // 100, which is above 99, and is reset to 1.
                remoteConnectCount++;
                if (remoteConnectCount > 99) {
                    remoteConnectCount = 1;
                }
            } else if ("xhc.dorsavan.disconnect.remote.server".equalsIgnoreCase(action)) {
                // Marks the remote link as down (0), the counterpart of the connect branch.
                GlobalConstant.SDK_REMOTE_CONNECT_STATE = 0;
                Intent netIntent = new Intent();
                netIntent.setAction(GlobalConstant.SH_NET_REMOTE_DISCONNECT);
                context.sendBroadcast(netIntent);
            } else if ("xhc.dorsavan.disconnect.server".equalsIgnoreCase(action)) {
                Intent netIntent = new Intent();
                netIntent.setAction(GlobalConstant.SH_NET_NATIVE_DISCONNECT);
                context.sendBroadcast(netIntent);

            } else {
                if ("android.intent.action.LOCALE_CHANGED".equalsIgnoreCase(action)) {
                    // A locale change rebuilds the sound pool through XHCApplication.
                    XHCApplication.initSoundPoolManager();
                }
            }
        }

    /**
     * Reads the live network state rather than the intent, so repeated broadcasts with the same
     * state repeat the same work. The service is started or stopped only while AppStateUtil
     * reports the app in the foreground, but lastNetState is updated either way.
     */
    public void handleNetworkChange() {
        boolean connected = new NetworkChecker().isNetworkAvailable();
        if (!connected) {
            if (AppStateUtil.isAppInForeground(context)) {
                // Closes the local and remote links and drops both data listeners before stopping
                // the service.
                SHSocketService.closeNative();
                SHSocketService.disconnectRemote();
                SHSocketService.clearLocalDataListener();
                SHSocketService.clearDataListener();
                Intent service = new Intent(context, SHSocketService.class);
                context.stopService(service);
            }
            lastNetState = -1;
            Log.e("tag", "网络状态改变 action=断网了 lastType=" + lastNetState);
        } else {
            if (AppStateUtil.isAppInForeground(context)) {
                // Starts the service first, then asks it to connect locally and to set up remote
                // reconnection.
                Intent shSocketServiceIntent = new Intent(context, SHSocketService.class);
                context.startService(shSocketServiceIntent);
                SHSocketService.autoConnect();
                SHSocketService.intiialiseReconnectRemote();
            }
            lastNetState = 1;
            Log.e("tag", "网络状态改变 action=网络已连接 lastType=" + lastNetState);
        }
    }
}
