/*
 * Runs a capture thread that reads fixed-size packets from an AudioRecord and passes a copy of
 * each to the listener until recording is turned off; start ignores a second call while running.
 */
package com.syrora.smallhost.tool.wsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the phone's microphone (PCM, 8 kHz, mono, 16 bit) for talking to the camera, on a thread
 * of its own; each packet read goes to the listener.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    /**
     * 640 bytes is 320 samples of 2 bytes, 40 ms of sound at 8000 samples a second.
     */
    private static final int PACKET = 640;

    public interface AudioRecordListener {
        void AudioRecordData(byte[] buffer, int size);
    }

    private final AudioRecordListener listener;
    private volatile boolean recording;
    private Thread thread;

    public AudioRecorder(AudioRecordListener listener) {
        this.listener = listener;
    }

    public synchronized void StartRecord() {
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "camera-audio-record");
        thread.start();
    }

    public synchronized void StopRecord() {
        recording = false;
        // Only clears the flag: the thread ends after its current read returns, then releases the
        // recorder itself.
        thread = null;
    }

    private void record() {
        int min = AudioRecord.getMinBufferSize(AudioPlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioPlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, PACKET * 4));
            record.startRecording();
            byte[] packet = new byte[PACKET];
            while (recording) {
                int n = record.read(packet, 0, PACKET);
                if (n > 0) {
                    // Copied because packet is reused by the next read; the listener runs on this
                    // recording thread.
                    byte[] data = new byte[n];
                    System.arraycopy(packet, 0, data, 0, n);
                    listener.AudioRecordData(data, n);
                }
            }
        } catch (RuntimeException e) {
            // No microphone, or recording is not allowed.
            Log.w(TAG, "recording failed", e);
        } finally {
            // Null when the constructor threw, so there is nothing to release.
            if (record != null) {
                record.release();
            }
        }
    }
}
