package com.syrora.smallhost.tool.wsdk;

/** One audio packet from the camera: header plus PCM data. */
public class AudioFrame {
    public AudioFrameHeader header;
    public byte[] data;
}
