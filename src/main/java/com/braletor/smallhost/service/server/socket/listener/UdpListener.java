package com.braletor.smallhost.service.server.socket.listener;

import org.json.JSONObject;

/**
 * Gets each plain JSON reply of the IR blaster on UDP 6600.
 */
public interface UdpListener {
    void onReceive(JSONObject json);
}
