package com.syrora.smallhost.tool;

import com.syrora.smallhost.config.XHCAppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建与设备通信的消息
 * 
 */
public class JsonMessages {

    /**
     * 构建模式配置 JSON
     * @return JSON 字符串
     */
    public static String buildModeConfigJson() {
        // mode is always 1. from_account is read when the method is called, so it reflects the
        // current user.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", "device_manager");
        map.put("from_role", "phone");
        map.put("from_account", XHCAppConfig.getUserName());
        map.put("command", "mode_config");
        map.put("mode", 1);
        return new JSONObject(map).toString();
    }

    /**
     * 构建空调控制 JSON
     *
     * @param ipaddr    IP地址
     * @param remote_id 遥控器ID
     * @param device_id 设备ID
     * @param cmode     模式
     * @param conoff    开关
     * @param ctemp     温度
     * @param cwind     风速
     * @param cwinddir  风向
     * @param ckey      要控制的按键ID
     * @return JSON 字符串
     */
    public static String buildDeviceControlJson(String ipaddr, int remote_id, int device_id,
                                                int cmode, int conoff, int ctemp,
                                                int cwind, int cwinddir, int ckey) {
        // Keys come from a HashMap, so their order in the output string is not fixed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ipaddr", ipaddr);
        map.put("remote_id", remote_id);
        map.put("device_id", device_id);
        map.put("cmode", cmode);
        map.put("conoff", conoff);
        map.put("ctemp", ctemp);
        map.put("cwind", cwind);
        map.put("cwinddir", cwinddir);
        map.put("ckey", ckey);
        return new JSONObject(map).toString();
    }

    /**
     * 构建空调控制 JSON
     * @param ipaddr    IP地址
     * @param remote_id 遥控器ID
     * @param device_id 设备ID
     * @param cmode     模式
     * @param conoff    开关
     * @param ctemp     温度
     * @param cwind     风速
     * @param cwinddir  风向
     * @param ckey      要控制的按键ID
     * @param addtion   附加参数
     * @return JSON 字符串
     */
    public static String buildDeviceControlJsonWithAddition(String ipaddr, int remote_id, int device_id,
                                                            int cmode, int conoff, int ctemp,
                                                            int cwind, int cwinddir, int ckey, int addtion) {
        // Same fields as buildDeviceControlJson plus "addtion". The key keeps that exact spelling.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ipaddr", ipaddr);
        map.put("remote_id", remote_id);
        map.put("device_id", device_id);
        map.put("cmode", cmode);
        map.put("conoff", conoff);
        map.put("ctemp", ctemp);
        map.put("cwind", cwind);
        map.put("cwinddir", cwinddir);
        map.put("ckey", ckey);
        map.put("addtion", addtion);
        return new JSONObject(map).toString();
    }

    /**
     * 构建按键列表 JSON
     * @param ipaddr IP地址
     * @param remote_id 遥控器ID
     * @param keyIds 按键ID数组
     * @return JSON 字符串
     */
    public static String buildKeysJson(String ipaddr, int remote_id, int [] keyIds) {
        // Each id is wrapped in its own object, so {3, 7} gives
        // "keys_id":[{"key_id":3},{"key_id":7}]. A null keyIds throws NullPointerException,
        // because only JSONException is caught.
        JSONObject obj = new JSONObject();
        try {
            obj.put("ipaddr", ipaddr);
            obj.put("remote_id", remote_id);
            JSONArray array = new JSONArray();
            for(int keyId : keyIds){
                JSONObject keyObj = new JSONObject();
                keyObj.put("key_id", keyId);
                array.put(keyObj);
            }
            obj.put("keys_id", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 构建按键文件 JSON
     * @param ipaddr   IP地址
     * @param keyFile  键文件
     * @param deviceId 设备ID
     * @return JSON 字符串
     */
    public static String buildKeyFileJson(String ipaddr,String keyFile,int deviceId) {
        JSONObject object = new JSONObject();
        try {

            object.put("ipaddr", ipaddr);
            // The key file is sent under "m_keyfile" in place of a remote id.
            object.put("m_keyfile", keyFile);
            object.put("device_id", deviceId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 构建按键文件控制 JSON
     * @param ipaddr IP地址
     * @param keyfile 键文件
     * @param device_id 设备ID
     * @param cmode 模式
     * @param conoff 开关
     * @param ctemp 温度
     * @param cwind 风速
     * @param cwinddir 风向
     * @param ckey 要控制的按键ID
     * @return JSON 字符串
     */
    public static String buildKeyFileControlJson(String ipaddr,String keyfile,int device_id,
                                                 int cmode, int conoff,int ctemp,
                                                 int cwind, int cwinddir, int ckey)
    {
        // Same control fields as buildDeviceControlJson, with "m_keyfile" instead of "remote_id".
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("ipaddr", ipaddr);
        map.put("m_keyfile", keyfile);
        map.put("device_id", device_id);
        map.put("cmode", cmode);
        map.put("conoff", conoff);
        map.put("ctemp", ctemp);
        map.put("cwind", cwind);
        map.put("cwinddir", cwinddir);
        map.put("ckey", ckey);
        return new JSONObject(map).toString();
    }

    /**
     * 构建红外查询参数
     * @param device_id 设备ID
     * @param page 页码
     * @return 参数
     */
    public static HashMap<String, Object> buildIrQueryParams(int device_id, int page) {
        // Returns a map rather than a string, so the caller serializes it. updatetime is sent as
        // the string "0", not a number.
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("msg_type", "ir_manager");
        cmd.put("command", "query");
        cmd.put("tablename", "deviceir");
        cmd.put("deviceid", device_id);
        cmd.put("updatetime", "0");
        cmd.put("page", page);
        return cmd;
    }

    /**
     * 构建删除指定设备上面的学习按键
     * @param deviceid 设备 ID
     * @param keynum 按键 id
     * @param delcontrol 删除控制
     * @return HashMap
     */
    public static HashMap<String, Object> buildIrDeleteParams(int deviceid, String keynum, int delcontrol) {
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("msg_type", "ir_manager");
        cmd.put("command", "delete");
        cmd.put("from_role", "phone");
        cmd.put("from_account", XHCAppConfig.getUserName());
        cmd.put("deviceid", deviceid);
        cmd.put("keynum", keynum);
        cmd.put("delcontrol", delcontrol);
        return cmd;
    }

    /**
     * 构建有关 Ir 控制参数的 Json
     * @param deviceid 设备ID
     * @param keynum 按键
     * @param controltype 控制类型
     * @param data 数据
     * @return 参数
     */
    public static HashMap<String, Object> buildIrControlParams(int deviceid, String keynum, int controltype, String data) {
        // Unlike the other builders, from_role is "dorsavan". The key goes under "extreadd" and
        // the data under "states". netaddr and dev_key are always 0 and 1.
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("msg_type", "ir_manager");
        cmd.put("command", "control");
        cmd.put("from_role", "dorsavan");
        cmd.put("from_account", XHCAppConfig.getUserName());
        cmd.put("netaddr", 0);
        cmd.put("dev_key", 1);
        cmd.put("deviceid", deviceid);
        cmd.put("extreadd", keynum);
        cmd.put("controltype", controltype);
        cmd.put("states", data);
        return cmd;
    }

    /**
     * 是否为有效通知的数据
     * @param jsonObject 原始数据
     * @param msgType    消息类型
     * @param command    命令
     * @return 验证结果
     */
    public static boolean isMessageType(JSONObject jsonObject, String msgType, String command) throws JSONException {
        // The has() checks keep absent fields from throwing, so such a message simply returns
        // false. Matching is exact and case-sensitive.
        return jsonObject.has("msg_type") && jsonObject.getString("msg_type").equals(msgType)
                && jsonObject.has("command") && jsonObject.getString("command").equals(command);
    }
}
