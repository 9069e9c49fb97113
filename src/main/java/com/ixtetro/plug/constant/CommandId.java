/*
 * Integer command codes, grouped by numeric range: 1100s for main and sub accounts, 1300s for
 * switches, 200s for device info and update, 300 and 301 for heartbeat readings, 402 for work
 * state, 210 for timer tasks and 1200s for temperature and related control.
 */
package com.ixtetro.plug.constant;

public class CommandId {

    public static final int CMD_REMOVE_SUB_ACCOUNT=1103; // remove subaccount
    public static final int CMD_SET_SUB_ACCOUNT=1102; // add subaccount

    public static final int CMD_REMOVE_MAIN_ACCOUNT=1101; // remove mainaccount
    public static final int CMD_SET_MAIN_ACCOUNT=1100; // set mainaccount

    /**
     * These five values equal the ids of SwitchType's constants in the same order, so the two must
     * be changed together.
     */
    public static final int CMD_SET_SWITCH_LIGHT=1300; // light switch
    public static final int CMD_SET_SWITCH_USB=1301; // usb switch
    public static final int CMD_SET_SWITCH_POWER=1302; // power switch
    public static final int CMD_SET_WIFI_RELAY=1303; // wifi relay
    public static final int CMD_SET_WIFI=1304; // set wifi

    /**
     * CMD_DEVICE_UPDATE and CMD_UPD_DEV share 202, so code comparing against either cannot tell
     * them apart.
     */
    public static final int CMD_DEVICE_UPDATE=202;
    public static final int CMD_SET_DEV_NAME=201;
    public static final int CMD_GET_DEV_INFO=200;
    public static final int CMD_UPD_DEV=202;

    public static final int CMD_HEART_BEAT_TEMP=300;
    public static final int CMD_HEART_BEAT_HUMODITY=301;
    public static final int CMD_SET_WORK_STATE=402;

    public static final int CMD_TIMER_TASK=210;
    public static final int CMD_SET_CONSTANT_TEMP=1200;
    public static final int CMD_GET_AC_STATE=1201;
    public static final int CMD_SET_INSTANT_CONTROL=1202;
    public static final int CMD_SET_SLEEP_CURVE=1203;
    public static final int CMD_RECEIVE_IR_DATA=1204;
    public static final int CMD_SET_TEMP_THRESHOLD=1205;
}
