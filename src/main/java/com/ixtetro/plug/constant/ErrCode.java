/*
 * Result codes: 0 is success, small positive values are request or control failures, -1 is a
 * network error, 20 and 100 are other failures, and values from 1001 cover account rules.
 */
package com.ixtetro.plug.constant;

public class ErrCode {
    public static final int ERR_OK=0;
    public static final int ERR_PARA=1;
    public static final int ERR_CONTROL=2;
    public static final int ERR_CONTROL_TIMEOUT=3;
    public static final int ERR_UNSUPPORT=4;
    public static final int ERR_NET=-1;
    public static final int ERR_FAIL=100;
    public static final int ERR_UNAUTHEN=20;

    public static final int MAIN_ACCOUNT_EXSISTS=1001;
    public static final int ACCOUNT_NO_PERMIT=1002;
    public static final int SUB_ACCOUNT_COUNT_REACH_LIMIT=1003;
}
