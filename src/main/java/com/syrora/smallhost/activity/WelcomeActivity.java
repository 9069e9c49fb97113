/*
 * Splash screen that gets runtime permissions and the overlay permission, starts the video SDK,
 * loads the cached host version, and then picks the next screen. On API 23 and up, the permission
 * request gates init(): a denial exits the process. A missing overlay permission shows a dialog
 * that cannot be cancelled; its OK button opens overlay settings, and the result leads to init().
 * init() connects the socket service and posts runnable, which checks the first saved user and the
 * isAutoLogin preference. Three seconds later runnable sends message 1 (auto login, main screen)
 * or message 2 (login screen). mHandler then starts that screen and finishes this one.
 */
package com.syrora.smallhost.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.checkpermission.acp.PermissionListener;
import com.checkpermission.acp.PermissionOptions;
import com.checkpermission.acp.PermissionRequester;
import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.database.IirDao;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.UserDao;
import com.syrora.smallhost.utils.UserInfoDbHelper;
import com.videogo.openapi.EZOpenSDK;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Built in initViews, which init() runs before posting runnable, so runnable can read it.
	 */
	private UserDao dbHelper;
	/*** AP登陆1 ***/
	private int ap = 1;
	AlertDialog.Builder perDialog;
	/**
	 * Host version loaded by initVersion, 0 when nothing is cached. It is static, so it belongs to
	 * the process rather than to one screen instance.
	 */
	public static int versionHost;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Only the first stored username is used. With no users stored, control goes straight
			// to message 2, the login screen.
			String[] arr = dbHelper.getUsernames();
			if (arr.length > 0) {
				String userName = arr[0];
				dbHelper.getPassword(userName);
				// isSaved gives the login type, and auto login needs it to equal 1.
				int loginType = dbHelper.isSaved(userName);
				HashMap<String, Object> userInfo = (HashMap<String, Object>) mCache
						.getObject("com.syrora.dorsavan_sh_last_login_info" + userName);
				if (userInfo != null) {
					String lastMac = (String) userInfo.get("mac");
					int lastLoginType = (Integer) userInfo.get("login_type");
				}
				// 判断 是否为第一次使用
				if (context.getFromSharedPreferences("systemSet",
						"isAutoLogin") != null) {
					// 判断是否自动登录
					if ((Boolean) context.getFromSharedPreferences("systemSet",
							"isAutoLogin") && loginType == 1) {
						// Auto login turns reconnect back on and resets it before autoConnect,
						// then sends message 1 after 3000 ms. The return skips the message 2
						// below.
						SHSocketService.stopReconnect = false;
						SHSocketService.intiialiseReconnectRemote();
						SHSocketService.autoConnect();// 开始自动登陆
						mHandler.sendEmptyMessageDelayed(1, 3000);
						return;
					} else {
						// Without auto login, reconnect is stopped and a remote connection is
						// opened, then control falls through to message 2.
						XHCAppConfig.logging = true;
						SHSocketService.stopReconnect = true;
						SHSocketService.connectRemote();
					}
				}
			}
			mHandler.sendEmptyMessageDelayed(2, 3000);
		}
	};
	private long exitTime = 0;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent i = null;
			// Message 1 opens S_MainActivity with remote_type 2 and is_need_login true. Message 2
			// sets logging and opens S_LoginActivity. Any other what value is ignored, and this
			// screen stays open.
			switch (msg.what) {
			case 1:
				i = new Intent();
				i.putExtra("remote_type", 2);
				i.putExtra("is_need_login", true);
				i.setClass(WelcomeActivity.this, S_MainActivity.class);
				break;
			case 2:
				XHCAppConfig.logging = true;
				i = new Intent(WelcomeActivity.this, S_LoginActivity.class);
				break;
			default:
				return;
			}
			startActivity(i);
			// Finishing removes the splash from the back stack, so back from the next screen does
			// not return here.
			finish();
		}
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean checkOp(Context context, int op) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= 19 && version < 23) {
			AppOpsManager manager = (AppOpsManager) context
					.getSystemService("appops");
			try {
				// AppOpsManager.checkOp(int, int, String) is hidden, so it is called by reflection
				java.lang.reflect.Method method;
				method = AppOpsManager.class.getDeclaredMethod("checkOp",
						int.class, int.class, String.class);
				int property = (Integer) method.invoke(manager, op,
						Binder.getCallingUid(), context.getPackageName());
				return AppOpsManager.MODE_ALLOWED == property;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	private void checkOp23(Context context, int op) {
		int result = ContextCompat.checkSelfPermission(context,
				Manifest.permission.SYSTEM_ALERT_WINDOW);
		if (result != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.SYSTEM_ALERT_WINDOW)) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_litter));
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.SYSTEM_ALERT_WINDOW }, 24);
			}
		}
	}
	@Override
	protected void initViews() {
		try {
			dbHelper = new UserDao(context, UserInfoDbHelper.databaseName, null, UserInfoDbHelper.databaseVersion);
		} catch (Exception e) {
		}
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		try{
		// Below API 23, permissions are granted at install time, so init runs straight away.
		if (Build.VERSION.SDK_INT >= 23) {
			PermissionRequester.getInstance(this)
					.request(new PermissionOptions.Builder()
							.setPermissions(Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.RECORD_AUDIO,
									Manifest.permission.CAMERA,
									Manifest.permission.ACCESS_FINE_LOCATION).build(),
					new PermissionListener() {

						@Override
						@TargetApi(23)
						public void onGranted() {
							// The overlay permission is checked on its own because the user grants
							// it in system settings, not through the runtime request.
							if (!Settings.canDrawOverlays(WelcomeActivity.this)) {
								perDialog = new AlertDialog.Builder(WelcomeActivity.this);
								perDialog.setCancelable(false);
								perDialog
										.setTitle(XHCApplication.getStringResources(R.string.authority_title))
										.setMessage(XHCApplication.getStringResources(R.string.authority_word))
										.setPositiveButton(XHCApplication.getStringResources(R.string.authority_ok),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent(
																Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
														intent.setData(Uri
																.fromParts(
																		"package",
																		getPackageName(),
																		null));
														// Request code 1: onActivityResult calls init for
														// any result, whether or not the user granted
														// overlay access.
														startActivityForResult(
																intent, 1);
													}
												})
										.setNegativeButton(
												XHCApplication.getStringResources(R.string.authority_return),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														finish();
													}
												}).show();
							} else {
								init();
							}
						}

						@Override
						public void onDenied(List<String> permissions) {
							// Any denied permission ends the whole process, not just this
							// activity.
							System.exit(0);
						}
					});
		} else {
			init();
		}
		}catch(Exception e){
			
		}

	}
	
	public void iirIp()
	{
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContextCompat.checkSelfPermission(context,
				Manifest.permission.SYSTEM_ALERT_WINDOW);
		init();
	}

	/**
	 * Uses the AppOps check on API 19 to 22, returns true below 19, and returns false on 23 and
	 * above.
	 */
	public boolean checkFloatWindowPermission(Context context) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= 19 && version < 23) {
			return checkOp(context, 24);
		} else if (version < 23) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Order matters here: initViews builds dbHelper before runnable reads it. Posting with delay 0
	 * runs runnable on a later pass of the main looper, after the current callback returns.
	 */
	private void init() {
		initViews();
		initSDK();
		initVersion();
		SHSocketService.connectRemote();
		mHandler.postDelayed(runnable, 0);
	}

	private void initSDK() {
		// 萤石SDK初始化
		EZOpenSDK.showSDKLog(false);
		// The log and P2P switches are set before initLib.
		EZOpenSDK.enableP2P(true);
		EZOpenSDK.initLib(XHCApplication.getInstance(), "YOUR_EZVIZ_APP_KEY", "");
	}

	private void initVersion() {
		Object version = mCache.getObject("com.syrora.minihostsh_version");
		// A missing cache entry gives 0. Otherwise the cached object must be an Integer.
		versionHost = version == null ? 0 : (Integer) mCache.getObject("com.syrora.minihostsh_version");
	}

	private void initDatabase() {
		IirDao iirDao = new IirDao("Syrora_Remote.db");
		iirDao.queryDevices("device", null);
		iirDao.queryBrands("brands", null);
		iirDao.queryFormats("formats", null);
		iirDao.queryModels("model", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes the runnable and both message codes, so no delayed navigation fires after
		// this screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mHandler.removeCallbacks(runnable);
			mHandler.removeMessages(1);
			mHandler.removeMessages(2);
			context.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
