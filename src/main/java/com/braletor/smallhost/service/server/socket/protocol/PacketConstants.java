package com.braletor.smallhost.service.server.socket.protocol;

/**
 * Frame headers of the two links. A frame is the header, a 4-byte length field
 * (LengthDecoder.encodeLength) and the AES payload. The mini host header is its 14-byte magic, so
 * the length sits at offset 14 and the payload at 18.
 */
public class PacketConstants {
    /** Mini host (native) frames, TCP and UDP search. */
    public static final String NATIVE_MAGIC = "XHC_SMALL_HOST";
    public static final byte[] NATIVE_HEADER = NATIVE_MAGIC.getBytes();
    public static final int NATIVE_HEADER_LENGTH = NATIVE_HEADER.length + 4;

    /** Relay / account server (remote) frames. */
    public static final String REMOTE_MAGIC = "XHC_SMART_SERV";
    public static final byte[] REMOTE_HEADER = REMOTE_MAGIC.getBytes();
    public static final int REMOTE_HEADER_LENGTH = REMOTE_HEADER.length + 4;
}
