/*
 * Integer status codes: success is 10000, the general failures run from 10001 to 10004, and 10010
 * stands apart for a delete case.
 */
package com.ixtetro.network.service;

public class PlugErrCode {
    public static final int ERRCODE_SUCCESS = 10000;
    public static final int ERRCODE_FAILED = 10001;
    public static final int ERRCODE_NO_PARAMS = 10002;
    public static final int ERRCODE_FORBIDDEN = 10003;
    public static final int ERRCODE_NET_ERROR = 10004;

    public static final int ERRCODE_DELETE_SOCKET_NOT_FOUNT = 10010;
}
