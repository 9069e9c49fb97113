/*
 * Builds the JSON request bodies sent to the plug. Most methods wrap a value in one stream entry
 * through formPayload, and formPayload(List) and getScheduledTasksPayLoad build the same kind of
 * envelope themselves. That envelope holds user_token and a streams array of objects with id plus
 * optional method and value, and it is returned as default-charset bytes. Binary data such as
 * infrared waves and descriptions is Base64 encoded without line wraps. Some builders first call
 * encrypt(context) on the beans they are given, which changes those beans before their wave bytes
 * are read.
 */
package com.ixtetro.plug.impl;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.irdnasdk.IrDnaSdkHelper;
import com.ixtetro.plug.bean.ConstTempBean;
import com.ixtetro.plug.bean.InfaredDuration;
import com.ixtetro.plug.bean.MethodType;
import com.ixtetro.plug.bean.PlugControlData;
import com.ixtetro.plug.bean.PlugTimerControlData;
import com.ixtetro.plug.bean.SleepBean;
import com.ixtetro.plug.bean.Stream;
import com.ixtetro.plug.bean.TimerTaskBean;
import com.ixtetro.plug.constant.AccountType;
import com.ixtetro.plug.constant.ScheduledTaskType;
import com.ixtetro.plug.constant.SwitchOperation;
import com.ixtetro.plug.constant.SwitchType;
import com.ixtetro.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayloadUtils {
	/**
	 * Written into every envelope; setUserToken changes it for all payloads built afterwards.
	 */
	private String userToken;
	private static final String TAG = "PayloadUtils";
	
	public PayloadUtils(String userToken) {
		this.userToken = userToken;
	}
	
	/**
	 * Each bean becomes an object with type, at, action {id, value}, id_seq and enable. For action
	 * id 1202 the value must be a List of PlugTimerControlData. Each entry is encrypted in place,
	 * and its wave is Base64 encoded while its description is copied unencoded. Any other action
	 * value is copied as it is.
	 */
	private JSONArray getTimerTaskValueArray(Context context,List<TimerTaskBean> timerTaskBeans){
		JSONArray ret = new JSONArray();
		for(TimerTaskBean timerTaskBean:timerTaskBeans){
			JSONObject su = new JSONObject();
			su.put("type", timerTaskBean.getType().getValue());
			su.put("at", timerTaskBean.getAt());
			if(timerTaskBean.getAction().getId() == 1202){
				JSONArray  wavesForWholeDay = new JSONArray ();
				
				List<PlugTimerControlData> controlDatas = (List<PlugTimerControlData>) timerTaskBean.getAction().getValue();
				for(PlugTimerControlData pData:controlDatas){
					JSONObject oneDay = new JSONObject();
					
					pData.encrypt(context);
					oneDay.put("wave", Base64.encodeToString(pData.getWave(),Base64.NO_WRAP));
					if(pData.getDescription()!=null){
						oneDay.put("description", pData.getDescription());
					}
					wavesForWholeDay.add(oneDay);
				}
				su.put("action", new JSONObject().fluentPut("id", timerTaskBean.getAction().getId()).fluentPut("value", wavesForWholeDay));
			}else{
				su.put("action", new JSONObject().fluentPut("id", timerTaskBean.getAction().getId()).fluentPut("value", timerTaskBean.getAction().getValue()));
			}
			su.put("id_seq", timerTaskBean.getId_seq());
			su.put("enable", timerTaskBean.getEnable());
			ret.add(su);
		}
		return ret;
	}
	
	public static boolean isContainChinese(String str) {

	    // Compiled on every call; returns true as soon as one character falls within the pattern's
	    // range.
	    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
	    Matcher m = p.matcher(str);
	    if (m.find()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * 构建mqtt标准格式的请求体。
	 * @param streamId 操作的数据流
	 * @param value 相关数据流的值
	 * @return 以byte数组形式返回的请求体。
	 */
	public byte[] formPayload(int streamId,Object value){
		return formPayload(streamId, value, MethodType.METHOD_WRITE);
	}
	
	/**
	 * 构建mqtt标准格式的获取数据流或者控制数据流的包。
	 * @param streamId 操作的数据流
	 * @param value 相关数据流的值
	 * @param method 读写方式，写入时不放入请求体
	 * @return 以byte数组形式返回的请求体。
	 */
	public byte[] formPayload(int streamId,Object value,int method){
		// A write omits method and a null value omits value. For example, formPayload(201, "Lamp")
		// gives user_token plus streams [{id:201, value:"Lamp"}].
		JSONObject payLoadJsonObj = new JSONObject();
		payLoadJsonObj.put("user_token", userToken);
		
		JSONArray stream = new JSONArray();
		JSONObject innerStream = new JSONObject();
		innerStream.put("id", streamId);
		if(method != MethodType.METHOD_WRITE){
			innerStream.put("method", method);
		}
		if(value != null){
			innerStream.put("value", value);
		}
		stream.add(innerStream);
		payLoadJsonObj.put("streams", stream);
		return payLoadJsonObj.toJSONString().getBytes();
	}
	
	public byte[] formPayload(Stream stream){
		if(stream == null){
			// A null stream gives a null payload rather than an envelope.
			return null;
		}
		
		return formPayload(stream.getId(), stream.getValue(), stream.getMethod());
	}
	
	/**
	 * Unlike the single-stream form, each entry always carries method, even for writes; only null
	 * values are left out.
	 */
	public byte[] formPayload (List<Stream> streams){
		JSONObject payLoadJsonObj = new JSONObject();
		payLoadJsonObj.put("user_token", userToken);
		
		JSONArray realStreams = new JSONArray();
		
		for(Stream stream:streams){
			JSONObject realStream = new JSONObject();
			realStream.put("id", stream.getId());
			if(stream.getValue() != null){
				realStream.put("value", stream.getValue());
			}
			realStream.put("method", stream.getMethod());
			realStreams.add(realStream);
		}
		
		payLoadJsonObj.put("streams", realStreams);
		return payLoadJsonObj.toJSONString().getBytes();
	}
	
	public byte[] getAcStatePayload(){
		return formPayload(1201, null, MethodType.METHOD_READ);
	}
	
	public byte[] getAddAccountPayLoad(String sCommand,AccountType type){
		JSONObject payLoadAddAccountObj = new JSONObject();
		// The nested object's user_token is sCommand, while the outer envelope still carries this
		// instance's userToken.
		payLoadAddAccountObj.put("user_token", sCommand);
		payLoadAddAccountObj.put("group", type.getType());
		return formPayload(1102, payLoadAddAccountObj);
	}
	
	/**
	 * A null or empty list returns null. Each entry's frequency and infrared data pass through
	 * IrDnaSdkHelper.getIrCode before Base64 encoding, and its description is Base64 encoded as
	 * well, unlike the timer path.
	 */
	public byte[] getControlPayload(Context context,List<PlugControlData> plugControlDatas){
		if(plugControlDatas == null || plugControlDatas.size() == 0){
			return null;
		}
		JSONArray wavesForWholeDay = new JSONArray ();
		for(PlugControlData pData:plugControlDatas){
			JSONObject oneDay = new JSONObject();
			oneDay.put("wave", Base64.encodeToString(IrDnaSdkHelper.getIrCode(pData.getFreq(), pData.getInfared()),Base64.NO_WRAP));
			if(pData.getDesc()!=null){
				oneDay.put("description", Base64.encodeToString(pData.getDesc(), Base64.NO_WRAP));
			}
			wavesForWholeDay.add(oneDay);
		}
		
		return formPayload(1202, wavesForWholeDay);
	}
	
	public byte[] getDelAccountPayLoad(String sCommand){
		return formPayload(1103, sCommand);
	}
	
	public byte[] getDelMainAccountPayLoad(String sCommand){
		return formPayload(1101, sCommand);
	}
	
	public byte[] getDevNamePayload(){
		// As a write with a null value, the stream holds only id 200; the same holds for 1204
		// below.
		return formPayload(200, null);
	}
	
	/**
	 * Reads all three switch states in one request, one read stream per switch.
	 */
	public byte[] getPlugSwitchStatusPayLoad(){
		List<Stream> streams = new ArrayList<Stream>();
		Stream stream1 = new Stream();
		stream1.setId(SwitchType.STRONGCURRENT.getId());
		stream1.setMethod(MethodType.METHOD_READ);
		
		Stream stream2 = new Stream();
		stream2.setId(SwitchType.USB.getId());
		stream2.setMethod(MethodType.METHOD_READ);
		
		Stream stream3 = new Stream();
		stream3.setId(SwitchType.WIFI_RELAY.getId());
		stream3.setMethod(MethodType.METHOD_READ);
		
		streams.add(stream1);
		streams.add(stream2);
		streams.add(stream3);
		
		return formPayload(streams);
	}
	
	public byte[] getReadIrDatePayload(){
		return formPayload(1204, null);
	}
	
	/**
	 * Sends a single wave object as stream 1202's value, where getControlPayload sends an array.
	 */
	public byte[] getRemoteControlPayload( byte[] waves,byte[] desc){
		JSONObject payLoadJsonObj = new JSONObject();
		payLoadJsonObj.put("wave", Base64.encodeToString(waves,Base64.NO_WRAP));
		if(desc != null){
			payLoadJsonObj.put("description", Base64.encodeToString(desc,Base64.NO_WRAP));
		}
		return formPayload(1202,payLoadJsonObj);
	}
	
	/**
	 * Builds a single read stream without going through formPayload. TIMER_TASK maps to 210 and
	 * CONST_TEMP to 1200; any other type, including null, falls to 1203.
	 */
	public byte[] getScheduledTasksPayLoad(ScheduledTaskType type){
		JSONObject object = new JSONObject();
		object.put("user_token", userToken);

		JSONArray streams = new JSONArray();
		JSONObject arrayValue ;
		if(type == ScheduledTaskType.TIMER_TASK){
			arrayValue = new JSONObject();
			arrayValue.put("id", 210);
			
		}else if(type == ScheduledTaskType.CONST_TEMP){
			arrayValue = new JSONObject();
			arrayValue.put("id", 1200);
		}else{
			arrayValue = new JSONObject();
			arrayValue.put("id", 1203);
			
		}
		arrayValue.put("method", MethodType.METHOD_READ);
		streams.add(arrayValue);
		
		object.put("streams", streams);
		return object.toJSONString().getBytes();
	}
	
	/**
	 * A null duration list still sends an empty data array. Each duration entry holds one
	 * infrareds object with a Base64 wave and description.
	 */
	public byte[] getSetConstTempPayload(ConstTempBean bean){
		
		JSONObject value = new JSONObject();
		value.put("enable", bean.getEnable());
		JSONArray data = new JSONArray();
		if(bean.getInfaredDurations()!=null){

			for( InfaredDuration id : bean.getInfaredDurations()){
				JSONObject ar = new JSONObject();
				ar.put("duration", id.getDuration());
				JSONObject infare = new JSONObject();
				infare.put("wave",Base64.encodeToString(id.getInfared(),Base64.NO_WRAP));
				infare.put("description",Base64.encodeToString(id.getDesc(),Base64.NO_WRAP));
				
				ar.put("infrareds",infare);
				data.add(ar);
			}
		
		}
		value.put("data", data);
		return formPayload(1200, value);
	
	}
	
	public byte[] getSetDeviceNamePayLoad(String deviceName){
		return formPayload(201, deviceName);
	}
	
	public byte[] getSetMainAccoutPayload(String sCommand){
		return formPayload(1100, sCommand);
	}
	
	/**
	 * Each SleepBean is encrypted in place before its wave is read. A missing wave is logged and
	 * that timer's infrared object carries only description. The whole object is wrapped in a
	 * one-element array.
	 */
	public byte[] getSetSleepStatePayload(List<SleepBean> sleepBeans,int enable,Context context){
		JSONObject object = new JSONObject();
		object.put("enable", enable);
		
		JSONArray timers =  new JSONArray();
		for(SleepBean sleepBean:sleepBeans){
			sleepBean.encrypt(context);
			JSONObject timer = new JSONObject();
			timer.put("timestamp", sleepBean.getTimestamp());
			
			JSONObject infrared = new JSONObject();
			if(sleepBean.getWave()!=null){
				infrared.put("wave", Base64.encodeToString(sleepBean.getWave(),Base64.NO_WRAP));
			}else{
				LogUtil.e(TAG, "IrData transfer to plug pattern failed! sleepBeans is null!");
			}
			infrared.put("description", Base64.encodeToString(sleepBean.getDesc(), Base64.NO_WRAP));
			timer.put("infrared", infrared);
			timers.add(timer);
		}
		
		object.put("timers", timers);
		
		JSONArray value = new JSONArray();
		value.add(object);
		
		return formPayload(1203, value);
	}
	
	public byte[] getSetTempThresholdPayLoad(int temp){
		return formPayload(1205, temp);
	}
	
	public byte[] getSetWorkStatus(String ssid, String bssid, String password){
		JSONObject object = new JSONObject();
		object.put("mode", "Station");
		
		JSONObject station = new JSONObject();
		
		JSONObject Connect_Station = new JSONObject();
		Connect_Station.put("ssid", ssid);
		// bssid is added only when the ssid has a character in isContainChinese's range; otherwise
		// the plug gets just the ssid and password.
		if(isContainChinese(ssid)){
			Connect_Station.put("bssid", bssid);
		}
		Connect_Station.put("password", password);
		
		station.put("Connect_Station", Connect_Station);
		
		object.put("station", station);
		
		return formPayload(402, object);
	}
	
	public byte[] getTimerTaskPayload(Context context,List<TimerTaskBean> timerTaskBeans){
		return formPayload(210, getTimerTaskValueArray(context,timerTaskBeans));
	}
	
	public byte[] getUpdateDevicePayload(String url,String version){
		JSONObject object = new JSONObject();
		object.put("url", url);
		// ver is left out when null or empty, so only url is sent.
		if(version != null && !version.equals("")){
			object.put("ver", version);
		}
		return formPayload(202, object);
	}
	
	public byte[] getsetSwitchPayLoad(SwitchType switchType,SwitchOperation switchOperation){
		// The switch's id picks the stream and the operation's id is written as its value.
		return formPayload(switchType.getId(), switchOperation.getId());
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
