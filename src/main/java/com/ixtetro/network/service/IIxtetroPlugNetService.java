/*
 * Declares a callback-based network service for plug devices: each operation takes its inputs plus
 * a listener and returns void, so results reach the caller only through that listener. Every
 * listener is a nested single-method interface whose method takes an int code first and any
 * payload after it, such as a list of beans or some strings. The bean types imported here are the
 * payloads those listeners carry.
 */
package com.ixtetro.network.service;

import com.ixtetro.plug.bean.AuthenDevice;
import com.ixtetro.plug.bean.PlugUpgradeInfo;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.plug.bean.UserDevice;
import com.ixtetro.plug.bean.UserTokens;

import java.util.List;

public interface IIxtetroPlugNetService {


    public interface CallBackOnSensorDataLoaded {
        void onSensorDataLoaded(int error_code, List<SensorData> data);
    }

    public interface CallBackOnDeviceRemoteSaved {
        void onDeviceRemoteSaved(int error_code);
    }

    public interface CallBackOnModifyDeviceName {
        void onModifyDeviceName(int error_code);
    }

    public interface CallBackOnAuthenCodeBuilded {
        void onAuthenCodeBuilded(int error_code, String devive_token, String headcode, String tailcode);
    }

    public interface CallBackOnDeviceUsersLoaded {
        void onDeviceUsersLoaded(int error_code, List<UserTokens> userTokens);
    }

    public interface CallBackOnSaveAuthen {
        void onAuthenSaved(int err_code);
    }

    public interface CallBackOnLoadDeviceAuthInfo {
        void onDeviceAuthInfoLoaded(int err_code, List<UserDevice> userDevices);
    }

    public interface CallBackOnUpgradeInfoLoaded {
        void onUpgradeInfoLoaded(int errcode, PlugUpgradeInfo sendInfo);
    }

    public interface CallBackOnUserDeleted {
        void onUserDeleted(int errcode);
    }

    /**
     * 初始化状态回调
     */
    public interface CallBackOnInitDone {
        /**
         * Unlike most listeners here, this one and CallBackOnAuthenInfoGetted also carry a message
         * string next to the code.
         */
        void onInitDone(int errcode, String errmsg);
    }

    /**
     * token请求回调
     */
    public interface CallBackOnAuthenGetted {
        void onAuthenGetted(int errcode);
    }

    public interface CallBackOnAuthenInfoGetted {
        void onAuthenInfoGetted(int errcode, String errmsg);
    }

    /**
     * 设备列表请求回调
     */
    public interface CallBackOnAuthenDevicesLoaded {
        void onAuthenedDeviceLoaded(int errcode, List<AuthenDevice> authenDevices);
    }


    void init(IIxtetroPlugNetService.CallBackOnInitDone callBackOnInitDone);

    /**
     * Credentials are plain String arguments, and CallBackOnAuthenGetted reports only a code, with
     * no token passed back through it.
     */
    void getAuthen(String username, String password, CallBackOnAuthenGetted callBackOnAuthenGetted);

    void loadAuthenedDevices(String user_name, CallBackOnAuthenDevicesLoaded callBackOnAuthenDevicesLoaded);

    void modifyDeviceName(String name, String device_token, CallBackOnModifyDeviceName callBackOnModifyDeviceName);

    /**
     * group is an int, matching the group field of AuthenDevice and UserTokens.
     */
    void buildAuthenCode(String authenName, String remoteId, int group, CallBackOnAuthenCodeBuilded callBackOnAuthenCodeBuilded);

    /**
     * Takes the user, an authen code and a wifi name; the listener receives only a code.
     */
    void deleteUser(String user_name, String authen_code, String wifi_name, CallBackOnUserDeleted callBackOnUserDeleted);
}
