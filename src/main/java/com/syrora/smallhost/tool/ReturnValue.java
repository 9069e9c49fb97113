/*
 * Serializable carrier of one request outcome: success flag, message, api, result, action,
 * callback, command and device id.
 */
package com.syrora.smallhost.tool;

import java.io.Serializable;

public class ReturnValue implements Serializable {

	private static final long serialVersionUID = 8610062782004878743L;

	public boolean isSuccess;

	public String msg, api;

	public Object result;

	public com.syrora.smallhost.utils.RequestAction acton;

	public ResultCallback recvierCallBack;

	public int cmd;
	
	public int deviceid;

}
