/*
 * Sends the same plug commands over MQTT and keeps one shared instance per plug token in a static
 * map. getInstance checks for a stored user token, then either creates an instance, which connects
 * MqttUtils at once, or reuses the cached one, refreshing its token and reconnecting it if it
 * reports not connected. Each request method builds a payload with PayloadUtils and publishes it
 * through MqttUtils together with the caller's callback. disconnect closes the link and drops the
 * instance from the map, so the next getInstance for that token builds a fresh one. The map is
 * touched only under the class lock, while most request methods lock the instance.
 */
package com.ixtetro.plug.impl;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.plug.api.PlugCommunicate;
import com.ixtetro.irdnasdk.IrDnaSdkHelper;
import com.ixtetro.network.service.PreferenceUtils;
import com.ixtetro.plug.bean.ConstTempBean;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.bean.PlugControlData;
import com.ixtetro.plug.bean.SleepBean;
import com.ixtetro.plug.bean.Stream;
import com.ixtetro.plug.bean.TimerTaskBean;
import com.ixtetro.plug.constant.AccountType;
import com.ixtetro.plug.constant.ScheduledTaskType;
import com.ixtetro.plug.constant.SwitchOperation;
import com.ixtetro.plug.constant.SwitchType;
import com.ixtetro.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlugCommunicateOnMqtt implements PlugCommunicate {
    private static final String TAG = "PlugCommunicateOnMqtt";
    /**
     * Keyed by plug token, holding at most one instance per token; it is read and written only in
     * getInstance (static synchronized) and in disconnect's class-locked block.
     */
    private static Map<String, PlugCommunicateOnMqtt> mqttClients = new HashMap<String, PlugCommunicateOnMqtt>();

    private MqttUtils mqttUtils;
    private PayloadUtils payloadUtils;
    private Context mContext;

    private Plug plug;


    /**
     * Private so that instances come only from getInstance and stay registered in the map; the
     * connection is opened during construction.
     */
    private PlugCommunicateOnMqtt(String user, Plug plug, Context context) {
        this.mContext = context;
        this.plug = plug;
        this.mqttUtils = new MqttUtils(plug, context);
        mqttUtils.connect();
        this.payloadUtils = new PayloadUtils(user);
    }

    private void connect() {
        // The null check guards against an instance whose mqttUtils was cleared by disconnect.
        if (mqttUtils != null)
            mqttUtils.connect();
    }

    public static synchronized PlugCommunicateOnMqtt getInstance(Plug plug, Context context) {
        PlugCommunicateOnMqtt mqttClient = null;
        String userToken = PreferenceUtils.getUserToken(context);

        // Same rule as the CoAP variant: with no stored token (null or empty), no instance can be
        // obtained.
        if (userToken == null || userToken.equals("")) {
            throw new IllegalStateException("Sdk not init!Call IIxtetroPlugNetService.init first!");
        }

        // Looks up by token, so a second Plug object with the same token gets the cached instance,
        // which keeps the plug and context it was first built with.
        if ((mqttClient = mqttClients.get(plug.getToken())) == null) {
            mqttClient = new PlugCommunicateOnMqtt(userToken, plug, context);
            mqttClients.put(plug.getToken(), mqttClient);
        } else {
            // Pushes the currently stored token into the cached instance, so a token change after
            // creation reaches later payloads.
            mqttClient.setUserToken(userToken);

            // Reconnects only when isConnected reports false; a connected instance is returned as
            // is.
            if (!mqttClient.isConnected())
                mqttClient.connect();
        }
        return mqttClient;
    }

    public synchronized void addAccount(String account, AccountType accountType, StatusCallback statusCallback) {

        LogUtil.e(TAG, "mqtt addAccount,account:" + account + ",type:" + accountType);
        byte[] data = payloadUtils.getAddAccountPayLoad(account, accountType);
        mqttUtils.publish(statusCallback, data);
    }

    @Override
    public void control(List<PlugControlData> datas, StatusCallback statusCallback) {
        byte[] data = payloadUtils.getControlPayload(mContext, datas);
        // A null payload reports 100 without publishing.
        if (null == data) {
            statusCallback.getResult(100);
            return;
        }

        mqttUtils.publish(statusCallback, data);
    }


    public synchronized void delAccount(String account, StatusCallback statusCallback) {

        LogUtil.e(TAG, "mqtt delAccount:" + account);
        byte[] data = payloadUtils.getDelAccountPayLoad(account);
        mqttUtils.publish(statusCallback, data);
    }

    @Override
    public synchronized void delMainAccount(String user, StatusCallback statusCallback) {

        LogUtil.e(TAG, "mqtt delMainAccount:" + user);
        byte[] data = payloadUtils.getDelMainAccountPayLoad(user);
        mqttUtils.publish(statusCallback, data);
    }

    public void disconnect() {
        // Locks the class, like getInstance, so removal cannot interleave with a lookup for the
        // same token.
        synchronized (PlugCommunicateOnMqtt.class) {
            if (mqttUtils != null) {
                LogUtil.e(TAG, "mqtt disconnect...");
                mqttUtils.disconnect();
            }
            // Removing the entry makes the next getInstance for this token create and connect a
            // new instance.
            mqttClients.remove(plug.getToken());

            // The instance cannot be used after this, because the request methods dereference
            // mqttUtils without a check; callers need a new instance from getInstance.
            mqttUtils = null;
            mContext = null;
        }
    }

    /**
     * 查询空调状态
     *
     * @param acStateCallback
     */
    public synchronized void getACState(AcStateCallback acStateCallback) {
        LogUtil.e(TAG, "mqtt getACState");
        byte[] data = payloadUtils.getAcStatePayload();
        mqttUtils.publish(acStateCallback, data);
    }

    public synchronized void getConstTempTasks(ConstTempCallback constTempWrapperCallback) {
        LogUtil.e(TAG, "mqtt getConstTempTasks");
        byte[] data = payloadUtils.getScheduledTasksPayLoad(ScheduledTaskType.CONST_TEMP);
        mqttUtils.publish(constTempWrapperCallback, data);
    }

    public synchronized void getDeviceInfo(final DeviceInfoCallback infoCallback) {
        LogUtil.e(TAG, "mqtt getDeviceInfo");
        byte[] data = payloadUtils.getDevNamePayload();
        mqttUtils.publish(infoCallback, data);
    }

    /**
     * 查询插座开关状态
     *
     * @param getPlugSwitchCallBack
     */
    public synchronized void getPlugSwitchStatus(PlugSwitchCallback getPlugSwitchCallBack) {
        LogUtil.e(TAG, "mqtt getSleepCurveTasks");
        byte[] data = payloadUtils.getPlugSwitchStatusPayLoad();
        mqttUtils.publish(getPlugSwitchCallBack, data);
    }

    public synchronized void getSleepCurveTasks(SleepCurveCallback sleepCurveWrapperCallback) {
        LogUtil.e(TAG, "mqtt getSleepCurveTasks");
        byte[] data = payloadUtils.getScheduledTasksPayLoad(ScheduledTaskType.SLEEP_CURVE);
        mqttUtils.publish(sleepCurveWrapperCallback, data);
    }

    public synchronized void getTimerTasks(final TimerTaskCallback timerTaskCallback) {
        LogUtil.e(TAG, "mqtt getTimerTasks");
        byte[] data = payloadUtils.getScheduledTasksPayLoad(ScheduledTaskType.TIMER_TASK);
        mqttUtils.publish(timerTaskCallback, data);
    }

    public boolean isConnected() {
        // Returns false once disconnect has cleared mqttUtils; otherwise it defers to MqttUtils.
        if (mqttUtils != null)
            return mqttUtils.isConnected();
        else
            return false;
    }

    public synchronized void readIrSignal(final IrSignalCallback callBack) {
        LogUtil.e(TAG, "mqtt readIrSignal");

        // IRequest receives streams that are already parsed, so no CoAP response handling is
        // needed here.
        IRequest irequest = new IRequest() {

            @Override
            public void getReturn(List<Stream> streams) {
                // A null or empty stream list reports -1 with no data.
                if (streams == null || streams.size() == 0) {
                    callBack.onIrData(-1, null);
                    return;
                }
                Stream stream = streams.get(0);
                try {
                    LogUtil.e("PlugConfig", "errcode:" + stream.getErrorcode());
                    // On error code 0 the value must be a JSONObject holding a Base64 "wave"
                    // field, decoded without wrapping and converted with first argument 0; other
                    // codes are passed on with null data.
                    if (stream.getErrorcode() == 0) {
                        IrDnaSdkHelper.IrData irData = null;
                        String data = ((JSONObject) stream.getValue()).getString("wave");
                        byte[] ir = Base64.decode(data, Base64.NO_WRAP);
                        irData = IrDnaSdkHelper.convertIrCode(0, ir);
                        callBack.onIrData(stream.getErrorcode(), irData);
                    } else {
                        callBack.onIrData(stream.getErrorcode(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A decoding failure reports the stream's own error code with null data; for
                    // example, errcode 0 with a malformed wave yields (0, null).
                    callBack.onIrData(stream == null ? 100 : stream.getErrorcode(), null);
                }
            }
        };
        byte[] data = payloadUtils.getReadIrDatePayload();
        // Uses the long-timeout publish, unlike the other requests, which call publish.
        mqttUtils.publishLongTimeOut(irequest, data);
    }

    public synchronized void remoteControl(int devtype, byte[] irCodes, byte[] irCodeDesc, StatusCallback statusCallback) {
        LogUtil.e(TAG, "mqtt remoteControl desc:" + irCodeDesc);
        // A null conversion result for the device type is reported as 100 and nothing is
        // published.
        byte[] irCode = IrDnaSdkHelper.getIrCode(devtype, irCodes);
        if (null == irCode) {
            LogUtil.e(TAG, "IrData transfer data format failed!");
            statusCallback.getResult(100);
            return;
        }
        byte[] data = payloadUtils.getRemoteControlPayload(irCode, irCodeDesc);
        mqttUtils.publish(statusCallback, data);
    }

    /**
     * 设置空调恒温任务
     *
     * @param constTempWrapper
     * @param statusCallback
     */
    public synchronized void setConstTemp(ConstTempBean constTempWrapper, StatusCallback statusCallback) {
        LogUtil.e(TAG, "mqtt setConstTemp:" + JSONObject.toJSONString(constTempWrapper));
        // The payload carries the bean's encrypted(mContext) form, while the log line shows the
        // unencrypted bean.
        byte[] data = payloadUtils.getSetConstTempPayload(constTempWrapper.encrypted(mContext));
        mqttUtils.publish(statusCallback, data);
    }

    public synchronized void setDeviceName(String devName, StatusCallback statusCallback) {

        LogUtil.e(TAG, "mqtt setDeviceName:" + devName);
        byte[] data = payloadUtils.getSetDeviceNamePayLoad(devName);
        mqttUtils.publish(statusCallback, data);
    }

    public synchronized void setMainAccount(String mainAccount, StatusCallback statusCallback) {

        LogUtil.e(TAG, "mqtt setMainAccount:" + mainAccount);
        byte[] data = payloadUtils.getSetMainAccoutPayload(mainAccount);
        mqttUtils.publish(statusCallback, data);
    }

    public synchronized void setSleepState(List<SleepBean> sleepStates, int powerOffSec, final StatusCallback statusCallback) {

        LogUtil.e(TAG, "mqtt setSleepState:" + JSONObject.toJSONString(sleepStates) + ",enable:" + powerOffSec);
        byte[] data = payloadUtils.getSetSleepStatePayload(sleepStates, powerOffSec, mContext);
        mqttUtils.publish(statusCallback, data);
    }

    /**
     * 设置插座开关
     *
     * @param type
     * @param operation
     * @param statusCallback
     */
    public synchronized void setSwitch(SwitchType type, SwitchOperation operation, StatusCallback statusCallback) {
        LogUtil.e(TAG, "mqtt setSwitch type:" + type + ",operation:" + operation);
        byte[] data = payloadUtils.getsetSwitchPayLoad(type, operation);
        mqttUtils.publish(statusCallback, data);
    }

    public void setTempThreshold(int temp, StatusCallback statusCallback) {
        LogUtil.e(TAG, "mqtt getACState");
        byte[] data = payloadUtils.getSetTempThresholdPayLoad(temp);
        mqttUtils.publish(statusCallback, data);
    }

    public void setUserToken(String user) {
        // Only PayloadUtils keeps the token here; the class has no token field of its own.
        payloadUtils.setUserToken(user);
    }

    public synchronized void timerTask(List<TimerTaskBean> timerTasks, StatusCallback statusCallback) {
        LogUtil.e(TAG, "mqtt timerTask" + JSONArray.toJSONString(timerTasks));
        byte[] data = payloadUtils.getTimerTaskPayload(mContext, timerTasks);
        mqttUtils.publish(statusCallback, data);
    }

    public synchronized void updateDevice(String url, String md5, final StatusCallback callBack) {
        LogUtil.e(TAG, "mqtt updateDevice");
        // Wraps the caller's callback because the publish result only acknowledges the update
        // command; the outcome arrives later on a stream topic.
        StatusCallback statusCallback = new StatusCallback() {

            @Override
            public void getResult(int result) {
                if (result == 0) {
                    // On success, listens on "v1/feeds/<token>/streams/202" through
                    // MqttMsgListener with 150000L and the context; plug is the one the cached
                    // instance was created with.
                    new MqttMsgListener("v1/feeds/" + plug.getToken() + "/streams/202", new MqttMsgListener.CallBackMqttMsgArrived() {
                        @Override
                        public void onMsgArrived(String message) {
                            if (message != null) {
                                try {
                                    JSONObject jsobj = JSONObject.parseObject(message);
                                    List<Stream> streams = new ArrayList<Stream>();
                                    streams = JSONArray.parseArray(jsobj.getString("streams"), Stream.class);
                                    // The first element of the message's "streams" array supplies
                                    // the final error code; bad JSON or an empty array throws and
                                    // falls through to 100.
                                    callBack.getResult(streams.get(0).getErrorcode());
                                    return;
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "coap parse response error!");
                                }
                            }
                            // Reached for a null message or any parse failure.
                            callBack.getResult(100);
                        }
                    }, 150000L, mContext);

                } else
                    callBack.getResult(result);
            }
        };
        byte[] data = payloadUtils.getUpdateDevicePayload(url, md5);
        mqttUtils.publish(statusCallback, data);
    }
}
