package com.braletor.smallhost.service.server.socket.listener;

/**
 * Gets each JSON message the mini host sends (directly, or through the relay's 1100 tunnel).
 */
public interface DataCallback {
    void IDataBackSuccess(String msgType, String keyId, String data);

    /** A listener may also take errors; the socket service reports none. */
    default void IDataBackError(String msgType, String command) {
    }
}
