/*
 * Integer constants for code levels, sensor-data time periods, report data types and user group
 * ranks.
 */
package com.ixtetro.plug.constant;

public class Constant {

    public static final int CODE_LEVEL_COMMON=1;
    public static final int CODE_LEVEL_FOEVER=2;

    public static final int TIEM_PERIOD_SENSOR_DATA_MINS=10;
    public static final int TIEM_PERIOD_SENSOR_DATA_HOURS=11;
    public static final int TIEM_PERIOD_SENSOR_DATA_DAYS=12;

    /**
     * Report types follow a digit pattern: the tens digit is 1 for temperature and 2 for humidity,
     * and the units digit is 0 for max and 1 for min, so 21 is minimum humidity.
     */
    public static final int REPORT_DATA_TYPE_MAX_TEMP=10;
    public static final int REPORT_DATA_TYPE_MAX_HUM=20;

    public static final int REPORT_DATA_TYPE_MIN_TEMP=11;
    public static final int REPORT_DATA_TYPE_MIN_HUM=21;

    public static final int AIRPLUG_USER_GROUP_HOST=1;
    public static final int AIRPLUG_USER_GROUP_COMMON=2;
    public static final int AIRPLUG_USER_GROUP_GUEST=3;
}
