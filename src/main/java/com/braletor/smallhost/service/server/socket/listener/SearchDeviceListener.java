package com.braletor.smallhost.service.server.socket.listener;

import org.json.JSONObject;

/**
 * Gets each mini host that answers the UDP search (the reply carries server_ip).
 */
public interface SearchDeviceListener {
    void ISearchDeviceBack(JSONObject json);
}
