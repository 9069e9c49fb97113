/*
 * Wraps a plug cloud HTTP service, where each public operation posts a JSON body to the root URL
 * plus an endpoint name and reports the outcome through a caller-supplied callback. Every response
 * body goes through JsonParseObject, which decodes and parses it into a TQResponse, and the
 * errcode inside it is either handed to the callback or mapped to PlugErrCode constants when the
 * request or parse fails. The root URL and the Context are static, so they are shared by every
 * instance, and setTest changes the endpoint for all of them. init keeps a user token in
 * preferences and, once one exists, triggers a weekly message fetch that may post a system
 * notification. getAuthen chains a code grant, an MQTT account registration on the plug and a
 * saveAuthen call into one flow.
 */
package com.ixtetro.network.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.client.account.AccountCallbacks;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixtetro.plug.bean.AuthenDevice;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.bean.PlugUpgradeInfo;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.plug.bean.UserDevice;
import com.ixtetro.plug.bean.UserTokens;
import com.ixtetro.plug.constant.AccountType;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;
import com.ixtetro.util.NetUtil;
import com.ixtetro.utils.LogUtil;
import com.ixtetro.utils.PhoneHelper;

import java.util.Date;
import java.util.List;

public class IxtetroPlugClient implements IIxtetroPlugNetService{

	protected static final String			TAG					= "IxtetroPlugClient";

	/**
	 * Read only while the root URL is being built: at class load it is false, and setTest sets it
	 * before rebuilding the URL.
	 */
	private static boolean					TestMode			= false;
	private static Context					context;
	/**
	 * Built once at class load from the smallhost.plugcloud.url system property or its default,
	 * with the port and plugsdk path appended; every endpoint URL below is this value plus a
	 * trailing endpoint name, so it must end with a slash.
	 */
	private static String					PLUG_SERVICE_ROOT_URL			= new StringBuilder(TestMode ? System.getProperty("smallhost.plugcloud.test.url", "http://192.168.0.108") : System.getProperty("smallhost.plugcloud.url", "http://plugservice.example")).append(":8080/smarthome/shtj/plugsdk/").toString();
	/**
	 * Performs the POST for every request; the response arrives in the xUtils RequestCallBack
	 * passed with it.
	 */
	private NetUtils 						netUtils;


	
	/**
	 * Overwrites the static context shared by all instances and by the static JsonParseObject, so
	 * the most recently constructed client decides which Context the static helpers use.
	 */
	public IxtetroPlugClient(Context context) {
		this.context = context;
		netUtils = new NetUtils(context);
	}

	/**
	 * Turns any exception from decoding or parsing into a null result, so each caller must treat
	 * null as a failed response; the endpoints report it as ERRCODE_FAILED, and getMessage only
	 * logs it.
	 */
	public static <T> T JsonParseObject(String json, Class<T> type) {
		try {
			// The raw body is passed through NetUtil.decode with the shared context before
			// fastjson sees it, so a body that decode cannot handle ends up as null here as well.
			return JSON.parseObject(NetUtil.decode(context, json), type);
		} catch (Exception e) {
			LogUtil.e(TAG, "JsonParseObject failed!"+e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fetches a server message at most once per interval; a successful errcode with a data object
	 * turns it into a notification, and the fetch time is stored so that messageOverdue blocks the
	 * next fetches.
	 */
	private void getMessage()
	{
		if(!messageOverdue())
			return;
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("message").toString();
		LogUtil.e(TAG, "get message!");
		JSONObject params = new JSONObject();
		params.put("app", PhoneHelper.a(context));
		// Failures only log: the time is not saved, so the next init tries again.
		netUtils.doPost(url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "exception="+error.toString());
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse == null) 
				{
					LogUtil.e(TAG, "tqResponse = null");
				}
				else
				{
					LogUtil.e(TAG, "message success!"+tqResponse.getErrcode());
					// A non-success errcode returns before saveGetMessage, so the fetch is retried
					// on the next init instead of waiting a week.
					if(tqResponse.getErrcode() != PlugErrCode.ERRCODE_SUCCESS)
						return;
					JSONObject msgjson = tqResponse.getData(JSONObject.class);
					// A success with no data object still records the fetch time below, which
					// starts the weekly wait without posting anything.
					if(msgjson != null)
					{
						String msg = msgjson.getString("msg");
						String title = msgjson.getString("title");
						String ticker = msgjson.getString("ticker");
						String link = msgjson.getString("link");
						processMsg(msg, title, ticker, link);
					}
					saveGetMessage();
				}
			}
		});
	}
	
	// a message is fetched at most once a week
	private boolean messageOverdue()
	{
		// Preferences file "Plug" in mode 0, with key "msg" holding the last fetch time in epoch
		// milliseconds; saveGetMessage writes the same file and key, so the names must stay in
		// step.
		SharedPreferences share = context.getSharedPreferences("Plug", 0);
		long lastTime = share.getLong("msg", 0);
		// A missing key reads as 0, so the very first call always fetches.
		if(lastTime == 0)
			return true;
		long now = (new Date()).getTime();
		long gap = now - lastTime;
		// 604800 seconds times 1000 is 604,800,000 ms, which is seven days and still fits in an
		// int; for example, a fetch saved six days ago gives a gap of about 518,400,000, so this
		// returns false.
		return gap > 604800*1000;
	}
	
	/**
	 * Posts one notification whose tap opens the link through an ACTION_VIEW intent.
	 */
	private void processMsg(String msg, String title, String ticker, String link)
	{
		Intent it = new Intent("android.intent.action.VIEW", Uri.parse(link)); 
		// Request code 0 and flags 0 are always the same, so the same PendingIntent slot is reused
		// for every message.
		PendingIntent pi = PendingIntent.getActivity(context, 0, it, 0);
		NotificationManager manager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
		Notification noti = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.btn_star_big_on) 
				.setTicker(ticker)  
				.setContentTitle(title)
				.setContentText(msg)
				.setContentIntent(pi)
				.build();
		// Auto-cancel removes the notification once the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1 means a newer message replaces the earlier notification instead of
		// stacking beside it.
		manager.notify(1, noti);
	}
	
	/**
	 * Rebuilds the shared root URL for all instances; with test mode on, the given URL gets the
	 * port and path suffix appended directly, so it should end at the host with no port and no
	 * trailing slash.
	 */
	public static void setTest(boolean enaTest ,String URL)
	{
		if(enaTest)
		{
			TestMode = true;
			// TestMode was just set to true, so this condition always picks the passed URL.
			PLUG_SERVICE_ROOT_URL = new StringBuilder(TestMode ? URL : System.getProperty("smallhost.plugcloud.url", "http://plugservice.example")).append(":8080/smarthome/shtj/plugsdk/").toString();
		}
		else
		{
			TestMode = false;
			// TestMode is false here, so the test-property branch never runs and the result
			// matches the URL built at class load.
			PLUG_SERVICE_ROOT_URL = new StringBuilder(TestMode ? System.getProperty("smallhost.plugcloud.test.url", "http://192.168.0.116") : System.getProperty("smallhost.plugcloud.url", "http://plugservice.example")).append(":8080/smarthome/shtj/plugsdk/").toString();
		}
	}

	/**
	 * Asks the server to build an authorisation code for a user at the given level; on success the
	 * callback receives code, remote_id and wifi_name, and on any failure all three are null.
	 */
	@Override
	public void buildAuthenCode(String device_token, String user_token,
			int level, final CallBackOnAuthenCodeBuilded callBack) {
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("buildAuthCode").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("user_token", user_token);
		params.put("level", level);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "buildAuthenCode failed!");
				callBack.onAuthenCodeBuilded(PlugErrCode.ERRCODE_NET_ERROR, null, null, null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				// Only a parsed response with a success errcode reaches the data fields; getData
				// is cast to JSONObject, so the data must be a JSON object.
				if (tqResponse != null && tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS) {
					JSONObject data = (JSONObject)tqResponse.getData();
					LogUtil.e(TAG, "buildAuthenCode success");
					String code = data.getString("code");
					String remote_id = data.getString("remote_id");
					String wifi_name = data.getString("wifi_name");
					LogUtil.e(TAG, "buildAuthenCode success,remote_id:"+remote_id+",wifi_name:"+wifi_name);
					callBack.onAuthenCodeBuilded(PlugErrCode.ERRCODE_SUCCESS, code, remote_id, wifi_name);
				}
				else
				{
					LogUtil.e(TAG, "buildAuthenCode failed!errcode:"+(tqResponse==null?"null":tqResponse.getErrcode()));
					// A null response maps to ERRCODE_FAILED, while a non-success server errcode
					// is forwarded unchanged.
					callBack.onAuthenCodeBuilded(tqResponse==null?PlugErrCode.ERRCODE_FAILED:tqResponse.getErrcode(), null, null, null);
				}
			}
		});
	}

	/**
	 * Asks the server to remove user_token from the device on behalf of host_token.
	 */
	@Override
	public void deleteUser(String device_token, String host_token,String user_token, final CallBackOnUserDeleted callBack) {
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("deleteUser").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("host_token", host_token);
		params.put("user_token",user_token);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "deleteUser failed!");
				callBack.onUserDeleted(PlugErrCode.ERRCODE_NET_ERROR);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse ==null) {
					LogUtil.e(TAG, "deleteUser failed!tqresponse is null!");
					callBack.onUserDeleted(PlugErrCode.ERRCODE_FAILED);
				}
				else
				{	
					LogUtil.e(TAG, "deleteUser success!errcode:"+tqResponse.getErrcode());
					// Any parsed response passes its errcode straight through, success or not; the
					// log text says success even when the errcode is an error.
					callBack.onUserDeleted(tqResponse.getErrcode());
				}
			}
		});
	}

	/**
	 * Runs three steps in order: grantByCode returns a host token, the plug's MQTT connection
	 * registers this app's saved user token as a SUB account under that host token, and saveAuthen
	 * records the grant on the server. Each step only starts after the previous one succeeds.
	 */
	@Override
	public void getAuthen(final String device_token, final String code, final CallBackOnAuthenGetted callBack) {
		getAuthenInfo(device_token, code, new CallBackOnAuthenInfoGetted() {	
			@Override
			public void onAuthenInfoGetted(int errcode, final String host_token) {
				// A success errcode with a null or empty host token skips the MQTT step and falls
				// through to forward the errcode.
				if(errcode == PlugErrCode.ERRCODE_SUCCESS && host_token != null && !host_token.equals(""))
				{
					Plug plug = new Plug();
					plug.setToken(device_token);
					// The MQTT instance is looked up from a Plug that carries only the device
					// token.
					PlugCommunicateOnMqtt mqtt = PlugCommunicateOnMqtt.getInstance(plug, context);
					mqtt.setUserToken(host_token);
					// The account added is this app's own stored user token, so init must have
					// stored one before this runs.
					mqtt.addAccount(PreferenceUtils.getUserToken(context), AccountType.SUB, new AccountCallbacks.ResultCallback() {	
						@Override
						public void getResult(int error_code) {
							if(error_code == 0)
							{
								LogUtil.e(TAG, "get authen, add account to plug success,save authen to server");
								// Saves with device_type 0, empty name and Wi-Fi fields, group 2,
								// and the app's user token as both user_name and user_token.
								saveAuthen(device_token, 0, "", PreferenceUtils.getUserToken(context), PreferenceUtils.getUserToken(context), "", "", 2, new CallBackOnSaveAuthen() {		
									@Override
									public void onAuthenSaved(int errcode) {
										LogUtil.e(TAG, errcode == PlugErrCode.ERRCODE_SUCCESS? "get authen, add account to plug success,save authen to server sucess!"
												:("get authen, add account to plug success,save authen to server failed!errcode="+errcode));
										// The final errcode the caller sees is the one from
										// saveAuthen, not the one from the earlier steps.
										callBack.onAuthenGetted(errcode);
									}
								});
							}
							else
							{
								LogUtil.e(TAG, "get authen, add account to plug failed, errcode="+error_code);
								callBack.onAuthenGetted(PlugErrCode.ERRCODE_FAILED);
							}
						}
					});
					return;
				}
				// Reached when the grant did not yield a usable host token; the grant's errcode is
				// passed on unchanged.
				callBack.onAuthenGetted(errcode);
			}
		});
	}

	/**
	 * Exchanges a device token and code for a host_token via the grantByCode endpoint; a failure
	 * gives a null token with NET_ERROR, FAILED or the server errcode.
	 */
	public void getAuthenInfo(String device_token, String code, final CallBackOnAuthenInfoGetted callBack) {
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("grantByCode").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("code", code);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "getAuthenInfo failed!");
				callBack.onAuthenInfoGetted(PlugErrCode.ERRCODE_NET_ERROR, null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse != null && tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS) {
					// Assumes the data is a JSON object; a missing host_token key yields null,
					// which getAuthen treats as no grant.
					String host_token = ((JSONObject)tqResponse.getData()).getString("host_token");
					LogUtil.e(TAG, "getAuthenInfo success");
					callBack.onAuthenInfoGetted(PlugErrCode.ERRCODE_SUCCESS, host_token);
				}
				else
				{
					LogUtil.e(TAG, "getAuthenInfo failed!errcode:"+(tqResponse==null?"null":tqResponse.getErrcode()));
					callBack.onAuthenInfoGetted(tqResponse==null?PlugErrCode.ERRCODE_FAILED:tqResponse.getErrcode(), null);
				}
			}
		});
	}

	/**
	 * Returns a user token for this install, either the one saved in preferences or a new one the
	 * server issues from phone and app details.
	 */
	@Override
	public void init(final CallBackOnInitDone callBack) {
		String user_token = PreferenceUtils.getUserToken(context);
		// With a cached token there is no network call, and the result is delivered synchronously
		// before init returns.
		if(user_token != null)
		{
			callBack.onInitDone(PlugErrCode.ERRCODE_SUCCESS, user_token);
			// Runs only after the callback, and only on the cached path, so a freshly registered
			// install does not fetch messages until the next init.
			getMessage();
			return;
		}
		// The five values below come from PhoneHelper, and together they are the whole request
		// body.
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("init").toString();
		JSONObject params = new JSONObject();
		params.put("phone_brand", PhoneHelper.a());
		params.put("phone_model", PhoneHelper.b());
		params.put("app_name", PhoneHelper.a(context));
		params.put("app_ver", PhoneHelper.b(context));
		params.put("device", PhoneHelper.c(context));

		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "init failed!");
				// A network failure in init reports ERRCODE_FAILED rather than NET_ERROR, unlike
				// most other endpoints.
				callBack.onInitDone(PlugErrCode.ERRCODE_FAILED, null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse == null) {
					LogUtil.e(TAG, "init failed!tqResponse is null!");
					callBack.onInitDone(PlugErrCode.ERRCODE_FAILED, null);
				} else {
					LogUtil.e(TAG, "init success!"+tqResponse.getErrcode());
					if(tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS)
					{
						JSONObject joUsertokens = tqResponse.getData(JSONObject.class);
						String usertoken = joUsertokens.getString("user_token");
						// The callback runs before the token is saved on the next line, so code
						// inside the callback that reads the saved token does not see it yet.
						callBack.onInitDone(PlugErrCode.ERRCODE_SUCCESS, usertoken);
						PreferenceUtils.saveUserToken(context, usertoken);
					}
					else
						callBack.onInitDone(tqResponse.getErrcode(), null);
				}
			}
		});
	}

	/**
	 * Loads the devices authorised for a user; on success the list may be null if the data is
	 * missing, and on failure it is always null.
	 */
	@Override
	public void loadAuthenedDevices(String user_token,
			final CallBackOnAuthenDevicesLoaded callBack) {
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("loadAuthedDevices").toString();
		JSONObject params = new JSONObject();
		params.put("user_token", user_token);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "loadAuthenedDevices failed!");
				callBack.onAuthenedDeviceLoaded(PlugErrCode.ERRCODE_NET_ERROR,null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse != null && tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS) {
					// The TypeReference keeps the generic element type, so fastjson builds
					// AuthenDevice objects and not plain maps.
					List<AuthenDevice> authenDevices = tqResponse.getData(new TypeReference<List<AuthenDevice>>() {});
					if(authenDevices!=null)
						LogUtil.e(TAG, "loadAuthenedDevices success,authen devices:"+authenDevices);
					callBack.onAuthenedDeviceLoaded(tqResponse.getErrcode(),authenDevices);
				}
				else
				{
					LogUtil.e(TAG, "loadAuthenedDevices failed!errcode:"+(tqResponse==null?"null":tqResponse.getErrcode()));
					// A null response gives ERRCODE_FAILED, and otherwise the server's non-success
					// errcode is forwarded.
					callBack.onAuthenedDeviceLoaded(tqResponse==null?PlugErrCode.ERRCODE_FAILED:tqResponse.getErrcode(),null);
				}
			}
		});
	}

	/**
	 * Loads UserDevice entries for a user token; unlike the similar loaders, both a network
	 * failure and a parse failure report ERRCODE_FAILED.
	 */
	public void loadDeviceAuthInfo(String user_token, final CallBackOnLoadDeviceAuthInfo callBack) {
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("loadDeviceAuthInfo").toString();
		JSONObject params = new JSONObject();
		params.put("user_token", user_token);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "loadDeviceAuthInfo failed!");
				// A network failure here is reported as ERRCODE_FAILED, not NET_ERROR.
				callBack.onDeviceAuthInfoLoaded(PlugErrCode.ERRCODE_FAILED,null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse == null) {
					LogUtil.e(TAG, "loadDeviceAuthInfo failed!tqResponse is null!");
					callBack.onDeviceAuthInfoLoaded(PlugErrCode.ERRCODE_FAILED,null);
				} else {
					LogUtil.e(TAG, "loadDeviceAuthInfo success!"+tqResponse.getErrcode());
					if(tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS)
					{
						List<UserDevice> userDevices = tqResponse.getData(new TypeReference<List<UserDevice>>() {});
						callBack.onDeviceAuthInfoLoaded(PlugErrCode.ERRCODE_SUCCESS,userDevices);
					}
					else
						callBack.onDeviceAuthInfoLoaded(tqResponse.getErrcode(),null);
				}
			}
		});
	}

	/**
	 * Lists the user tokens attached to a device, authorised by its host token, following the same
	 * errcode mapping as loadAuthenedDevices.
	 */
	public void loadDeviceUsers(String device_token, String host_token,final CallBackOnDeviceUsersLoaded callBack) {
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("loadDeviceUsers").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("host_token", host_token);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "loadDeviceUsers failed!");
				callBack.onDeviceUsersLoaded(PlugErrCode.ERRCODE_NET_ERROR,null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse != null && tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS) {
					List<UserTokens> user_tokens = tqResponse.getData(new TypeReference<List<UserTokens>>() {});
					if(user_tokens!=null)
						LogUtil.e(TAG, "loadDeviceUsers success,userToken:"+user_tokens);
					callBack.onDeviceUsersLoaded(tqResponse.getErrcode(),user_tokens);
				}
				else
				{
					LogUtil.e(TAG, "loadDeviceUsers failed!errcode:"+(tqResponse==null?"null":tqResponse.getErrcode()));
					callBack.onDeviceUsersLoaded(tqResponse==null?PlugErrCode.ERRCODE_FAILED:tqResponse.getErrcode(),null);
				}
			}
		});
	}

	/**
	 * Fetches SensorData for a device between two dates at the given period; the Date values go
	 * into the JSON body as objects, so their wire format is whatever fastjson's Date
	 * serialisation produces.
	 */
	public void loadSensorData(String device_token, int period, Date start, Date end, final CallBackOnSensorDataLoaded callBack) {
	
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("loadSensorData").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("period", period);
		params.put("start", start);
		params.put("end", end);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "loadSensorData failed!");
				callBack.onSensorDataLoaded(PlugErrCode.ERRCODE_NET_ERROR,null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse != null && tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS) {
					List<SensorData> user_sensor_data = tqResponse.getData(new TypeReference<List<SensorData>>() {});
					if(user_sensor_data!=null)
						LogUtil.e(TAG, "loadSensorData success:"+JSON.toJSONString(user_sensor_data));
					callBack.onSensorDataLoaded(tqResponse.getErrcode(),user_sensor_data);
				}
				else
				{
					LogUtil.e(TAG, "loadSensorData failed!errcode:"+(tqResponse==null?"null":tqResponse.getErrcode()));
					callBack.onSensorDataLoaded(tqResponse==null?PlugErrCode.ERRCODE_FAILED:tqResponse.getErrcode(),null);
				}
			}
		});
	}

	/**
	 * Renames a device on the server; the callback receives only an errcode, and a network failure
	 * maps to ERRCODE_FAILED.
	 */
	@Override
	public void modifyDeviceName(String device_token, String device_name,final CallBackOnModifyDeviceName callBack) {
	
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("modifyDeviceName").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("device_name", device_name);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "modifyDeviceName failed!");
				callBack.onModifyDeviceName(PlugErrCode.ERRCODE_FAILED);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse == null) {
					LogUtil.e(TAG, "modifyDeviceName failed!tqResponse is null!");
					callBack.onModifyDeviceName(PlugErrCode.ERRCODE_FAILED);
				} else {
					LogUtil.e(TAG, "modifyDeviceName success!"+tqResponse.getErrcode());
					if(tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS)
						callBack.onModifyDeviceName(PlugErrCode.ERRCODE_SUCCESS);
					else
						callBack.onModifyDeviceName(tqResponse.getErrcode());
				}
			}
		});
	}

	/**
	 * Records a device grant on the server through the auth endpoint; getAuthen calls it with
	 * fixed values, and other callers pass Wi-Fi credentials in the request body.
	 */
	public void saveAuthen(String device_token, int device_type, String device_name,String user_name,String user_token, String wifi_name, String wifi_pw, int group,final CallBackOnSaveAuthen callBack) {
	
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("auth").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("device_type", device_type);
		params.put("device_name", device_name);
		params.put("user_name", user_name);
		params.put("user_token", user_token);
		params.put("group", group);
		params.put("wifi_name", wifi_name);
		params.put("wifi_pw", wifi_pw);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "saveAuthen failed!");
				callBack.onAuthenSaved(PlugErrCode.ERRCODE_NET_ERROR);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				// Any parsed response counts as a reply and forwards its errcode, even when that
				// errcode is a failure.
				if (tqResponse != null) {
					LogUtil.e(TAG, "saveAuthen success,errcode:"+tqResponse.getErrcode());
					callBack.onAuthenSaved(tqResponse.getErrcode());
				} else {
					LogUtil.e(TAG, "saveAuthen failed! tqResponse is null!");
					callBack.onAuthenSaved(tqResponse==null?PlugErrCode.ERRCODE_FAILED:tqResponse.getErrcode());
				}
			}
		});
	}

	/**
	 * Stores the remote_id for a device token; the server errcode is forwarded for any parsed
	 * response.
	 */
	public void saveDeviceRemote(String device_token, String remote_id,final CallBackOnDeviceRemoteSaved callBack) {
	
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("saveDeviceRemote").toString();
		JSONObject params = new JSONObject();
		params.put("device_token", device_token);
		params.put("remote_id", remote_id);
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "saveDeviceRemote failed!");
				callBack.onDeviceRemoteSaved(PlugErrCode.ERRCODE_NET_ERROR);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse == null) {
					LogUtil.e(TAG, "saveDeviceRemote failed!tqResponse is null!");
					callBack.onDeviceRemoteSaved(PlugErrCode.ERRCODE_FAILED);
				} else {
					LogUtil.e(TAG, "saveDeviceRemote success!"+tqResponse.getErrcode());
					callBack.onDeviceRemoteSaved(tqResponse.getErrcode());
				}
			}
		});
		
	}

	/**
	 * Marks the current time as the last message fetch; commit writes synchronously, so
	 * messageOverdue sees the new value on its next call.
	 */
	protected void saveGetMessage() {
		 SharedPreferences sharedPreferences = context.getSharedPreferences("Plug", 0);	
	        sharedPreferences.edit().putLong("msg", (new Date()).getTime()).commit();
	}

	/**
	 * Requests plug upgrade information with an empty body; the result is PlugUpgradeInfo on
	 * success and null for every other outcome.
	 */
	public void upgrade(final CallBackOnUpgradeInfoLoaded callBack) {
		String url = new StringBuilder(PLUG_SERVICE_ROOT_URL).append("upgrade").toString();
		JSONObject params = new JSONObject();
		netUtils.doPost(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, "upgrade failed!");
				callBack.onUpgradeInfoLoaded(PlugErrCode.ERRCODE_FAILED,null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				TQResponse tqResponse = JsonParseObject(responseInfo.result, TQResponse.class);
				if (tqResponse == null) {
					LogUtil.e(TAG, "upgrade failed!tqResponse is null!");
					callBack.onUpgradeInfoLoaded(PlugErrCode.ERRCODE_FAILED,null);
				} else {
					LogUtil.e(TAG, "upgrade success!"+tqResponse.getErrcode());
					// Data is parsed only on a success errcode; any other errcode is passed on
					// with null info.
					PlugUpgradeInfo upgradeinfo = tqResponse.getErrcode() == PlugErrCode.ERRCODE_SUCCESS ? tqResponse.getData(PlugUpgradeInfo.class) : null;
					callBack.onUpgradeInfoLoaded(tqResponse.getErrcode(),upgradeinfo);
				}
			}
		});
	}
}
