/*
 * Sends device-control requests to the host through MessageSender and dispatches the host's JSON
 * replies back to screens. One shared instance holds the parameters and callback of the latest
 * request. ResponseReceiver matches each reply's msg_type and command against those parameters to
 * decide whether it answers that request. Replies that are not such answers are handled here
 * instead, as new-device, security-mode, alarm, air-quality or infrared results. Results go
 * through messageHandler to the ResultCallback or to up to three DeviceStateListeners. appContext
 * must hold a BaseActivity before any reply or progress dialog needs it.
 */
package com.syrora.smallhost.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.braletor.smallhost.service.server.MessageSender;
import com.braletor.smallhost.service.server.SHSocketService;
import com.braletor.smallhost.service.server.socket.listener.DataCallback;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_AlarmUpDataActivity;
import com.syrora.smallhost.activity.S_DevModifyActivity;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.ProgressHelper;
import com.syrora.smallhost.dialog.RequestTask;
import com.syrora.smallhost.entity.SHAirnutMsgEntity;
import com.syrora.smallhost.entity.SHAirnutStateEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHMsgInfoEntity;
import com.syrora.smallhost.utils.AppStateUtil;
import com.syrora.smallhost.utils.NetworkChecker;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers normally reach it through getInstance, so all screens share the request state, listeners
 * and receiver below.
 */
public class DeviceDataManager {
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static DeviceDataManager instance;
	/**
	 * Used only by sendRequestWithProgress; it is cancelled there and by cancelRequests.
	 */
	private RequestTask progressRequest;// 带进度条的请求
	/**
	 * Cast to BaseActivity wherever a progress dialog is shown or stopped, so any other Context
	 * type here ends in a ClassCastException.
	 */
	public static Context appContext;
	/**
	 * The three listeners receive device_manager status results; each is set separately and all
	 * registered ones are notified in turn.
	 */
	private DeviceStateListener stateListener;
	private DeviceStateListener secondaryStateListener;
	private DeviceStateListener thirdStateListener;

	
	
	/**
	 * Callback of the current request. Each send method replaces it or clears it, and a matching
	 * reply is delivered only while it is non-null.
	 */
	private ResultCallback callBack;

	/**
	 * Message codes for messageHandler: the 0x4000 codes that deliver through ResultCallback carry
	 * a ReturnValue, while MSG_HOST_ALARM carries an Integer mode id.
	 */
	private static final int MSG_FINISH_OK = 0x4001;
	private static final int MSG_FINISH_IDATA_SUCCESS = 0X4003;
	private static final int MSG_FINISH_IDATA_ERROR = 0X4004;
	private static final int MSG_CBBACK = 0X4000;
	private static final int MSG_CBBACK_ERROR = 0X4002;
	private static final int MSG_HOST_ALARM = 0X4005;
	/**
	 * While true, a reply does not stop the progress dialog in the first check of
	 * IDataBackSuccess. Only sendRequestWithProgressFlag can set it true; other send methods,
	 * status replies and infrared results reset it.
	 */
	public static boolean requestInProgress=false;//表示数据是否还在通讯

	/**
	 * Parameters of the latest sent request. Only its msg_type and command are read back, to match
	 * replies.
	 */
	private HashMap<String, Object> requestParams;
	/**
	 * Pending timeout task for the progress dialog; a device_manager status reply cancels it.
	 */
	private RequestTask timeoutRequest;

	/**
	 * A single receiver passed with every send, so every reply funnels through the same matching
	 * logic.
	 */
	private ResponseReceiver dataReceiver;
	
	/**
	 * Replies are not tied to the request that caused them; each one is classified purely by its
	 * JSON content and the current requestParams.
	 */
	private class ResponseReceiver implements DataCallback {

		/**
		 * Works in two passes. The first pass only decides whether to close the progress dialog. A
		 * paged reply closes it only on its last page: curpage 3 of totalpage 3 closes it, 2 of 3
		 * leaves it open. An unpaged reply closes it unless requestInProgress is set. The second
		 * pass parses the reply again and dispatches it by type.
		 */
		@Override
		public void IDataBackSuccess(String deviceId, String protocol,String data) {
			// 网络返回成功数据结果
			// 接收返回的数据
			
			Log.i("happy", "------------------------dev do = "+DeviceDataManager.requestInProgress+"---"+data);
			

			// A parse failure here is only printed; the second parse below fails the same way and
			// ends in the outer catch.
			try {
				JSONObject js=new JSONObject(data);
				if(js.has("curpage")&&js.has("totalpage")){
					if(js.getInt("curpage")==js.getInt("totalpage")&&!DeviceDataManager.requestInProgress){
						((BaseActivity) appContext).stopProgressDialog();
						
					}
				}else if(!DeviceDataManager.requestInProgress){
					((BaseActivity) appContext).stopProgressDialog();
				}
				
				
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			
			
			// Runs after the dialog check, so an empty reply still had its chance to close nothing
			// and is then dropped.
			if (StringValidator.isEmptyOrNull(data))
				return;
			String msgType = null;
			String command = null;
			try {
				JSONObject js0 = new JSONObject(data);

				if (js0.has("msg_type"))
					msgType = js0.getString("msg_type");
				if (js0.has("command"))
					command = js0.getString("command");
				// Replies missing either key cannot be classified and are logged and dropped.
				if (StringValidator.isEmptyOrNull(msgType)
						|| StringValidator.isEmptyOrNull(command)) {
					Log.e("IDataBackSuccess", "data error!!!!!!" + "msgtype:"
							+ msgType + "  mynendMsgType:"
							+ requestParams.get("msg_type"));
					return;
				}
				
				
				
				// Records the device's ipaddr, read from the nested states JSON string, in the
				// application map under extreadd. There is no return, so the reply still goes
				// through the checks below.
				if (msgType.equals("new_device_manager")
						&&command.equals("updatadevice")){
					XHCApplication.getInstance().iirIpUpdata.put(js0.getString("extreadd"), new JSONObject(js0.getString("states")).getString("ipaddr"));
				}
				
				
				
				// A host announcement of a newly joined device; it is never treated as an answer
				// to a request.
				if (msgType.equals("new_device_manager")
						&& command.equals("query")) {
					// 主机返回新设备过来了！
					String jsonData = JSON.parseObject(data.toString()).toJSONString();
					SHDeviceInfoEntity dev = JSON.parseObject(jsonData,
							SHDeviceInfoEntity.class);
					// The host-supplied device name is replaced by the form
					// GlobalConstant.getEnterNetDevN returns for it.
					dev.setDevicename(GlobalConstant.getEnterNetDevN(dev.getDevicename()));
					
					NotificationCompat.Builder build = XHCApplication
							.getInstance().getMessageNotification();
					build.setContentTitle(XHCApplication.getContext().getResources().getString(R.string.rcv_new_dev));
					build.setTicker(XHCApplication.getContext().getResources().getString(R.string.rcv_new_device));
					build.setContentText(XHCApplication.getContext().getResources().getString(R.string.rcv_dev_updata_news));

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("dev_info_entity", dev);
					bundle.putBoolean("is_modify", true);
					intent.putExtra("dev_bundle", bundle);
					intent.setClass(XHCApplication.getContext(),
							S_DevModifyActivity.class);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// overwrites its extras. Tapping the notification therefore opens
					// S_DevModifyActivity with the latest announced device in modify mode.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							XHCApplication.getInstance(), 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					build.setContentIntent(pendingIntent);
					Notification notification = build.build();

					notification.icon = R.drawable.ic_launcher;
					notification.defaults = Notification.DEFAULT_SOUND
							| Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS;
					NotificationManager mNotificationManager = XHCApplication
							.getInstance().getMessageNotificatioManager();
					// A fixed id makes each new-device notification replace the previous one
					// instead of stacking.
					mNotificationManager.notify(5558,
							notification);
					// The device is also broadcast so any open screen can react without the
					// notification.
					Intent intent2 = new Intent();
					intent2.putExtra("new_dev_info_entity", dev);
					intent2.setAction(GlobalConstant.NATIVE_SH_RCV_NEW_DEV); // 为广播添加Action
					XHCApplication.getContext().sendBroadcast(intent2);
					return;

				}
				// Only a successful mode change carrying securitymodeid is handled here. There is
				// no return, so the same reply can still match the current request below.
				if(msgType.equals("security_mode_change")
						&&command.equals("modify") && js0.has("result") && "success".equals(js0.getString("result")) && js0.has("securitymodeid")){
					// 安防模式切换成功后播放提示音并通知界面
					Message msg1=messageHandler.obtainMessage();
					msg1.obj=js0.getInt("securitymodeid");
					msg1.what=MSG_HOST_ALARM;
					messageHandler.sendMessage(msg1);
					
					Intent intent3 = new Intent();
					intent3.putExtra("sh_alarm_modify", js0.getInt("securitymodeid"));
					intent3.setAction(GlobalConstant.SH_ALARM_UPDATA);
					XHCApplication.getContext().sendBroadcast(intent3);
				}
				// A reply answers the current request only when both its msg_type and command
				// equal the stored ones.
				if (msgType.equals(requestParams.get("msg_type"))
						&& command.equals(requestParams.get("command"))) {
					
					final ReturnValue value = new ReturnValue();
					Message msg;
					// With no callback, as after sendRequest or sendRequestWithTimeout, a matching
					// reply is dropped here.
					if(callBack==null)
						return;
					// The callback is captured in the ReturnValue now. A later send that replaces
					// callBack cannot redirect this reply.
					value.recvierCallBack = callBack;
					value.result = data;
					// Any result other than "success" goes to onFailure with that result as the
					// message. A reply with no result key throws and is dropped in the catch.
					String result = js0.getString("result");
					if (result.equals("success")) {
						value.isSuccess = true;
						value.msg = result;
						msg = messageHandler.obtainMessage();
						msg.obj = value;
						msg.what = MSG_FINISH_OK;
						messageHandler.sendMessage(msg);
						
					} else {
						value.isSuccess = false;
						value.msg = result;
						msg = messageHandler.obtainMessage();
						msg.obj = value;
						msg.what = MSG_CBBACK_ERROR;
						messageHandler.sendMessage(msg);
					}
				}  else if (msgType.equals("device_manager")
						&& command.equals("status")) {
					// Any status reply cancels the pending timeout, even if it is later ignored.
					if(timeoutRequest!=null){
						timeoutRequest.cancel();
						timeoutRequest=null;
					}
					// A status reply without states carries nothing to show and is ignored.
					if(!js0.has("states"))return;
					Integer devId = js0.getInt("deviceid");
					String result = js0.getString("result");
					boolean isSuccess = result.equals("success");
					// Failed status replies are logged and dropped here, before alarm, air-quality
					// or listener handling.
					if(!isSuccess){
						Log.e("device_manager status", "device_manager status result is error");
						return;
					}
					
					JSONObject statestat = new JSONObject(
							js0.getString("states"));
					
					//报警信息更新
					if(statestat.has("warmvalue")){
						int warm_value=js0.getInt("warmtype");
						int security_mode=js0.getInt("security_mode");
						int update_time=js0.getInt("updatetime");
						int warm_id=js0.getInt("deviceid");
						String warm_name=js0.getString("devicename");					
						//启动新的Activity
						Intent i=new Intent(); 
						SHDeviceInfoEntity waning=new SHDeviceInfoEntity();
						waning.setSecurity_mode(security_mode);
						waning.setWarmtype(warm_value);
						waning.setWarmtime(update_time);
						waning.setDeviceid(warm_id);
						waning.setDevicename(warm_name);
						
						
						Bundle bundle=new Bundle();
						bundle.putSerializable("sensor_alarm_updata", waning);					
				        i.putExtra("alarm_updata", bundle); 
						// NEW_TASK is required because the activity is started from the
						// application context rather than an activity.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// If the alarm screen is already running, the same extras are broadcast to
						// it instead of opening a second copy.
						if(!AppStateUtil.isActivityRunning(S_AlarmUpDataActivity.class.getName())){
							i.setClass(XHCApplication.getContext(), S_AlarmUpDataActivity.class);
							XHCApplication.getContext().startActivity(i);
						}else{

							i.setAction(GlobalConstant.SH_SENSOE_UPDATA);
							Log.e("", "广播已发送");
							XHCApplication.getContext().sendBroadcast(i);
						}
						
						return;
					}
					
					//pm2.5信息更新
					if(statestat.has("mac")&&statestat.has("t")){
						
						
						// The stored user name is needed both to restore the host MAC and to key
						// the cached message list.
						String curUser=null;
						if(XHCAppConfig.getFromSharedPreferences(
								"com.syrora.dorsavan_userinfo",
								"curUserName")!=null){
							curUser=(String)XHCAppConfig.getFromSharedPreferences(
									"com.syrora.dorsavan_userinfo",
									"curUserName");
						}
						// When no host MAC is known yet, it is restored from the user's cached
						// last-login info if that exists.
						if(StringValidator.isEmptyOrNull(XHCAppConfig.SH_Cur_Mac)&&!StringValidator.isEmptyOrNull(curUser)){
							HashMap<String, Object> befor_login_info= (HashMap<String, Object>) XHCApplication.mCache.getAsObject("com.syrora.dorsavan_sh_last_login_info"+curUser);
							if(befor_login_info!=null)
								XHCAppConfig.SH_Cur_Mac=(String) befor_login_info.get("mac");
								
						}
						
						
						Log.i("happy", "--------------------env---------------------");
						
						// Without both a user and a MAC nothing is cached or broadcast, but the
						// reply still reaches the listeners below.
						if(!StringValidator.isEmptyOrNull(curUser)&&!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Cur_Mac)){
							SHAirnutStateEntity airnutState=JSON.parseObject(JSON.parseObject(statestat.toString()).toJSONString(), SHAirnutStateEntity.class);
							
							if(airnutState!=null){
								// A missing reading counts as 0 and adds no warning. A non-numeric
								// reading throws NumberFormatException, caught at the end, which
								// also skips the listener dispatch.
								float scan_value=0;
								float chohy_value=0;
								float hechuo_value=0;
								if(!StringValidator.isEmptyOrNull(airnutState.getPm25())){
									scan_value=Float.valueOf(airnutState.getPm25());
								}
								if(!StringValidator.isEmptyOrNull(airnutState.getCo2())){
									chohy_value=Float.valueOf(airnutState.getCo2());
								}
								if(!StringValidator.isEmptyOrNull(airnutState.getCh2o())){
									hechuo_value=Float.valueOf(airnutState.getCh2o());
								}
								StringBuffer sb=null;
								// Thresholds: PM2.5 above 115; CO2 above 1000 up to 2000 is high,
								// above 2000 is too high; CH2O above 0.2 up to 0.3 is high, above
								// 0.3 is over-high. For example, pm25 "120" with co2 "1500" yields
								// the PM2.5 text followed by high_co21.
								if(scan_value>115){
									sb=new StringBuffer();
									sb.append("PM2.5"+XHCApplication.getStringResources(R.string.env_bad));
								}
								if(chohy_value>1000&&chohy_value<=2000){
									if(sb==null)
										sb=new StringBuffer();
									
									// Strings ending in 1 are chosen when an earlier warning is
									// already in the buffer; the other form is chosen when this
									// warning comes first.
									if(sb.toString().length()>0){
										sb.append(XHCApplication.getStringResources(R.string.high_co21));
									}else{
										sb.append(XHCApplication.getStringResources(R.string.high_co22));
									}
									
								}else if(chohy_value>2000){
									if(sb==null)
										sb=new StringBuffer();
									
									if(sb.toString().length()>0){
										sb.append(XHCApplication.getStringResources(R.string.too_high_co21));
									}else{
										sb.append(XHCApplication.getStringResources(R.string.too_high_co22));
									}
								}
								
								
								// A small epsilon is used in the float comparisons. For example,
								// 0.25 gives 0.05 above the lower bound and -0.05 below the upper,
								// so it counts as high. 0.3 gives a difference of 0 at the upper
								// bound, so it also counts as high rather than over-high.
								if(hechuo_value-0.2f>0.000001&&hechuo_value-0.3f<=0.000001){
									if(sb==null)
										sb=new StringBuffer();
									
									if(sb.toString().length()>0){
										sb.append(XHCApplication.getStringResources(R.string.high_he1));
									}else{
										sb.append(XHCApplication.getStringResources(R.string.high_he));
									}
								}else if(hechuo_value-0.3f>0.000001){
									if(sb==null)
										sb=new StringBuffer();
									
									if(sb.toString().length()>0){
										sb.append(XHCApplication.getStringResources(R.string.over_high_he1));
									}else{
										sb.append(XHCApplication.getStringResources(R.string.over_high_he));
									}
								}
								
								// Only a reading that crossed at least one threshold is stored and
								// broadcast.
								if(sb!=null){
									airnutState.setContent(sb.toString());
									int  devid=js0.getInt("deviceid");
									airnutState.setUpdatetime(js0.getInt("updatetime"));
									
									// The cache key is the prefix, user name, MAC and the digit 1
									// appended by string concatenation.
									SHMsgInfoEntity<SHAirnutMsgEntity> msg_info= (SHMsgInfoEntity<SHAirnutMsgEntity>) XHCApplication.mCache.getAsObject("com.syrora.dorsavan_sh_arinut_update_msg"+
											curUser+XHCAppConfig.SH_Cur_Mac+1);
									// First warning under this key: a new record with show_type 0
									// and msg_type 1 holding one device entry with one state.
									if(msg_info==null){
										msg_info=new SHMsgInfoEntity<>();
										List<SHAirnutMsgEntity> listdata=new ArrayList<>();
										List<SHAirnutStateEntity> states=new ArrayList<>();
										states.add(airnutState);
										
										SHAirnutMsgEntity airnutMsg=new SHAirnutMsgEntity();
										
										airnutMsg.setDeviceid(devid);
										airnutMsg.setStates(states);
										
										listdata.add(airnutMsg);
										msg_info.setShow_type(0);
										msg_info.setListdata(listdata);
										msg_info.setMsg_type(1);
										
										
									}else{
										// When the cached record has show_type 1, the reply ends
										// here, which also skips the listener dispatch.
										if(msg_info.getShow_type()==1){
											return;
										}else{
											List<SHAirnutMsgEntity> listdata=msg_info.getListdata();
											if(listdata!=null){
												boolean isCon=false;
												// The new state is appended to the entry with the
												// same device id, or a new entry is added when no id
												// matches.
												for (int i = 0; i < listdata.size(); i++) {
													if(listdata.get(i).getDeviceid()==devid){
														SHAirnutMsgEntity loseairnutMsg=listdata.get(i);
														List<SHAirnutStateEntity> states=loseairnutMsg.getStates();
														states.add(airnutState);
														listdata.set(i,loseairnutMsg);
														isCon=true;
														break;
													}
												}
												if(!isCon){
													SHAirnutMsgEntity airnutMsg=new SHAirnutMsgEntity();
													airnutMsg.setDeviceid(devid);
													List<SHAirnutStateEntity> states=new ArrayList<>();
													states.add(airnutState);
													airnutMsg.setStates(states);
													listdata.add(airnutMsg);
													
												}
											}else{
												List<SHAirnutMsgEntity> listdata2=new ArrayList<>();
												SHAirnutMsgEntity airnutMsg=new SHAirnutMsgEntity();
												airnutMsg.setDeviceid(devid);
												List<SHAirnutStateEntity> states=new ArrayList<>();
												states.add(airnutState);
												airnutMsg.setStates(states);
												listdata2.add(airnutMsg);
												msg_info.setListdata(listdata2);
												
												
											}
										}
									}
									// The updated record is written back before the broadcast, so
									// a receiver that reads the cache sees the new state.
									XHCApplication.mCache.put("com.syrora.dorsavan_sh_arinut_update_msg"+
											curUser+XHCAppConfig.SH_Cur_Mac+1, msg_info);
									
									Intent intent3 = new Intent();
									Bundle bundle=new Bundle();
									bundle.putSerializable("airnut_update_info", airnutState);
									intent3.putExtra("airnut_update_bundle", bundle);
									intent3.putExtra("airnut_device_id", devid);
									intent3.setAction("com.syrora.dorsavan_sh_arinut_update_msg");
									XHCApplication.getContext().sendBroadcast(intent3);
								}
							}
						}
						
					}
					
					
					// Plain status replies and non-warning air readings reach the listeners from
					// here. isSuccess is already known true at this point.
					final ReturnValue value = new ReturnValue();
					Message msg;
					value.result = data;
					if (isSuccess) {
						((BaseActivity) appContext).stopProgressDialog();
						requestInProgress=false;
						value.isSuccess = true;
						value.msg = result;
						value.deviceid = devId;
						msg = messageHandler.obtainMessage();
						msg.obj = value;
						msg.what = MSG_FINISH_IDATA_SUCCESS;
						messageHandler.sendMessage(msg);
					} else {
						value.isSuccess = false;
						value.msg = result;
						msg = messageHandler.obtainMessage();
						msg.obj = value;
						msg.what = MSG_FINISH_IDATA_ERROR;
						messageHandler.sendMessage(msg);
					}
					
					// States carrying ipaddr are also broadcast for the infrared control screen,
					// with the raw states JSON.
					if(statestat.has("ipaddr")){
						Intent intent5 = new Intent();
						intent5.putExtra("dev_id", js0.getInt("deviceid"));
						intent5.putExtra("value_state", statestat.toString());
						intent5.setAction(IirControlActiviy.iir_envir_value);
						appContext.sendBroadcast(intent5);
					}
					
				} else if(JsonMessages.isMessageType(js0,"ir_manager","add_result")){
					((BaseActivity) appContext).stopProgressDialog();
					requestInProgress=false;
					Intent intent2 = new Intent();
					intent2.putExtra("load_ok", data);
					intent2.setAction("iir_file_load"); // 为广播添加Action
					appContext.sendBroadcast(intent2);
				}else if(JsonMessages.isMessageType(js0,"ir_manager","math_result")){
					((BaseActivity) appContext).stopProgressDialog();
					requestInProgress=false;
					Intent intent2 = new Intent();
					intent2.putExtra("auto_link_ok", data);
					intent2.setAction("iir_auto_link"); // 为广播添加Action
					appContext.sendBroadcast(intent2);
				}else if(JsonMessages.isMessageType(js0,"ir_manager","study_result")){
					((BaseActivity) appContext).stopProgressDialog();
					requestInProgress=false;
					Intent intent2 = new Intent();
					intent2.putExtra("learn_key_ok", data);
					intent2.setAction("iir_learn_key"); // 为广播添加Action
					appContext.sendBroadcast(intent2);
				}else if(JsonMessages.isMessageType(js0,"ir_manager","delete_result")){
					((BaseActivity) appContext).stopProgressDialog();
					requestInProgress=false;
					Intent intent2 = new Intent();
					intent2.putExtra("learn_key_del", data);
					intent2.setAction("iir_learn_del"); // 为广播添加Action
					appContext.sendBroadcast(intent2);
				}else if(JsonMessages.isMessageType(js0,"ir_manager","result_test")){
					((BaseActivity) appContext).stopProgressDialog();
					requestInProgress=false;
					Intent intent2 = new Intent();
					intent2.putExtra("learn_key_keep", data);
					intent2.setAction("iir_learn_keep"); // 为广播添加Action
					appContext.sendBroadcast(intent2);
				}else if(JsonMessages.isMessageType(js0,"ir_manager","delete")){
					// 删除指令无需处理
				}

			} catch (final JSONException | NumberFormatException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Public, so extra instances can exist, each with its own receiver and state, separate from
	 * the one getInstance shares.
	 */
	public DeviceDataManager() {
		 if(dataReceiver==null)
			dataReceiver=new ResponseReceiver();
	}

	/**
	 * The first call builds messageHandler, which binds to the calling thread's Looper, so this
	 * must first run on a thread that has one.
	 */
	public static DeviceDataManager getInstance() {
		if (instance == null)
			instance = new DeviceDataManager();
		return instance;
	}

	/**
	 * 清理数据监听对象。
	 */
	public void clearStateListener() {
		// Only the first listener is cleared; the secondary and third ones stay registered.
		stateListener = null;

	}


	/**
	 * 下发设备控制指令接口。
	 * @param keyValue 设备控制指令集合。
	 */
	public void sendRequest(HashMap<String, Object> keyValue) {
		// Every send method runs the same checks. With no network it shows a toast and stops. When
		// remote chat is off, it needs the native connection. When remote chat is on, it needs
		// remoteConnected and isRemoteReady. A failed check returns before requestParams changes,
		// so the previous request stays the match target.
		requestInProgress=false;
		if (!NetworkChecker.getInstance().isConnected()) {
			ToastUtil.showResToast(XHCApplication.getContext(), R.string.net_unconnect);
			return;
		}else if (!SHSocketService.isRemoteChatEnabled()) {
			if (SHSocketService.isNativeConnected()) {
			}else{
				ToastUtil.showTextToast(XHCApplication.getContext(),XHCApplication.getStringResources(R.string.reconnect));
				return;
			}
		}else {
			if (SHSocketService.remoteConnected == false) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.reconnect1));
				return;
			}else if (!SHSocketService.isRemoteReady()) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.relogin));
				return;
			}
		}
		// Pending dialog tasks are not cancelled here, and clearing callBack means a matching
		// reply is dropped.
		requestParams = keyValue;
		callBack=null;

		MessageSender.sendLocalMessage(keyValue, dataReceiver);
	}
	
	
	/**
	 * 下发设备控制指令接口。
	 * @param keyValue 设备控制指令集合。
	 * @param callback 回调函数用于接口调用完毕后的返回数据处理
	 */
	public void sendRequestWithCallback(HashMap<String, Object> keyValue,ResultCallback callback) {	
		// Same connection checks as sendRequest, but the reply is delivered to callback.
		requestInProgress=false;
		if (!NetworkChecker.getInstance().isConnected()) {
			ToastUtil.showResToast(XHCApplication.getContext(), R.string.net_unconnect);
			return;
		}else if (!SHSocketService.isRemoteChatEnabled()) {
			if (SHSocketService.isNativeConnected()) {
			}else{
				ToastUtil.showTextToast(XHCApplication.getContext(),XHCApplication.getStringResources(R.string.reconnect));
				return;
			}
		}else {
			if (SHSocketService.remoteConnected == false) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.reconnect1));
				return;
			}else if (!SHSocketService.isRemoteReady()) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.relogin));
				return;
			}
		}
		// cancelRequests clears callBack, so it must run before the new callback is stored.
		cancelRequests();
		callBack=callback;
		requestParams = keyValue;

		// A 3000 ms progress indicator through ProgressHelper, without any timeout callback.
		ProgressHelper.showProgress(XHCApplication.getContext(), "", 3000, null);
		
		MessageSender.sendLocalMessage(keyValue, dataReceiver);
	}


	
	
	/**
	 * 下发设备控制指令接口。
	 * @param keyValue 设备控制指令集合。
	 */
	public synchronized void sendRequestWithProgress(HashMap<String, Object> keyValue,final ResultCallback callback,boolean showProgress,String msg,long timeOutLong) {
		// Synchronized, unlike the other send methods. Any earlier progress task is cancelled
		// before the connection checks.
		requestInProgress=false;
		if(progressRequest!=null){
			progressRequest.cancel();
			progressRequest=null;
		}
		if (!NetworkChecker.getInstance().isConnected()) {
			ToastUtil.showResToast(XHCApplication.getContext(), R.string.net_unconnect);
			return;
		}else if (!SHSocketService.isRemoteChatEnabled()) {
			if (SHSocketService.isNativeConnected()) {
			}else{
				ToastUtil.showTextToast(XHCApplication.getContext(),XHCApplication.getStringResources(R.string.reconnect));
				return;
			}
		}else {
			if (SHSocketService.remoteConnected == false) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.reconnect1));
				return;
			}else if (!SHSocketService.isRemoteReady()) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.relogin));
				return;
			}
		}
		// Same order as above: cancel, then store the callback and parameters, then send last, so
		// the reply is matched against this request.
		cancelRequests();
		callBack=callback;
		requestParams = keyValue;
		// progressRequest was nulled above, so this always takes the else branch and creates a
		// fresh task.
		if (showProgress) {
			if (progressRequest != null) {

				progressRequest.cancel();
				progressRequest = null;

			} else {
				progressRequest = new RequestTask();
			}
			
			if(StringValidator.isEmptyOrNull(msg)){
				msg = XHCApplication.getContext().getResources().getString(R.string.data_loading);
			}
				// The dialog is shown only for the first page or an unpaged request; page 2 onward
				// sends silently. A page value must be an Integer if present.
				Integer page=(Integer) keyValue.get("page");
				if(page==null||page!=null&&page.intValue()==1){												
					((BaseActivity) appContext).showProgressDialog(msg,
									3000, false, new PopupClickListener() {
									
										// When the dialog invokes this listener, the caller's
										// callback receives onFailure("time_out", "time_out")
										// through MSG_CBBACK.
										@Override
										public void onClick(PopupWindow window, Object popup) {
											Log.i("happy", "----------------------------------T O T------");
												final ReturnValue value = new ReturnValue();
												value.recvierCallBack=callback;
												value.result="time_out";
												value.msg="time_out";
												final Message msg = messageHandler.obtainMessage();
												msg.obj = value;
												msg.what = MSG_CBBACK;
												messageHandler.sendMessage(msg);
												return;
											}
								 			
										});
			}
	}
		
		MessageSender.sendLocalMessage(keyValue, dataReceiver);
	}
	
	
	/**
	 * Like sendRequestWithProgress but the dialog lasts timeOutLong, its task is timeoutRequest,
	 * and flag becomes requestInProgress. While flag is true, intermediate paged replies do not
	 * close the dialog.
	 */
	public void sendRequestWithProgressFlag(HashMap<String, Object> keyValue,final ResultCallback callback,boolean showProgress,String msg,long timeOutLong,boolean flag) {

		if (!NetworkChecker.getInstance().isConnected()) {
			ToastUtil.showResToast(XHCApplication.getContext(), R.string.net_unconnect);
			return;
		}else if (!SHSocketService.isRemoteChatEnabled()) {
			if (SHSocketService.isNativeConnected()) {
			}else{
				ToastUtil.showTextToast(XHCApplication.getContext(),XHCApplication.getStringResources(R.string.reconnect));
				return;
			}
		}else {
			if (SHSocketService.remoteConnected == false) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.reconnect1));
				return;
			}else if (!SHSocketService.isRemoteReady()) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.relogin));
				return;
			}
	}
		cancelRequests();
		callBack=callback;
		requestParams = keyValue;
		if (showProgress) {
			// Any earlier timeout task is dropped and a new one always created for this request.
			if (timeoutRequest != null) {

				timeoutRequest.cancel();
				timeoutRequest = null;

			} 	
			timeoutRequest = new RequestTask();
			if(StringValidator.isEmptyOrNull(msg)){
				msg = XHCApplication.getContext().getResources().getString(R.string.data_loading);
			}
				
				((BaseActivity) appContext).showProgressDialog(msg,
						timeOutLong, false, new PopupClickListener() {
						
							// A timeout also clears requestInProgress, so later replies can close
							// dialogs again.
							@Override
							public void onClick(PopupWindow window, Object popup) {
									final ReturnValue value = new ReturnValue();
									value.recvierCallBack=callback;
									value.result="time_out";
									value.msg="time_out";
									final Message msg = messageHandler.obtainMessage();
									msg.obj = value;
									msg.what = MSG_CBBACK;
									messageHandler.sendMessage(msg);
									requestInProgress=false;
									return;
								}
					 			
							});
		
	}
		// The flag is set only after the checks pass and just before sending; an early return
		// leaves the previous value.
		requestInProgress=flag;
		MessageSender.sendLocalMessage(keyValue, dataReceiver);
	}


	
/**
 * 
 * @param keyValue 设备控制指令集合。
 * @param showProgress 是否显示出加载进度条
 * @param msg 加载进度条说明。
 */
	public void sendRequestWithTimeout(HashMap<String, Object> keyValue,boolean showProgress,String msg,long timeOutLong) {
		// No callback is taken, and callBack is cleared, so replies to this request reach no
		// callback. The timeout message carries no callback, so MSG_CBBACK does nothing with it.
		requestInProgress=false;
		if (!NetworkChecker.getInstance().isConnected()) {
			ToastUtil.showResToast(XHCApplication.getContext(), R.string.net_unconnect);
			return;
		}else if (!SHSocketService.isRemoteChatEnabled()) {
			if (SHSocketService.isNativeConnected()) {
			}else{
				ToastUtil.showTextToast(XHCApplication.getContext(),XHCApplication.getStringResources(R.string.reconnect));
				return;
			}
		}else {
			if (SHSocketService.remoteConnected == false) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.reconnect1));
				return;
			}else if (!SHSocketService.isRemoteReady()) {
				ToastUtil.showTextToast(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.relogin));
				return;
			}
		}
		requestParams = keyValue;
		callBack=null;
		if (showProgress) {
			// Status replies cancel this task when they arrive.
			timeoutRequest = new RequestTask();
			if(StringValidator.isEmptyOrNull(msg)){
				msg = XHCApplication.getContext().getResources().getString(R.string.data_loading);
			}
			final long timeOut;
			if (timeOutLong < 0) {
				timeOut=-1;
			} else if (timeOutLong == 0) {
				timeOut=0;
			}else{
				timeOut=1;
			}
				((BaseActivity) appContext).showProgressDialog(msg,
						 3000, false, new PopupClickListener() {
							
							@Override
							public void onClick(PopupWindow window, Object popup) {
									final ReturnValue value = new ReturnValue();
									value.result="time_out";
									// The failure message is GlobalConstant.TIME_OUT rather than
									// the literal used by the other methods.
									value.msg=GlobalConstant.TIME_OUT;
									final Message msg = messageHandler.obtainMessage();
									msg.obj = value;
									msg.what = MSG_CBBACK;
									messageHandler.sendMessage(msg);
									
								return;
							}
				 			
						});
		}

		MessageSender.sendLocalMessage(keyValue, dataReceiver);
	}

	/**
	 * 设置具体每个的监听对象。
	 * @param stateListener
	 */
	public void setStateListener(DeviceStateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setSecondaryStateListener(
			DeviceStateListener secondaryStateListener) {
		this.secondaryStateListener = secondaryStateListener;
	}
	
	/**
	 * Also clears callBack, so a late reply to an earlier request finds no callback.
	 */
	public void cancelRequests(){
		if(progressRequest!=null){
			progressRequest.cancel();
			progressRequest=null;
		}
		if(timeoutRequest!=null){
			timeoutRequest.cancel();
			timeoutRequest=null;
		}
		callBack=null;
	}

	public void setThirdStateListener(DeviceStateListener thirdStateListener) {
		this.thirdStateListener = thirdStateListener;
	}
	
	private Handler handler = new Handler();


	
	
	/**
	 * Runs all callbacks and listeners on the Looper it was bound to, not on the thread that
	 * delivered the reply.
	 */
	private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success goes to onSuccess with the raw reply; the else branch handles a ReturnValue
			// marked as failed.
			case MSG_FINISH_OK:{
				ReturnValue value = (ReturnValue) msg.obj;
				ResultCallback callBack=value.recvierCallBack;
				if(value.isSuccess){
					if (callBack != null&&value.result!=null) {
						callBack.onSuccess(value.result);
					}
				}else{
					if (callBack != null&&value.result!=null) {
						callBack.onFailure(value.msg, value.result);
					}
				}
			}
				break;
			// Timeout messages: value.result and value.msg hold the timeout text, and a missing
			// callback silences them.
			case MSG_CBBACK:{
				ReturnValue value = (ReturnValue) msg.obj;
				ResultCallback callBack=value.recvierCallBack;
				if(callBack != null){
					callBack.onFailure(value.msg, value.result);
				}
				
				
			}			
			break;
			// Non-success answers are always logged, even with no callback.
			case MSG_CBBACK_ERROR:{
				final ReturnValue value = (ReturnValue) msg.obj;
				ResultCallback callBack=value.recvierCallBack;
				if (callBack != null) {
					callBack.onFailure(value.msg, value.result);
				}
				Log.e("IDataBackError", value.msg);
			}
				break;
			// All registered listeners get the device id and the raw status reply, in the order
			// first, secondary, third.
			case MSG_FINISH_IDATA_SUCCESS: {
				
				final ReturnValue value = (ReturnValue) msg.obj;
				if (value.isSuccess) {
					if (value.result != null) {
						if (stateListener != null) {
							stateListener.onStateClick(value.deviceid, value.result);
						}
						if (secondaryStateListener != null) {
							secondaryStateListener.onStateClick(
									value.deviceid, value.result);
						}

						if (thirdStateListener != null) {
							thirdStateListener.onStateClick(
									value.deviceid, value.result);
						}
					}
				}
			}
				break;
			// Posted by IDataBackSuccess only on a non-success status result.
			case MSG_FINISH_IDATA_ERROR: {
				final ReturnValue value = (ReturnValue) msg.obj;
				if (value.result != null) {
					if (stateListener != null) {
						stateListener
								.onBackFailure(value.msg, value.result);
					}
					if (secondaryStateListener != null) {
						secondaryStateListener.onBackFailure(value.msg,
								value.result);
					}

					if (thirdStateListener != null) {
						thirdStateListener.onBackFailure(value.msg,
								value.result);
					}
				}

			}
				break;
			// The message object is the mode id boxed in IDataBackSuccess.
			case MSG_HOST_ALARM: {
				playAlarmSound((Integer) msg.obj);
			}
			default:
				break;
			}
		}
	};

	/**
	 * Mode ids 1 to 4 each play their own sound; any other id plays nothing.
	 */
	private void playAlarmSound(int securitymodeid) {
		if(securitymodeid == 1){
			SoundPlayer.getInstance().play(R.raw.zaijia);
		}else if(securitymodeid == 2){
			SoundPlayer.getInstance().play(R.raw.waichu);
		}else if(securitymodeid == 3){
			SoundPlayer.getInstance().play(R.raw.jiuqing);
		}else if(securitymodeid == 4){
			SoundPlayer.getInstance().play(R.raw.chefang);
		}
	}

	
	

}
