package com.syrora.smallhost.tool;

/**
 * Receives device state pushes (device id and the reply JSON) and failed device replies.
 */
public interface DeviceStateListener {
	public void onStateClick(int deviceid, Object result);

	public void onBackFailure(String msg, Object result);
}
