/*
 * Sends plug commands to one device directly over CoAP. Each request method asks PayloadUtils for
 * a byte payload and passes it, with the caller's callback, to CoapUtils. CoapUtils targets a
 * resource path built from the plug's token at the plug's IP. The user token read from preferences
 * at construction goes into PayloadUtils and so into every payload. Most request methods are
 * synchronized on the instance, so building and sending from several threads happens one request
 * at a time. readIrSignal handles the raw CoAP response itself, and updateDevice follows a
 * successful CoAP send by waiting for a result on an MQTT topic.
 */
package com.ixtetro.plug.impl;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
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
import java.util.Arrays;
import java.util.List;

import org.ws4d.coap.interfaces.CoapClient;
import org.ws4d.coap.interfaces.CoapClientChannel;
import org.ws4d.coap.interfaces.CoapResponse;
import org.ws4d.coap.messages.AbstractCoapMessage;

public class PlugCommunicateOnCoap implements PlugCommunicate {
    private static final String TAG = "PlugCommunicateOnCoap";
    /**
     * "guest" is only an initial value: the constructor replaces it with the stored token before
     * any payload is built.
     */
    private String user_token = "guest";
    private CoapUtils coapUtils;
    private PayloadUtils payloadUtils;
    private Context mContext;

    private Plug plug;

    public PlugCommunicateOnCoap(Plug plug, Context context) {
        // Fails fast with IllegalStateException when no token is stored, whether null or empty, so
        // an instance always starts with a non-empty token.
        this.user_token = PreferenceUtils.getUserToken(context);
        if (user_token == null || user_token.equals("")) {
            throw new IllegalStateException("Sdk not init!Call IIxtetroPlugNetService.init first!");
        }
        this.plug = plug;
        this.mContext = context;

        // The user is masked in this log line, while the whole plug is serialized to JSON.
        LogUtil.e(TAG, "PlugCommunicateOnCoap,user:***,plug:" + JSON.toJSONString(plug));
        // Requests go to "/v1/feeds/<plug token>/request" at the plug's IP; setCoapIp can later
        // change the IP while the path stays fixed.
        coapUtils = new CoapUtils("/v1/feeds/" + plug.getToken() + "/request", this.plug.getIp());
        payloadUtils = new PayloadUtils(user_token);
    }

    public synchronized void addAccount(String account, AccountType accountType, StatusCallback callback) {
        byte[] data = payloadUtils.getAddAccountPayLoad(account, accountType);
        coapUtils.sendCoapMessage(callback, data);
    }

    @Override
    public synchronized void control(final List<PlugControlData> controlDatas, final StatusCallback statusCallback) {
        byte[] data = payloadUtils.getControlPayload(mContext, controlDatas);
        // A null payload means the control data could not be turned into bytes, so the callback
        // gets 100 at once and nothing is sent.
        if (null == data) {
            statusCallback.getResult(100);
            return;
        }
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public synchronized void delAccount(String user, StatusCallback statusCallback) {
        byte[] data = payloadUtils.getDelAccountPayLoad(user);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    @Override
    public synchronized void delMainAccount(String user, StatusCallback statusCallback) {

        byte[] data = payloadUtils.getDelMainAccountPayLoad(user);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public void disconnect() {
        coapUtils.disconnect();
    }

    /**
     * 查询空调状态
     *
     * @param acStateCallback
     */
    public synchronized void getACState(AcStateCallback acStateCallback) {
        byte[] data = payloadUtils.getAcStatePayload();
        coapUtils.sendCoapMessage(acStateCallback, data);
    }

    public String getCoapIp() {
        // Returns an empty string only when coapUtils is null; the constructor always sets it.
        if (coapUtils != null)
            return coapUtils.getIp();
        return "";
    }


    public synchronized void getConstTempTasks(ConstTempCallback constTempWrapperCallback) {
        byte[] data = payloadUtils.getScheduledTasksPayLoad(ScheduledTaskType.CONST_TEMP);
        coapUtils.sendCoapMessage(constTempWrapperCallback, data);
    }

    public synchronized void getDeviceInfo(final DeviceInfoCallback infoCallback) {
        byte[] data = payloadUtils.getDevNamePayload();
        coapUtils.sendCoapMessage(infoCallback, data);
    }

    /**
     * 查询插座开关状态
     *
     * @param getPlugSwitchCallBack
     */
    public synchronized void getPlugSwitchStatus(PlugSwitchCallback getPlugSwitchCallBack) {
        byte[] data = payloadUtils.getPlugSwitchStatusPayLoad();
        coapUtils.sendCoapMessage(getPlugSwitchCallBack, data);
    }


    public synchronized void getSleepCurveTasks(SleepCurveCallback sleepCurveWrapperCallback) {
        byte[] data = payloadUtils.getScheduledTasksPayLoad(ScheduledTaskType.SLEEP_CURVE);
        coapUtils.sendCoapMessage(sleepCurveWrapperCallback, data);
    }

    public synchronized void getTimerTasks(final TimerTaskCallback timerTaskCallback) {
        byte[] data = payloadUtils.getScheduledTasksPayLoad(ScheduledTaskType.TIMER_TASK);
        // The timer-task query passes 30000 as an extra argument to sendCoapMessage, where the
        // other queries use the two-argument form.
        coapUtils.sendCoapMessage(timerTaskCallback, data, 30000);
    }

    public boolean isConnected() {
        // Reports true unconditionally, without consulting coapUtils.
        return true;
    }

    public synchronized void readIrSignal(final IrSignalCallback callBack) {
        // 读取红外信号超时比较长
        AbstractCoapMessage.setLongTimeout();

        // A dedicated CoapClient is used instead of a wrapper callback, so the response stream can
        // be decoded as IR data here.
        CoapClient coapClient = new CoapClient() {

            @Override
            public void onConnectionFailed(CoapClientChannel channel, boolean notReachable, boolean tcp) {
                // A failed or unreachable connection reports -1 with no data.
                callBack.onIrData(-1, null);
            }

            @Override
            public void onResponse(CoapClientChannel channel, CoapResponse coapResponse) {
                List<Stream> streams = CoapUtils.parseResponse(coapResponse);

                // An empty or unparsable response also reports -1.
                if (streams == null || streams.size() == 0) {
                    callBack.onIrData(-1, null);
                    return;
                }

                // Only the first stream is examined; any further streams are ignored.
                Stream stream = streams.get(0);
                try {
                    LogUtil.e(TAG, "errcode:" + stream.getErrorcode());
                    // On error code 0 the value must be a JSONObject with a Base64 "wave" field,
                    // decoded without line wrapping; convertIrCode, called with first argument 0,
                    // turns those bytes into IrData.
                    if (stream.getErrorcode() == 0) {
                        IrDnaSdkHelper.IrData irData = null;
                        String data = ((JSONObject) stream.getValue()).getString("wave");
                        byte[] ir = Base64.decode(data, Base64.NO_WRAP);
                        LogUtil.e(TAG, "wave:" + Arrays.toString(ir));
                        irData = IrDnaSdkHelper.convertIrCode(0, ir);
                        callBack.onIrData(stream.getErrorcode(), irData);
                    } else {
                        callBack.onIrData(stream.getErrorcode(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while decoding, such as a value that is not a JSONObject or a
                    // missing "wave", reports the stream's own error code with null data. For
                    // example, a stream with errcode 0 and a malformed wave reaches the callback
                    // as (0, null).
                    callBack.onIrData(stream == null ? 100 : stream.getErrorcode(), null);
                }
            }
        };
        byte[] data = payloadUtils.getReadIrDatePayload();
        // Sent once through the custom client instead of the callback-based sendCoapMessage.
        coapUtils.sendCoapMessageOneShot(coapClient, data);

    }

    public synchronized void remoteControl(int devtype, byte[] irCodes, byte[] irCodeDesc, StatusCallback statusCallback) {
        // Converts the raw codes for the given device type; a null result means the format could
        // not be converted, which is reported as 100 without sending.
        byte[] irCode = IrDnaSdkHelper.getIrCode(devtype, irCodes);
        if (null == irCode) {
            LogUtil.e(TAG, "IrData transfer data format failed!");
            statusCallback.getResult(100);
            return;
        }

        byte[] data = payloadUtils.getRemoteControlPayload(irCode, irCodeDesc);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public void setCoapIp(String coapIp) {
        if (coapUtils != null)
            coapUtils.setIp(coapIp);
    }

    /**
     * 设置空调恒温任务
     *
     * @param constTempWrapper
     * @param statusCallback
     */
    public synchronized void setConstTemp(ConstTempBean constTempWrapper, StatusCallback statusCallback) {
        // The payload carries the bean's encrypted(mContext) form, not the bean as passed.
        byte[] data = payloadUtils.getSetConstTempPayload(constTempWrapper.encrypted(mContext));
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public synchronized void setDeviceName(String devName, StatusCallback statusCallback) {
        byte[] data = payloadUtils.getSetDeviceNamePayLoad(devName);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public synchronized void setMainAccount(String mainAccount, StatusCallback statusCallback) {
        byte[] data = payloadUtils.getSetMainAccoutPayload(mainAccount);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public synchronized void setSleepState(List<SleepBean> sleepStates, int powerOffSec, StatusCallback statusCallback) {

        byte[] data = payloadUtils.getSetSleepStatePayload(sleepStates, powerOffSec, mContext);

        coapUtils.sendCoapMessage(statusCallback, data);
    }

    /**
     * 设置插座开关
     *
     * @param type
     * @param operation
     * @param statusCallback
     */
    public synchronized void setSwitch(SwitchType type, SwitchOperation operation, StatusCallback statusCallback) {
        byte[] data = payloadUtils.getsetSwitchPayLoad(type, operation);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    /**
     * 设置插座温度阈值
     *
     * @param temp
     * @param statusCallback
     */
    public synchronized void setTempThreshold(int temp, StatusCallback statusCallback) {

        byte[] data = payloadUtils.getSetTempThresholdPayLoad(temp);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public void setUserToken(String user_token) {
        // Keeps the field and PayloadUtils in step, so payloads built afterwards carry the new
        // token.
        this.user_token = user_token;
        payloadUtils.setUserToken(user_token);
    }

    public synchronized void setWorkStatus(String cmd, String resource, String mcuid, StatusCallback statusCallback) {

        byte[] data = payloadUtils.getSetWorkStatus(cmd, resource, mcuid);
        coapUtils.sendCoapMessage(statusCallback, data);
    }

    public synchronized void timerTask(List<TimerTaskBean> timerTasks, StatusCallback statusCallback) {

        byte[] data = payloadUtils.getTimerTaskPayload(mContext, timerTasks);
        coapUtils.sendCoapMessage(statusCallback, data, 30000);
    }

    public synchronized void updateDevice(String url, String md5, final StatusCallback callBack) {
        // Wraps the caller's callback: the CoAP result only acknowledges the update command, and
        // the final outcome arrives later over MQTT.
        StatusCallback statusCallback = new StatusCallback() {

            @Override
            public void getResult(int result) {
                if (result == 0) {
                    // On success, listens on "v1/feeds/<token>/streams/202" (no leading slash,
                    // unlike the CoAP path), passing 150000L and the context to MqttMsgListener.
                    new MqttMsgListener("v1/feeds/" + plug.getToken() + "/streams/202", new MqttMsgListener.CallBackMqttMsgArrived() {
                        @Override
                        public void onMsgArrived(String message) {
                            if (message != null) {
                                try {
                                    JSONObject jsobj = JSONObject.parseObject(message);
                                    List<Stream> streams = new ArrayList<Stream>();
                                    streams = JSONArray.parseArray(jsobj.getString("streams"), Stream.class);
                                    // Expects a JSON object whose "streams" array holds Stream
                                    // items; the first item's error code becomes the final result.
                                    // Bad JSON or an empty array throws and falls through to 100.
                                    callBack.getResult(streams.get(0).getErrorcode());
                                    return;
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "coap parse response error!");
                                }
                            }
                            // Reached for a null message or a parse failure.
                            callBack.getResult(100);
                        }
                    }, 150000L, mContext);
                } else
                    callBack.getResult(result);
            }
        };
        byte[] data = payloadUtils.getUpdateDevicePayload(url, md5);
        coapUtils.sendCoapMessage(statusCallback, data);
    }
}
