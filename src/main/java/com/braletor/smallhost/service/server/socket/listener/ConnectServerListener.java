package com.braletor.smallhost.service.server.socket.listener;

import org.json.JSONObject;

/**
 * Gets the mini host's login_server reply, success or not.
 */
public interface ConnectServerListener {
    void IDataBackConnectServerResult(JSONObject json);
}
