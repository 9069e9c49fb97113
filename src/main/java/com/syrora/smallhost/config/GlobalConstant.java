/*
 * Holds the app's shared key strings, identifier strings, status codes, IR key tables and
 * threshold values, and turns device labels and type codes into localized text and icons. Most
 * strings are plain constants, but several strings, flags and maps are public static and
 * non-final, so any caller can change them and every later reader sees the new value. takeDo and
 * getEnterNetDevN match a fixed set of label strings and look up the matching string resource
 * through XHCApplication.getStringResources. getDevTpye does the same from a device's dev_type
 * (and, for custom remotes, its netaddr). loadDevDraw builds a drawable name from the same fields
 * and hands the resolved id to Picasso.
 */
package com.syrora.smallhost.config;

import android.content.Context;
import android.widget.ImageView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class GlobalConstant {
    /**
     * Public, static and not final, so it is one shared value that any class can overwrite; it
     * starts at 0 until something assigns it.
     */
    public static int LOGIN_TYPE = 0;
    //登录用户信息
    public static final String USERINFO = "com.syrora.dorsavan_userinfo";
    //添加WIFI ssID
    public static final String WIFI_SSID = "wifi_ssid";
    //登录是自动登录标志位
    public static final String IsAutoLoging = "isAuotLogin";
    /**
     * Key strings; callers match on the quoted text, not on the constant's name, so renaming the
     * constant is harmless but changing the text is not.
     */
    public static final String CurUserName = "curUserName";
    public static final String CurUserPW = "curUserPassword";
    public static final String CurXmpp_UserName = "curXmpp_UserName";
    public static final String Cur_SH_HostName = "cur_sh_hostname";
    public static final String Cur_SH_Remote_HostName = "cur_sh_remote_hostname";
    public static final String Cur_Global_Config = "cur_global_config";
    public static final String Cur_SH_AlarmConfig = "cur_sh_alarm_config";
    //sdk连接主机状态
    public static int SDK_CONNECT_STATE = 0;
    /**
     * Remote counterpart of SDK_CONNECT_STATE; both are mutable statics that start at 0.
     */
    public static int SDK_REMOTE_CONNECT_STATE = 0;
    //登录到的主机ip
    public static final String LOGIN_HOST_IP = "login_host_ip";

    /**
     * Not final, so this and the other non-final String fields below can be reassigned at runtime,
     * and every later reader then gets the new text.
     */
    public static String TIME_OUT = "time_out";

    /**
     * Identifier strings paired by connect, login and disconnect for the native and remote paths;
     * each value is distinct, so one cannot be mistaken for another.
     */
    public static String SH_NET_NATIVE_CONNECT = "com.syrora.dorsavan_sh_native_connected";
    public static String SH_NET_NATIVE_DISCONNECT = "com.syrora.dorsavan_sh_native_disconnect";
    public static String SH_NET_REMOTE_CONNECT = "com.syrora.dorsavan_sh_remote_connected";
    public static String SH_NET_REMOTE_LOGIN = "com.syrora.dorsavan_sh_remote_login";
    public static String SH_NET_REMOTE_DISCONNECT = "com.syrora.dorsavan_sh_remote_disconnect";

    /**
     * Keep these strings exactly as written. Several have no separator after
     * "com.syrora.dorsavan", and editing one would stop it matching values written under the old
     * text.
     */
    public static final String SH_LOGIN_History = "com.syrora.minihostsh_login_history";
    public static final String SH_LAST_LOGIN_INFO = "com.syrora.dorsavan_sh_last_login_info";
    public static final String SH_UNBIND_REMOTE_FRIEND = "com.syrora.dorsavan_remote_friend_unbundle";

    public static final String SECURITY_LINGAGE_DEVICELIST = "com.syrora.minihostsecurity_linkage_dev_List";

    /**
     * Like the fields at 36-40, these are non-final statics, unlike the final key strings
     * interleaved with them.
     */
    public static String SH_SENSOE_UPDATA = "com.syrora.dorsavan_sh.serson.updata";
    public static String SH_ALARM_UPDATA = "com.syrora.dorsavan_sh.alarm.updata";
    public static String NATIVE_ALARM_UPDATA = "com.syrora.minihostnative_alarm.updata";
    public static String NET_CONNECT_STATE_CHANGE = "com.syrora.minihostnet_connect_state_change";
    public static String NATIVE_HOST_CHANGE = "com.syrora.minihostnative_host_change";
    public static String NATIVE_TALK_CALLBACK_STATE = "com.syrora.minihostnative_talk_cb_state";
    public static String SCENE_PANEL_UPDATA = "com.syrora.minihostscene_panel_updata";
    public static final String DEVICE_STATE_CONTROL_LIST = "com.syrora.minihostdevice_state_control_List";
    public static String DEV_STATE_INFO = "com.syrora.minihostdevice_state_info";
    public static final String DEVICE_AIRCHECK_LIST = "com.syrora.minihostdevice_aircheck_List";
    public static String NATIVE_SH_RCV_NEW_DEV = "com.syrora.dorsavan_native_sh_rcv_new_dev";
    public static String NATIVE_ROOM_CHANGE = "com.syrora.minihostnative_room_change";
    public static String NATIVE_SECURITY_DISARM = "com.syrora.minihostnative_security_disarm";
    public static final String SH_AIR_UPDATE = "com.syrora.dorsavan_sh_arinut_update_msg";

    public static String RCV_REMOTE_MSG = "com.syrora.minihostrcv_remote_msg";
    public static String RCV_REMOTE_MSG_REFRESH = "com.syrora.minihostrcv_remote_msg_refresh";
    public static String SENSOR_DATA_INFO_UP = "com.syrora.dorsavan_sensor_data_info_up";
    public static final String DEVICELIST = "com.syrora.minihostdeviceList";
    public static final String DEVFUNC_COMMAND_LINKAGE_LIST = "com.syrora.minihostdev_func_command_linkage_list";
    public static final String DEVFUNC_COMMAND_LIST = "com.syrora.minihostdev_func_command_list";
    public static final String GROUPLINKAGELIST = "com.syrora.minihostgrouplinkageList";
    public static final String SH_LINKAGE_LIST = "com.syrora.minihostsh_linkage_List";
    public static final String SH_LINKAGE_ENV_LIST = "com.syrora.minihostsh_linkage_env_List";
    public static final String SH_LINKAGE_STATE_LIST = "com.syrora.minihostsh_linkage_state_List";
    public static final String SH_LINKAGE_TIMER_LIST = "com.syrora.minihostsh_linkage_timer_List";
    public static final String SH_LINKAGE_GROUP_LIST = "com.syrora.minihostsh_linkage_group_List";
    public static final String ROOMTYPELIST = "com.syrora.minihostroomtypeList";
    public static final String SH_ROOM_LIST = "com.syrora.minihostsh_room_List";
    public static final String SH_IR_LIST = "com.syrora.dorsavan_sh_ir_List";
    public static final String IR_BRANDS_TV = "com.syrora.minihostir_brands_tv";
    public static final String IR_BRANDS_AIR = "com.syrora.minihostir_brands_air";
    public static final String ROOMLIST = "com.syrora.minihostroomList";
    public static final String SH_SCENE_LIST = "com.syrora.minihostsh_scene_List";
    public static final String SH_DEV_LIST = "com.syrora.minihostsh_dev_List";
    public static final String SH_DEV_ADDED_LIST = "com.syrora.minihostsh_dev_added_List";
    public static final String SH_DEV_UNADD_LIST = "com.syrora.minihostsh_dev_unadd_List";
    public static final String SH_QUICK_LIST = "com.syrora.minihostsh_quick_List";
    public static final String DEVICELIST_QUICK = "com.syrora.minihostdeviceList_quick";
    public static final String SH_Alarm_LIST = "com.syrora.minihostsh_alarm_List";
    public static final String SH_VERSION = "com.syrora.minihostsh_version";
    public final static String HOSTINFO_LIST = "com.syrora.dorsavan_host_info_list";
    /**
     * Shared mutable flag that starts false; any class may set or clear it.
     */
    public static boolean QUICK_CHANGE = false;


    /**
     * Twelve result codes. All twelve values are distinct, so a switch over them has no
     * overlapping cases. RCV_FAILURE (0x8100) shares the 0x8xxx range with the success codes, and
     * SAPI_SUCCESS alone is 0x9000.
     */
    public static final int ROOM_SUCCESS = 0x8001;
    public static final int DEVICES_SUCCESS = 0x8020;
    public static final int RIU_SUCCESS = 0x8010;
    public static final int TIMINGLINKAGE_SUCCESS = 0x8050;
    public static final int SECURITYLINKAGE_SUCCESS = 0x8060;
    public static final int STATEYLINKAGE_SUCCESS = 0x8080;
    public static final int GROUPLINKAGE_SUCCESS = 0x8040;
    public static final int SCENE_SUCCESS = 0x8030;
    public static final int ENVYLINKAGE_SUCCESS = 0x8070;
    public static final int NET_WIFI_SUCCESS = 0x8090;
    public static final int RCV_FAILURE = 0x8100;
    public static final int SAPI_SUCCESS = 0x9000;

    /**
     * Lookup table built with an anonymous HashMap subclass whose initializer block runs the puts
     * once at class load. Lookups go from the hex key to the small int, for example get(0x4d)
     * gives 5. Every key is distinct and values run 1 to 16. get() on any unlisted key returns
     * null, so unboxing that result straight into an int throws.
     */
    public static HashMap<Integer, Integer> iirDvdKeyValueLink = new HashMap<Integer, Integer>(){{
        put(0x00,1);
        put(0x0d,2);
        put(0x0f,3);
        put(0x0e,4);
        put(0x4d,5);
        put(0x4e,6);
        put(0x4f,7);
        put(0x50,8);
        put(0x0c,9);
        put(0x0a,10);
        put(0x0b,11);
        put(0x09,12);
        put(0x08,13);
        put(0x07,14);
        put(0x05,15);
        put(0x06,16);
    }};
    /**
     * Same pattern with 26 keys. Values run 1 to 25, then 0x1e maps to 27, so no key yields 26.
     */
    public static HashMap<Integer, Integer> irTvKeyValueLink = new HashMap<Integer, Integer>(){{
        put(0x00,1);
        put(0x1f,2);
        put(0x0f,3);
        put(0x10,4);
        put(0x11,5);
        put(0x0e,6);
        put(0x03,7);
        put(0x04,8);
        put(0x01,9);
        put(0x02,10);
        put(0x4d,11);
        put(0x4e,12);
        put(0x4f,13);
        put(0x50,14);
        put(0x0c,15);
        put(0x15,16);
        put(0x16,17);
        put(0x17,18);
        put(0x18,19);
        put(0x19,20);
        put(0x1a,21);
        put(0x1b,22);
        put(0x1c,23);
        put(0x1d,24);
        put(0x14,25);
        put(0x1e,27);
    }};
    /**
     * Same pattern with 24 keys. Values run 1 to 13 and 15 to 25, so no key yields 14. This map
     * has no 0x00 entry, unlike the other four.
     */
    public static HashMap<Integer, Integer> iirJingdingheKeyValueLink = new HashMap<Integer, Integer>(){{
        put(0x13,1);
        put(0x03,2);
        put(0x04,3);
        put(0x01,4);
        put(0x02,5);
        put(0x0f,6);
        put(0x4d,7);
        put(0x4e,8);
        put(0x4f,9);
        put(0x50,10);
        put(0x0c,11);
        put(0x10,12);
        put(0x0e,13);
        put(0x15,15);
        put(0x16,16);
        put(0x17,17);
        put(0x18,18);
        put(0x19,19);
        put(0x1a,20);
        put(0x1b,21);
        put(0x1c,22);
        put(0x1d,23);
        put(0x14,24);
        put(0x1e,25);
    }};
    /**
     * Same pattern with 11 keys mapping to 1 through 11.
     */
    public static HashMap<Integer, Integer> iirIptvKeyValueLink = new HashMap<Integer, Integer>(){{
        put(0x00,1);
        put(0x4d,2);
        put(0x4e,3);
        put(0x4f,4);
        put(0x50,5);
        put(0x0c,6);
        put(0x0f,7);
        put(0x11,8);
        put(0x10,9);
        put(0x03,10);
        put(0x04,11);
    }};
    /**
     * Same pattern with 10 keys mapping to 1 through 10. Like the other four maps it is public,
     * static and mutable, so a put() anywhere changes it for every caller.
     */
    public static HashMap<Integer, Integer> iirAudKeyValueLink = new HashMap<Integer, Integer>(){{
        put(0x00,1);
        put(0x0f,2);
        put(0x0e,3);
        put(0x4d,4);
        put(0x4e,5);
        put(0x4f,6);
        put(0x50,7);
        put(0x0c,8);
        put(0x03,9);
        put(0x04,10);
    }};

    public static String ALARM_UPDATA = "com.syrora.minihostalarm.updata";
    /**
     * Four ascending integer bounds, 0 < 450 < 1000 < 2000. Each bound is the lower edge of a
     * band, so callers that compare against them rely on this order.
     */
    public static final int CO20 = 0;
    public static final int CO21 = 450;
    public static final int CO22 = 1000;
    public static final int CO23 = 2000;

    /**
     * Float casts of double literals, so 0.05 and 0.2 are the nearest float values, not exact
     * decimals. Compare readings as floats against these.
     */
    public static final float HCHO0 = (float) 0.0;
    public static final float HCHO1 = (float) 0.05;
    public static final float HCHO2 = (float) 0.2;
    public static final float HCHO3 = (float) 0.3;

    /**
     * Four ascending integer bounds, 0 < 35 < 75 < 115, used in the same way as the CO2 bounds
     * above.
     */
    public static final int pm250 = 0;
    public static final int pm251 = 35;
    public static final int pm252 = 75;
    public static final int pm253 = 115;

    /**
     * Maps one of fifteen fixed label strings to its localized string resource. Null comes back as
     * null, and any other unmatched text comes back as an empty string, so the caller cannot tell
     * an unknown label from one that resolves to blank text.
     */
    public static String takeDo(String code) {
        if (code==null){
            return code;
        }
        int strId = 0;


        // Only this first comparison trims the input. Every later label must match exactly, so a
        // padded value matches this entry and no other.
        if (code.trim().equals("风速高")) {
            strId = R.string.wind_height;
        } else if (code.equals("风速中")) {
            strId = R.string.wind_middle;
        } else if (code.equals("风速低")) {
            strId = R.string.wind_low;
        } else if (code.equals("制冷")) {
            strId = R.string.cooling;
        } else if (code.equals("定时")) {
            strId = R.string.timing;
        } else if (code.equals("制热")) {
            strId = R.string.heating;
        } else if (code.equals("冷睡眠")) {
            strId = R.string.sleepcool;
        } else if (code.equals("热睡眠")) {
            strId = R.string.sleepheat;
        } else if (code.equals("停止")) {
            strId = R.string.stop_link;
        } else if (code.equals("通风模式")) {
            strId = R.string.wind;
        } else if (code.equals("风速自动")) {
            strId = R.string.wind_auto;
        } else if (code.equals("手动模式")) {
            strId = R.string.manual_mode;
        } else if (code.equals("自动模式")) {
            strId = R.string.auto_mode;
        } else if (code.equals("开")) {
            strId = R.string.openone;
        } else if (code.equals("关")) {
            strId = R.string.closeone;
        } else {
            return "";
        }
        // Reached only after a match, so strId always holds one of the resource ids assigned above
        // and is never the initial 0.
        return XHCApplication.getStringResources(strId);
    }

    /**
     * Maps a fixed set of device-kind labels to localized names. Any unmatched label is returned
     * unchanged, and a null type also falls through to the final else and returns null, because
     * every check calls equals on the literal.
     */
    public static String getEnterNetDevN(String type) {
        int strId = 0;
        if ("单键开关".equals(type)) {
            strId = R.string.dev_key_one1;
        } else if ("双键开关1".equals(type)) {
            strId = R.string.dev_key_two1;
        } else if ("双键开关2".equals(type)) {
            strId = R.string.dev_key_two2;
        } else if ("三键开关1".equals(type)) {
            strId = R.string.dev_key_three1;
        } else if ("三键开关2".equals(type)) {
            strId = R.string.dev_key_three2;
        } else if ("三键开关3".equals(type)) {
            strId = R.string.dev_key_three3;
        } else if ("四键开关1".equals(type)) {
            strId = R.string.dev_key_four0;
        } else if ("四键开关2".equals(type)) {
            strId = R.string.dev_key_four1;
        } else if ("四键开关3".equals(type)) {
            strId = R.string.dev_key_four2;
        } else if ("四键开关4".equals(type)) {
            strId = R.string.dev_key_four3;
        } else if ("窗帘".equals(type)) {
            strId = R.string.dev_curtian0;
        } else if ("窗帘1".equals(type)) {
            strId = R.string.dev_curtian_1;
        } else if ("窗帘2".equals(type)) {
            strId = R.string.dev_curtian2;
        } else if ("新风系统".equals(type)) {
            strId = R.string.dev_fresh;
        } else if ("地暖".equals(type)) {
            strId = R.string.dev_floorwarm_1;
        } else if ("场景面板".equals(type)) {
            strId = R.string.dev_scence_controller1;
        } else if ("温控器".equals(type)) {
            strId = R.string.dev_temp_control1;
        } else if ("智能插座".equals(type)) {
            strId = R.string.dev_smart_socket;
        } else if ("计量插座".equals(type)) {
            // Two different labels share one resource here, so both come out with the same
            // localized name.
            strId = R.string.dev_smart_socket;
        } else if ("飞碟路由器".equals(type)) {
            strId = R.string.dev_gateway_fei;
        } else if ("飞碟路由器1".equals(type)) {
            strId = R.string.dev_gateway_fei1;
        } else if ("杜亚窗帘".equals(type)) {
            strId = R.string.dev_duya;
        } else if ("摄像头".equals(type)) {
            strId = R.string.dev_look;
        } else if ("探头".equals(type)) {
            strId = R.string.dev_sensor1;
        } else if ("调光开关".equals(type)) {
            strId = R.string.dev_light1;
        } else if ("空气果1S".equals(type)) {
            strId = R.string.dev_kong_qi_guo_one;
        } else if ("空气果2S".equals(type)) {
            strId = R.string.dev_kong_qi_guo_two;
        } else if ("背景音乐".equals(type)) {
            strId = R.string.dev_yinyue1;
        } else if ("小主机".equals(type)) {
            strId = R.string.dev_gate;
        } else {
            return type;
        }
        return XHCApplication.getStringResources(strId);
    }

    /**
     * Resolves a display name from dev.getDev_type(). dev must be non-null because the first check
     * dereferences it. Branches are tested in order and the first match wins, so if an SHDevType
     * value ever equals one of the earlier literals, the literal branch takes it. Unknown types
     * return devName, which stays an empty string.
     */
    public static String getDevTpye(SHDeviceInfoEntity dev) {
        int strId = 0;
        String devName = "";
        // Literal codes are compared in decimal and hex interchangeably, for example 0x24 is 36
        // and 0x00D0 is 208.
        if (dev.getDev_type() == 1) {
            strId = R.string.dev_light_one;
        } else if (dev.getDev_type() == 2) {
            strId = R.string.dev_light_two;
        } else if (dev.getDev_type() == 8) {
            strId = R.string.dev_light_three;
        } else if (dev.getDev_type() == 3) {
            strId = R.string.dev_light_dim;
        } else if (dev.getDev_type() == 4) {
            strId = R.string.dev_curtian;
        } else if (dev.getDev_type() == 5) {
            strId = R.string.smart_socket;
        } else if (dev.getDev_type() == 6) {
            strId = R.string.dev_temp_control;
        } else if (dev.getDev_type() == 12) {
            strId = R.string.dev_scence_controller;
        } else if (dev.getDev_type() == 13) {
            strId = R.string.dev_ir_controller;
        } else if (dev.getDev_type() == 14) {
            strId = R.string.dev_light_four;
        } else if (dev.getDev_type() == 0x24) {
            strId = R.string.duya_curtain;
        } else if (dev.getDev_type() == 0x00D0) {
            strId = R.string.fresh_air_controller;
        } else if (dev.getDev_type() == 0x00D1) {
            strId = R.string.floor_warm_controller;
        } else if (dev.getDev_type() == 0x00E0) {
            strId = R.string.sensor;
        } else if (dev.getDev_type() == 0x0FFF) {
            strId = R.string.holish;
        } else if (dev.getDev_type() == 0x0FFE || dev.getDev_type() == SHDevType.IP_Camera.getTypeValue()) {
            strId = R.string.look_dev;
        } else if (dev.getDev_type() == 0x0FFD) {
            strId = R.string.ir_t;
        } else if (dev.getDev_type() == 0x0FF6) {
            strId = R.string.yin_yue1;
        } else if (dev.getDev_type() == 0x0FFC || dev.getDev_type() == 0x0FFB) {
            strId = R.string.yin_yue2;
        } else if (dev.getDev_type() == 0x0010) {
            strId = R.string.gateway_fei;
        } else if (dev.getDev_type() == 0x0FF7) {
            strId = R.string.kong_qi_guo1;
        } else if (dev.getDev_type() == 0x0FF8) {
            strId = R.string.kong_qi_guo2;
        } else if (dev.getDev_type() == SHDevType.IirSocket.getTypeValue()) {
            strId = R.string.universal_remote;
        } else if (dev.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
            strId = R.string.universal_infrared_socket;
        } else if (dev.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()) {
            // These early returns give the same result as falling through to the return at the
            // end; the DVD branch below relies on the fall-through instead.
            strId = R.string.dev_iir_key_do_air_title;
            return XHCApplication.getStringResources(strId);
        } else if (dev.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()) {
            strId = R.string.dev_iir_key_do_tv_title;
            return XHCApplication.getStringResources(strId);
        } else if (dev.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()) {
            strId = R.string.dev_iir_key_do_jindinghe_title;
            return XHCApplication.getStringResources(strId);
        } else if (dev.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()) {
            strId = R.string.dev_iir_key_do_iptv_title;
            return XHCApplication.getStringResources(strId);
        } else if (dev.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()) {
            strId = R.string.dev_iir_key_do_voi_title;
            return XHCApplication.getStringResources(strId);
        } else if (dev.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()) {
            strId = R.string.dev_iir_key_do_dvd_title;
        } else if (dev.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
            // for custom remotes the netaddr holds the remote kind
            if (dev.getNetaddr()==1){
                // Netaddr values 1, 2, 3, 7, 4 and 9 reuse the same titles as the dedicated remote
                // types above. For example, a custom remote with netaddr 2 gets the same title as
                // an IirTvTelecontroller.
                strId = R.string.dev_iir_key_do_air_title;
                return XHCApplication.getStringResources(strId);
            } else if (dev.getNetaddr()==2){//电视
                strId = R.string.dev_iir_key_do_tv_title;
                return XHCApplication.getStringResources(strId);
            }else if (dev.getNetaddr()==3){ //机顶盒
                strId = R.string.dev_iir_key_do_jindinghe_title;
                return XHCApplication.getStringResources(strId);
            }else if (dev.getNetaddr()==7){//IPTV
                strId = R.string.dev_iir_key_do_iptv_title;
                return XHCApplication.getStringResources(strId);
            }else if (dev.getNetaddr()==4){//DVD
                strId = R.string.dev_iir_key_do_dvd_title;
                return XHCApplication.getStringResources(strId);
            }else if (dev.getNetaddr()==9){//音响
                strId = R.string.dev_iir_key_do_voi_title;
                return XHCApplication.getStringResources(strId);
            }
            // Any other netaddr, including 0, yields the empty devName rather than a generic
            // remote title.
            return devName;
        } else if (dev.getDev_type() == SHDevType.MideaAir.getTypeValue() || dev.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
            strId = R.string.midea_air;
        } else if (dev.getDev_type() == SHDevType.Angelsheel.getTypeValue()) {
            strId = R.string.angelsheel;
        } else {
            // Unknown types end here with "" and never reach the resource lookup, so
            // getStringResources is never called with strId 0.
            return devName;
        }

        return XHCApplication.getStringResources(strId);
    }

    /**
     * Picks an icon for dev and loads it into connTypeImg. The drawable is first looked up by a
     * name built from the type, then possibly replaced for special types, and is loaded only if
     * some lookup found a resource.
     */
    public static void loadDevDraw(Context context, SHDeviceInfoEntity dev, ImageView connTypeImg) {
        // The default name uses the type in decimal, so type 4 looks up "s_dev_type_4".
        // getIdentifier returns 0 when no drawable of that name exists.
        int dev_draw = context.getResources().getIdentifier("s_dev_type_" + dev.getDev_type(), "drawable", context.getPackageName());
        if (dev.getDev_type() == SHDevType.MideaAir.getTypeValue() || dev.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
            dev_draw = context.getResources().getIdentifier("dev_add_midea_air", "drawable", context.getPackageName());
        } else if (dev.getDev_type() == SHDevType.NewWind.getTypeValue()) {
            dev_draw = context.getResources().getIdentifier("dev_add_bu_lang", "drawable", context.getPackageName());
        } else if (dev.getDev_type() == SHDevType.IirSocket.getTypeValue() || dev.getDev_type() == SHDevType.IirSocketPower.getTypeValue() || dev.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue() ||
                dev.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue() || dev.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() ||
                dev.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue() || dev.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue() ||
                dev.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue() || dev.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue() ||
                dev.getDev_type() == SHDevType.Angelsheel.getTypeValue() || dev.getDev_type() == SHDevType.IP_Camera.getTypeValue()) {
            // The IR-style types use the type in hexadecimal without padding instead; a type value
            // of 26, for instance, would look up "iir_dev_1a". Keep the drawable names in step
            // with this format.
            if (dev.getDev_type() != SHDevType.IirDefindTelecontroller.getTypeValue()) {
                dev_draw = context.getResources().getIdentifier("iir_dev_" + Integer.toHexString(dev.getDev_type()), "drawable", context.getPackageName());
            } else {
                // Custom remotes borrow the icon of the matching dedicated remote type, picked by
                // netaddr with the same codes as getDevTpye. Any other netaddr leaves iirType
                // empty, so the lookup is for the bare name "iir_dev_".
                String iirType = "";
                if (dev.getNetaddr() == 1) {
                    iirType = Integer.toHexString(SHDevType.IirAirTelecontroller.getTypeValue());
                } else if (dev.getNetaddr() == 2) {//电视
                    iirType = Integer.toHexString(SHDevType.IirTvTelecontroller.getTypeValue());
                } else if (dev.getNetaddr() == 3) { //机顶盒
                    iirType = Integer.toHexString(SHDevType.IirJidingheTelecontroller.getTypeValue());
                } else if (dev.getNetaddr() == 7) {//IPTV
                    iirType = Integer.toHexString(SHDevType.IirIptvTelecontroller.getTypeValue());
                } else if (dev.getNetaddr() == 4) {//DVD
                    iirType = Integer.toHexString(SHDevType.IirDvdTelecontroller.getTypeValue());
                } else if (dev.getNetaddr() == 9) {//音响
                    iirType = Integer.toHexString(SHDevType.IirAudTelecontroller.getTypeValue());
                }
                dev_draw = context.getResources().getIdentifier("iir_dev_" + iirType, "drawable", context.getPackageName());
            }
        }
        // When no resource was found, nothing is loaded and the ImageView keeps whatever image it
        // already showed, which matters if the view is being reused for another device.
        if (dev_draw != 0) {
            // The s_dev_switch placeholder is shown while Picasso loads the resolved drawable; the
            // call uses the context-based Picasso.with entry point.
            Picasso.with(context).load(dev_draw).placeholder(R.drawable.s_dev_switch).into(connTypeImg);
        }
    }


}
