package com.braletor.smallhost.service.server.socket.listener;

/**
 * Gets each raw JSON message of the relay / account server.
 */
public interface LocalDataListener {
    void onData(int cmd, int flag, String data);
}
