package com.syrora.smallhost.tool.wsdk;

/** Header of one audio packet in the ring buffer. */
public class AudioFrameHeader {
    /** Marker at the start of each packet. */
    public int startCode;
    /** Byte count of the packet's data. */
    public int length;
}
