package com.syrora.smallhost.tool.wsdk;

/** Records the phone's microphone for talking to the camera; data goes to the listener. */
public class AudioRecorder {

    public interface AudioRecordListener {
        void AudioRecordData(byte[] buffer, int size);
    }

    private final AudioRecordListener listener;

    public AudioRecorder(AudioRecordListener listener) {
        this.listener = listener;
    }
}
