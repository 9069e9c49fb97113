/*
 * Sends requests to a remote server through MessageSender and turns the server's JSON replies into
 * callbacks, toasts, broadcasts and changes to shared connection state. Every request goes out
 * with the one ResponseHandler as its listener. Its onData reads each reply's cmd and first
 * compares it with the single pending command, posting a success or failure ReturnValue to the
 * handler. It then runs handling specific to that command. The handler calls the ResultCallback
 * and shows toasts on its own Looper thread, while connection state lives in static fields of
 * XHCAppConfig and SHSocketService and in a per-user cached last-login map holding "mac" and
 * "login_type".
 */
package com.syrora.smallhost.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.PopupWindow;

import com.braletor.smallhost.service.server.MessageSender;
import com.braletor.smallhost.service.server.SHSocketService;
import com.braletor.smallhost.service.server.socket.listener.LocalDataListener;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.RequestTask;
import com.syrora.smallhost.utils.UserInfoDbHelper;
import com.syrora.smallhost.utils.NetworkChecker;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.UserDao;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteManager2 {
	/**
	 * This field is static and must be set before sendRequest or onData need it. onData casts it
	 * to BaseActivity to close the progress dialog, and the 0x5200 toast and the no-network toast
	 * in sendRequest use it.
	 */
	public static Context context;
	private static RemoteManager2 instance;
	private String remoteTag = "sh_remote";
	/**
	 * The Handler is created with no Looper argument, so it is bound to the Looper of the thread
	 * that constructs RemoteManager2. Every ReturnValue that onData posts therefore reaches its
	 * callback on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This is the cancel path. The progress dialog's listener posts it with msg "-1" and a
			// null result.
			case 0x5100: {
				ReturnValue value = (ReturnValue) msg.obj;
				value.recvierCallBack.onFailure(value.msg, value.result);
				break;
			}
			// Success is only forwarded when isSuccess is set and result is non-null. Both posting
			// paths in onData fill result with reply text, so a posted success reaches onSuccess.
			case 0x5101:
				ReturnValue value = (ReturnValue) msg.obj;
				ResultCallback callback = value.recvierCallBack;
				if (value.isSuccess == true) {
					if (value.result != null) {
						callback.onSuccess(value.result);
					}
				}
				break;
			// On failure the callback always sees onFailure first, and then the msg text picks a
			// toast. Only the cmd 1100 path puts the server's result word into msg. The generic
			// path puts a number such as "3", which matches none of the three words, so no toast
			// is shown.
			case 0x5102:
				ReturnValue returnValue = (ReturnValue) msg.obj;
				returnValue.recvierCallBack.onFailure(returnValue.msg,
						returnValue.result);
				if (returnValue.msg.equals("same")) {
					ToastUtil.showResToast(XHCApplication.getContext(),
							R.string.tip_name_same);
				} else if (returnValue.msg.equals("exists")) {
					ToastUtil.showResToast(XHCApplication.getContext(),
							R.string.tip_exists);
				} else if (returnValue.msg.equals("executing")) {
					ToastUtil.showResToast(XHCApplication.getContext(),
							R.string.tip_executing);
				}

				Log.e("IDataBackError", returnValue.msg);
				break;
			// The 1102 branch posts this with the removing user's name as obj, and that name is
			// appended to the authority_no text.
			case 0x5200: {
				String userName = (String) msg.obj;
				ToastUtil.showTextToast(
						context,
						XHCApplication.getStringResources(R.string.authority_no)
								+ userName);
				break;
			}

			}
		}
	};
	/**
	 * The cmd 1045 branch creates this lazily on first use.
	 */
	private UserDao dbHelper;

	/**
	 * Lazily creates one shared instance. The 1026 branch uses it to send its follow-up user
	 * query.
	 */
	public static RemoteManager2 getInstance() {
		if (instance == null)
			instance = new RemoteManager2();
		return instance;
	}

	/**
	 * Each instance gets its own ResponseHandler, and every request it sends reuses that listener.
	 */
	public RemoteManager2() {

		if (responseListener == null) {
			responseListener = new ResponseHandler();
		}
	}

	private ResponseHandler responseListener;

	/**
	 * At most one RequestTask is kept here. A new progress request cancels and replaces it.
	 */
	private RequestTask pendingRequest;
	/**
	 * callback and pendingCmd describe only the latest sendRequestWithProgress call. A later call
	 * overwrites both, so replies for the earlier cmd no longer reach the earlier callback.
	 */
	private ResultCallback callback;
	private int pendingCmd;

	/**
	 * Records cmd and callback as the pending request, optionally shows a progress dialog, then
	 * sends requestParams. The cmd argument is only used to match replies and is never added to
	 * requestParams, so the map must carry its own "cmd". When there is no connection, nothing is
	 * sent and the callback is never called.
	 */
	public void sendRequestWithProgress(Context context, int cmd,
			HashMap<String, Object> requestParams, final ResultCallback callback,
			boolean showProcessBar, long timeout, String prompt) {
		if (NetworkChecker.getInstance().isConnected() == false) {
			ToastUtil.showTextToast(context,
					XHCApplication.getStringResources(R.string.net_unconnect));
			return;
		}
		this.pendingCmd = cmd;
		this.callback = callback;
		if (showProcessBar) {
			if (pendingRequest != null) {
				pendingRequest.cancel();
				pendingRequest = null;
			}
			pendingRequest = new RequestTask();
			// The default loading text is used unless prompt is non-empty, in which case prompt
			// replaces it.
			String msg = XHCApplication.getStringResources(R.string.loading_1);
			if (StringValidator.isEmptyOrNull(prompt) == false)
				msg = prompt;
			// The cast needs context to be a BaseActivity. Otherwise the exception is caught, no
			// dialog appears, and the request is still sent below.
			try {
				((BaseActivity) context).showProgressDialog(msg, 3 * 1000L,
						false, new PopupClickListener() {
							@Override
							public void onClick(PopupWindow menu, Object object) {

								com.syrora.smallhost.tool.ReturnValue r = new com.syrora.smallhost.tool.ReturnValue();
								r.recvierCallBack = callback;
								r.result = null;
								r.msg = "-1";
								Message msg = handler.obtainMessage();
								msg.obj = r;
								msg.what = 0x5100;
								handler.sendMessage(msg);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Replies arrive asynchronously through responseListener.onData.
		MessageSender.sendRemoteMessage(requestParams, responseListener);
	}

	/**
	 * Sends without touching callback or pendingCmd. A reply to this request reaches a callback
	 * only if its cmd equals the pending one.
	 */
	public void sendRequest(HashMap<String, Object> requestParams) {
		if (NetworkChecker.getInstance().isConnected() == false) {
			ToastUtil.showTextToast(context,
					XHCApplication.getStringResources(R.string.net_unconnect));
			return;
		}
		MessageSender.sendRemoteMessage(requestParams, responseListener);
	}

	/**
	 * Builds the cmd 1026 request from the saved user name and password. Returns null when either
	 * is empty or when NameNotFoundException is thrown. As side effects it sets the socket user
	 * name and, when this account's cached last-login map holds a mac, sets that mac as the target
	 * user and the remote control name.
	 */
	public HashMap<String, Object> buildLoginParams() {
		try {
			String account = (String) XHCAppConfig.getFromSharedPreferences(
					"com.syrora.dorsavan_userinfo", "curUserName");
			String password = (String) XHCAppConfig.getFromSharedPreferences(
					"com.syrora.dorsavan_userinfo", "curUserPassword");
			if (StringValidator.isEmptyOrNull(account)
					|| StringValidator.isEmptyOrNull(password)) {
				return null;
			}
			SHSocketService.setUsername(account);

			String lastMac = null;
			int lastLoginType = 0;
			// The cache key is the fixed prefix with the account name appended, and the stored map
			// holds "mac" and "login_type".
			HashMap<String, Object> obj = (HashMap<String, Object>) XHCApplication.mCache
					.getAsObject("com.syrora.dorsavan_sh_last_login_info" + account);
			if (obj != null) {
				lastMac = (String) obj.get("mac");
				lastLoginType = (Integer) obj.get("login_type");
			}

			if (!StringValidator.isEmptyOrNull(lastMac)) {
				SHSocketService.setToUsername(lastMac);
				XHCAppConfig.setRemoteCotrolName(lastMac);
			}
			Log.i("happy", "---------------------1e2");

			HashMap<String, Object> parmas = new HashMap<String, Object>();
			parmas.put("cmd", 1026);
			parmas.put("account", account);
			parmas.put("passwd", password);
			parmas.put("logintype", 0);
			parmas.put("type", 3);
			parmas.put("phonetype", 0);
			XHCApplication.getContext().getPackageManager()
					.getPackageInfo(XHCApplication.getContext().getPackageName(),
							PackageManager.GET_ACTIVITIES);
			// The token joins the device id, the fixed "_xhc_android_" marker and the account, so
			// it changes with the device id for the same account.
			parmas.put(
					"token",
					((TelephonyManager) XHCApplication.getContext()
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId() + "_xhc_android_" + account);
			return parmas;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Receives every reply to requests sent through this manager, one reply string per onData
	 * call.
	 */
	private class ResponseHandler implements LocalDataListener {

		@Override
		public void onData(int requestCmd, int flag, String data) {
			Log.e("GetRemoteData", String.valueOf(data));
			if (StringValidator.isEmptyOrNull(data) == false) {
				XHCApplication.getInstance().getMessageNotification();

				try {
					// The static context may be null or not a BaseActivity. Either exception is
					// caught, so reply handling goes on.
					if (DeviceDataManager.requestInProgress==false)
						((BaseActivity) context).stopProgressDialog();

				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("GetRemoteData", data);

				if (StringValidator.isEmptyOrNull(data) == false) {
					try {
						JSONObject jsonObj = new JSONObject(data);
						int cmd = -1;
						if (jsonObj.has("cmd")) {
							cmd = jsonObj.getInt("cmd");
						}
						if (cmd != -1) {
							// Replies with cmd 1100 always return here and never reach the
							// pendingCmd path. Only replies whose from_role is "dorsavan",
							// compared case-insensitively, are passed on.
							if (cmd == 1100) {
								if (jsonObj.has("from_role")) {
									String from_role = jsonObj
											.getString("from_role");
									if (!"dorsavan"
											.equalsIgnoreCase(from_role)) {
										return;
									}
									Log.e("remote", "应答包");
									if (jsonObj.has("msg")
											&& callback != null) {
										// The "msg" field holds a JSON object encoded as a string,
										// so it is parsed a second time. Its result defaults to
										// "failed", which takes the failure path.
										JSONObject msgObj = new JSONObject(
												jsonObj.getString("msg"));

										String result = "failed";
										if (msgObj.has("result")) {
											result = msgObj
													.getString("result");
										}
										ReturnValue r = new ReturnValue();
										r.recvierCallBack = callback;
										r.result = msgObj.toString();
										Message msg = null;
										// For example, msg {"result":"exists"} posts 0x5102 with
										// msg "exists", and the handler shows the tip_exists
										// toast.
										if ("success".equals(result)) {
											r.isSuccess = true;
											msg = handler.obtainMessage();
											msg.obj = r;
											msg.what = 0x5101;
											handler.sendMessage(msg);
										} else {
											r.isSuccess = false;
											r.msg = result + "";
											msg = handler.obtainMessage();
											msg.obj = r;
											msg.what = 0x5102;
											handler.sendMessage(msg);
										}
									}
								}
								return;
							}

							// A missing result stays -1 and counts as failure; only 0 is success.
							int result = -1;
							if (jsonObj.has("result")) {
								result = jsonObj.getInt("result");
							}
							// This runs before the command-specific branches, so a reply matching
							// pendingCmd both reaches the callback and gets its branch's handling.
							// For example, a 1026 reply with result 0 posts success and then marks
							// the remote ready.
							if (callback != null && pendingCmd == cmd) {

								ReturnValue r = new ReturnValue();
								r.recvierCallBack = callback;
								r.result = data;
								Message msg = null;
								if (result == 0) {
									r.isSuccess = true;

									msg = handler.obtainMessage();
									msg.obj = r;
									msg.what = 0x5101;
									handler.sendMessage(msg);
								} else {
									r.isSuccess = false;
									r.msg = result + "";
									msg = handler.obtainMessage();
									msg.obj = r;
									msg.what = 0x5102;
									handler.sendMessage(msg);
								}
							}

							// Handles the reply to the request that buildLoginParams builds, again
							// reading result with a default of -1.
							if (cmd == 1026) {
								int ret = -1;
								if (jsonObj.has("result")) {
									ret = jsonObj.getInt("result");
								}

								if (ret == 0) {
									// The remote is marked ready and the broadcast is sent before
									// the user-name checks, so the broadcast goes out even if
									// those checks return early.
									SHSocketService.setRemoteReady(true);
									Intent intent = new Intent();
									intent.setAction(GlobalConstant.SH_NET_REMOTE_LOGIN);

									XHCApplication.getContext().sendBroadcast(
											intent);
									
									if(XHCAppConfig
											.getFromSharedPreferences(
													"com.syrora.dorsavan_userinfo",
													"curUserName") == null)
										return;

									String userName = (String) XHCAppConfig
											.getFromSharedPreferences(
													"com.syrora.dorsavan_userinfo",
													"curUserName");
									if (StringValidator.isEmptyOrNull(userName)) {
										return;
									}
									XHCAppConfig.setUserName(userName);
									// Uses the shared instance, so the query goes through
									// sendRequest's network check and its reply reaches onData
									// like any other.
									RemoteManager2
											.getInstance()
											.sendRequest(
													RequestParams
															.buildUserQueryParams(userName));
									SHSocketService.setUsername(userName);

									String lastMac = null;
									int lastLoginType = 0;

									// Restores the target from this user's cached last-login map.
									// SH_Cur_Mac is updated only when that map exists.
									HashMap<String, Object> obj = (HashMap<String, Object>) XHCApplication.mCache
											.getAsObject("com.syrora.dorsavan_sh_last_login_info"
													+ userName);
									if (obj != null) {
										lastMac = (String) obj
												.get("mac");
										XHCAppConfig.SH_Cur_Mac = lastMac;
										lastLoginType = (Integer) obj
												.get("login_type");
									}

									if (!StringValidator
											.isEmptyOrNull(lastMac)) {
										SHSocketService.setToUsername(lastMac);
										// Remote chat is enabled only when no native connection
										// exists. login_type 2 takes the host name from the saved
										// cur_sh_remote_hostname preference if one is present, and
										// login_type 1 uses the mac itself as the host name. Any
										// other type, or a live native connection, turns remote
										// chat off.
										if (lastLoginType == 2
												&& SHSocketService
														.isNativeConnected() == false) {
											SHSocketService
													.setRemoteChatEnabled(true);
											XHCAppConfig.is_remote_control = true;
											if (XHCAppConfig
													.getFromSharedPreferences(
															"com.syrora.dorsavan_userinfo",
															"cur_sh_remote_hostname") != null) {
												XHCAppConfig.SH_Host_Name = (String) XHCAppConfig
														.getFromSharedPreferences(
																"com.syrora.dorsavan_userinfo",
																"cur_sh_remote_hostname");
											}
										} else if (lastLoginType == 1
												&& SHSocketService
														.isNativeConnected() == false) {
											SHSocketService
													.setRemoteChatEnabled(true);
											XHCAppConfig.is_remote_control = true;
											XHCAppConfig.SH_Host_Name = lastMac;
										} else {
											SHSocketService
													.setRemoteChatEnabled(false);
										}
										// This runs for every non-empty mac, whichever branch
										// above was taken.
										XHCAppConfig
												.setRemoteCotrolName(lastMac);
										XHCAppConfig.setIs_connect_remote(true);
									}

								} else {
									// Any non-zero or missing result clears the remote flags and
									// sets stopHeartbeat.
									XHCAppConfig.setIs_connect_remote(false);
									SHSocketService.setRemoteReady(false);
									SHSocketService.stopHeartbeat = true;
								}
							}

							// In the friend list, only an entry of type 5 whose friendname equals
							// the current target user changes state, and only while remote chat is
							// on and a target is set.
							if (cmd == 1032) {
								Log.e("remote", "获取好友列表");
								if (jsonObj.has("username")) {
									String userName = jsonObj
											.getString(
													"username");
								}
								if (jsonObj.has("friendlist")) {
									JSONArray jArr = jsonObj
											.getJSONArray("friendlist");
									if (jArr.length() > 0) {
										for (int i = 0; i < jArr.length(); i++) {
											JSONObject obj = jArr
													.getJSONObject(i);
											String friendname = "";
											if (obj.has("friendname")) {
												friendname = obj
														.getString(
																"friendname");
											}
											String disname = "";

											if (obj.has("disname")) {
												disname = obj
														.getString(
																"disname");
											}
											int type = -1;

											if (obj.has("type")) {
												type = obj
														.getInt("type");
											}
											// online defaults to 1, so an entry without it counts
											// as offline.
											int online = 1;
											if (obj.has("online")) {
												online = obj
														.getInt("online");
											}


											if (SHSocketService.isRemoteChatEnabled() && !StringValidator.isEmptyOrNull(SHSocketService.getToUsername())) {
												if (type == 5
														&& SHSocketService
																.getToUsername()
																.equals(friendname)) {
													// For example, online 0 sets loginSuccess true,
													// while online 1 or a missing value sets it false. A
													// status broadcast follows each match.
													SHSocketService.loginSuccess = online != 1;
													SHSocketService
															.broadcastRemoteStatus();
												}
											}

										}


									}
								}
								return;
							}
							// In the request list, each entry's msg is itself a JSON string that
							// is parsed in turn, and entries with an empty msg are skipped. An
							// absent or empty list returns without broadcasting; otherwise one
							// RCV_REMOTE_MSG broadcast follows the loop.
							if (cmd == 1044) {
								Log.e("remote", "获取来自服务器的好友请求信息");

								if (jsonObj
										.has("requestlist")) {
									JSONArray jArr = jsonObj
											.getJSONArray("requestlist");

									if (jArr.length() <= 0)
										return;

									for (int i = 0; i < jArr.length(); i++) {
										JSONObject obj = jArr.getJSONObject(i);
										String msg = "";
										if (obj.has("msg")) {
											msg = obj
													.getString("msg");
										}
										int createTime = 0;

										if (obj.has("createtime")) {
											createTime = obj
													.getInt("createtime");
										}
										if (StringValidator
												.isEmptyOrNull(msg)) {
											continue;
										}

										JSONObject msgObj = new JSONObject(msg);
										int user_type = 0;
										String user_name = "";
										String friend_name = "";
										int time = 0;
										int msgCmd = 0;
										if (msgObj
												.has("usertype")) {
											user_type = msgObj
													.getInt("usertype");
										}
										if (msgObj
												.has("friendname")) {
											friend_name = msgObj
													.getString("friendname");
										}
										if (msgObj
												.has("username")) {
											user_name = msgObj
													.getString("username");
										}
										if (msgObj.has("cmd")) {
											msgCmd = msgObj.getInt("cmd");
										}
										time = createTime;

									}

									Intent intentUpdate = new Intent();
									intentUpdate
											.setAction(GlobalConstant.RCV_REMOTE_MSG);
									XHCApplication.getInstance().sendBroadcast(
											intentUpdate);
								}
								return;
							}
							// Answers the request by sending back username, friendname and
							// usertype with friendtype 3 and response 0. Nothing is sent if either
							// name is empty, and the inner catch keeps a JSONException here from
							// reaching the outer one.
							if (cmd == 1045) {
								try {
									String username = "";
									if (jsonObj.has("username")) {
										username = jsonObj
												.getString("username");
									}
									String friendname = "";
									if (jsonObj.has("friendname")) {
										friendname = jsonObj
												.getString("friendname");
									}
									int userType = -1;
									if (jsonObj.has("usertype")) {
										userType = jsonObj
												.getInt("usertype");
									}
									if (dbHelper == null) {
										dbHelper = new UserDao(
												XHCApplication.getContext(),
												UserInfoDbHelper.databaseName, null,
												UserInfoDbHelper.databaseVersion);
									}
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("cmd", 1045);
									map.put("username", username);
									map.put("friendname", friendname);
									map.put("usertype", userType);
									map.put("friendtype", 3);
									map.put("response", 0);
									if (StringValidator.isEmptyOrNull(username)
											|| StringValidator
													.isEmptyOrNull(friendname)) {
										return;
									}
									MessageSender.sendRemoteMessage(map);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.e("remote", "客户端回复好友请求");
								return;
							}
							if (cmd == 1039) {
								Log.e("remote", "离线信息获取");
								return;
							}
							// Reads the request fields, then broadcasts RCV_REMOTE_MSG so
							// listeners can refresh. No reply is sent to the server.
							if (cmd == 1101) {
								Log.e("remote", "收到好友请求");
								String username = "";
								if (jsonObj.has("username")) {
									username = jsonObj
											.getString("username");
								}
								String friendName = "";
								if (jsonObj.has("friendname")) {
									friendName = jsonObj
											.getString("friendname");
								}
								int createTime = 0;
								if (jsonObj.has("createtime")) {
									createTime = jsonObj
											.getInt("createtime");
								}
								int friendtype = 0;
								if (jsonObj.has("usertype")) {
									friendtype = jsonObj
											.getInt("usertype");
								}


								Intent intentUpdate = new Intent();
								intentUpdate
										.setAction(GlobalConstant.RCV_REMOTE_MSG);
								XHCApplication.getInstance().sendBroadcast(
										intentUpdate);
								return;
							}
							// Removal notice, handled in both directions: first the friend's
							// cached target is checked against this user, then this user's cached
							// target is checked against the friend.
							if (cmd == 1102) {
								Log.e("remote", "删除好友通知");
								String username = "";
								if (jsonObj.has("username")) {
									username = jsonObj
											.getString("username");
								}
								String friendname = "";
								if (jsonObj.has("friendname")) {
									friendname = jsonObj
											.getString("friendname");
								}
								int createTime = 0;
								if (jsonObj.has("createtime")) {
									createTime = jsonObj
											.getInt("createtime");
								}
								String lastMac = null;
								int disLastLoginType = 0;
								// loadLastLogin writes its results to the outer lastMac and
								// lastLoginType fields and may update SH_Cur_Mac. They are copied
								// into locals right away because the second call below overwrites
								// them.
								loadLastLogin(friendname);
								lastMac = RemoteManager2.this.lastMac;
								disLastLoginType = RemoteManager2.this.lastLoginType;
								// When the friend's last target is this user, the user is told
								// they lost authority. If the friend's login_type was 2, the
								// hosted binding is also cleared.
								if (!StringValidator.isEmptyOrNull(lastMac)
										&& username.equals(lastMac)) {
									Message msg = handler.obtainMessage();
									msg.obj = username;
									msg.what = 0x5200;
									handler.sendMessage(msg);
									
									if(disLastLoginType == 2){
										XHCApplication.mCache.remove("com.syrora.dorsavan_sh_last_login_info"
												+ friendname);
										SHSocketService.setRemoteChatEnabled(false);
										
										XHCAppConfig
												.deleteFromSharedPreferences(
														"com.syrora.dorsavan_userinfo",
														"cur_sh_remote_hostname");
										Intent intentUnBunbleHost = new Intent();
										// The extra reads SH_Host_Name before it is cleared a few
										// lines later, so receivers get the host name that was
										// just unbound.
										intentUnBunbleHost.putExtra(
												"hostNa",
												XHCAppConfig.SH_Host_Name);
										
										intentUnBunbleHost
												.setAction("com.syrora.dorsavan_remote_friend_unbundle");
										XHCApplication.getContext()
												.sendBroadcast(
														intentUnBunbleHost);
										XHCAppConfig.SH_Host_Name = "";
										XHCAppConfig.SH_Cur_Mac = "";
										SHSocketService.setToUsername(null);
									}
								}
								
								// This is the check in the other direction: if this user last
								// targeted the removed friend, this user's cache entry is dropped.
								loadLastLogin(username);
								lastMac = RemoteManager2.this.lastMac;
								if (!StringValidator.isEmptyOrNull(lastMac)
										&& friendname.equals(lastMac)) {
									XHCApplication.mCache.remove("com.syrora.dorsavan_sh_last_login_info"
									+ username);
									SHSocketService.setToUsername(null);
								}
								// The remote control name is also cleared when it points at the
								// removed friend.
								if ((!StringValidator
										.isEmptyOrNull((XHCAppConfig
												.getRemoteCotrolName())))
										&& XHCAppConfig.getRemoteCotrolName()
												.equals(friendname)) {
									XHCAppConfig.setRemoteCotrolName("");
									SHSocketService.setToUsername(null);

								}
								// Acknowledges the notice by sending the same username, friendname
								// and createtime back with cmd 1102.
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("cmd", 1102);
								map.put("username", username);
								map.put("friendname", friendname);
								map.put("createtime", createTime);
								MessageSender.sendRemoteMessage(map);
								return;
							}
							// Friend online change, with online defaulting to 1. When friendname
							// equals the mac in the current user's cached last-login map,
							// is_remote_online is updated. The remote_friend_state broadcast with
							// friendname and online is sent in every case.
							if (cmd == 1103) {
								int online = 1;
								if (jsonObj.has("online")) {
									online = jsonObj.getInt("online");
								}
								String friendname = "";
								if (jsonObj.has("friendname")) {
									friendname = jsonObj
											.getString("friendname");
								}

									String userName = null;
									if (XHCAppConfig
											.getFromSharedPreferences(
													"com.syrora.dorsavan_userinfo",
													"curUserName") != null) {

										userName = (String) XHCAppConfig
												.getFromSharedPreferences(
														"com.syrora.dorsavan_userinfo",
														"curUserName");
									}


										if (!StringValidator
												.isEmptyOrNull(userName)) {
											HashMap<String, Object> last_login_info = (HashMap<String, Object>) XHCApplication.mCache
													.getAsObject("com.syrora.dorsavan_sh_last_login_info"
															+ userName);

											String mac = null;
											int lastLoginType = 0;
											if (last_login_info != null) {
												mac = (String) last_login_info
														.get("mac");
												lastLoginType = (Integer) last_login_info
														.get("login_type");

											}

											if (!StringValidator
													.isEmptyOrNull(friendname)) {
												if (friendname.equals(mac)) {
													// For example, online 1 or 2 marks the remote
													// offline; only 0 marks it online.
													if (online != 0) {
														XHCAppConfig.setIs_remote_online(false);
														Log.e("remote","远程连接离线了--"+mac);
													} else {
														XHCAppConfig.setIs_remote_online(true);
													}
												}
											}

										}

								Intent intentUpdate = new Intent();
								intentUpdate.setAction("remote_friend_state");
								intentUpdate.putExtra("friendname", friendname);
								intentUpdate.putExtra("online", online);
								XHCApplication.getInstance()
										.sendBroadcast(intentUpdate);
								return;
							}
							// Acknowledges by sending username, friendname and createtime back
							// with cmd 1104. The friendtype and response values read here are not
							// included in the reply.
							if (cmd == 1104) {
								Log.e("remote", "添加好友应答通知");
								String username = "";
								if (jsonObj.has("username")) {
									username = jsonObj
											.getString("username");
								}
								String friendname = "";

								if (jsonObj.has("friendname")) {
									friendname = jsonObj
											.getString("friendname");
								}

								int createTime = 0;

								if (jsonObj.has("createtime")) {
									createTime = jsonObj
											.getInt("createtime");
								}

								int friendType = 0;

								if (jsonObj.has("friendtype")) {
									friendType = jsonObj
											.getInt("friendtype");
								}
								int time = 0;
								time = (int) (System.currentTimeMillis() / 1000);
								int response = 0;

								if (jsonObj.has("response")) {
									response = jsonObj
											.getInt("response");
								}

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("cmd", 1104);
								map.put("username", username);
								map.put("friendname", friendname);
								map.put("createtime", createTime);
								MessageSender.sendRemoteMessage(map);

							}
							// 1104 replies have no return of their own and reach this check, which
							// is false for them, so their handling ends here.
							if (cmd == 1100) {
								return;
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			} else {

				Log.e("sendDataToRemoteServer", "IDataBackSuccess:data rcv is null");
			}
		}

	}

	/**
	 * These hold the outputs of loadLastLogin and are read by the inner handler. They are only
	 * meaningful right after a call.
	 */
	String lastMac = null;
	int lastLoginType = 0;

	/**
	 * Resets lastMac to null and lastLoginType to 0, then fills both from the cache map keyed by
	 * the prefix plus loginUsername. SH_Cur_Mac is overwritten only when the cached mac is
	 * non-empty, so a user with no entry leaves it unchanged.
	 */
	private void loadLastLogin(String loginUsername) {
		lastMac = null;
		lastLoginType = 0;
		HashMap<String, Object> tmpObj = (HashMap<String, Object>) XHCApplication.mCache
				.getAsObject("com.syrora.dorsavan_sh_last_login_info" + loginUsername);
		if (tmpObj != null) {
			lastMac = (String) tmpObj.get("mac");
			lastLoginType = (Integer) tmpObj.get("login_type");
			if (!StringValidator
					.isEmptyOrNull(lastMac)) {
				XHCAppConfig.SH_Cur_Mac = lastMac;
			}
		}
	}

}
