// Stand-in for the plug SDK's command interface: what the MQTT and CoAP senders share, and the
// callbacks that turn a plug's reply streams into results.
package com.plug.api;

import com.alibaba.fastjson.JSON;
import com.c.a.a_2;
import com.client.plug.PlugClient;
import com.ixtetro.irdnasdk.IrDnaSdkHelper;
import com.ixtetro.plug.bean.DeviceInfoBean;
import com.ixtetro.plug.bean.PlugControlData;
import com.ixtetro.plug.bean.Stream;
import com.ixtetro.plug.constant.ErrCode;
import com.plug.client.PlugControlClient;
import com.plug.command.PlugCommand;

import java.util.List;

public interface PlugCommunicate extends PlugControlClient, PlugCommand {

    /** Sends IR frames (stream 1202). */
    void control(List<PlugControlData> datas, StatusCallback statusCallback);

    /** Removes the plug's main account (stream 1101). */
    void delMainAccount(String user, StatusCallback statusCallback);

    /**
     * The reply to one request: its streams, or null when none came in time or it could not be
     * read. The senders call only this; the callbacks below turn it into their result.
     */
    interface IRequest extends a_2.i, PlugClient.ResponseCallBack {
        void getReturn(List<Stream> streams);
    }

    /** Result code of a request: the first stream's errorcode (0 = done), -1 without a reply. */
    abstract class StatusCallback implements IRequest {
        public abstract void getResult(int result);

        @Override
        public void getReturn(List<Stream> streams) {
            if (streams == null || streams.isEmpty()) {
                getResult(ErrCode.ERR_NET);
            } else {
                getResult(streams.get(0).getErrorcode());
            }
        }
    }

    /** The plug's device info (stream 200); info is non-null exactly when result is 0. */
    abstract class DeviceInfoCallback implements IRequest {
        public abstract void getResult(int result, DeviceInfoBean info);

        @Override
        public void getReturn(List<Stream> streams) {
            if (streams == null || streams.isEmpty()) {
                getResult(ErrCode.ERR_NET, null);
                return;
            }
            Stream stream = streams.get(0);
            if (stream.getErrorcode() != 0) {
                getResult(stream.getErrorcode(), null);
                return;
            }
            DeviceInfoBean info = null;
            Object value = stream.getValue();
            try {
                if (value != null) {
                    info = JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value),
                            DeviceInfoBean.class);
                }
            } catch (Exception e) {
                info = null;
            }
            getResult(info == null ? ErrCode.ERR_FAIL : ErrCode.ERR_OK, info);
        }
    }

    /** Air conditioner state (stream 1201), as the raw reply. */
    interface AcStateCallback extends IRequest {
    }

    /** Constant-temperature task (stream 1200), as the raw reply. */
    interface ConstTempCallback extends IRequest {
    }

    /** Switch states (streams 1301 to 1303), as the raw reply. */
    interface PlugSwitchCallback extends IRequest {
    }

    /** Sleep curve (stream 1203), as the raw reply. */
    interface SleepCurveCallback extends IRequest {
    }

    /** Timer tasks (stream 210), as the raw reply. */
    interface TimerTaskCallback extends IRequest {
    }

    /** A learnt IR signal (stream 1204). */
    interface IrSignalCallback {
        void onIrData(int result, IrDnaSdkHelper.IrData data);
    }
}
