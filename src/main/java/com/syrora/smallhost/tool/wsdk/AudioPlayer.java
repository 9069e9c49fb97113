/*
 * Starts a playback thread that pulls packets from the shared ring buffer and writes them to an
 * AudioTrack until stopped; start and stop are synchronized, and the volatile flag tells the
 * thread when to end.
 */
package com.syrora.smallhost.tool.wsdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays the camera's audio packets queued in an AudioRingBuffer (PCM, 8 kHz, mono, 16 bit) on a
 * thread of its own. The camera screen only queues packets while the player is playing.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";
    public static final int SAMPLE_RATE = 8000;

    private final AudioRingBuffer buffer;
    private volatile boolean playing;
    private Thread thread;

    public AudioPlayer(AudioRingBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void AudioPlayStart() {
        if (playing) {
            return;
        }
        // Drops packets left from before, so playback starts with fresh sound.
        buffer.clear();
        playing = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "camera-audio-play");
        thread.start();
    }

    public synchronized void AudioPlayStop() {
        playing = false;
        if (thread != null) {
            // Interrupting wakes the thread from the buffer's wait, ending its loop; stop does not
            // wait for the thread to finish.
            thread.interrupt();
            thread = null;
        }
    }

    private void play() {
        // At least 3200 bytes, which at 8000 samples a second of 2 bytes each is 200 ms of sound;
        // max also replaces an error value below zero.
        int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
        try {
            track.play();
            while (playing) {
                AudioFrame frame = buffer.read(200);
                if (frame != null && frame.data != null) {
                    // Writes no more than the data holds, even if the header's length is larger.
                    track.write(frame.data, 0, Math.min(frame.header.length, frame.data.length));
                }
            }
        } catch (InterruptedException e) {
            // Stopped.
        } catch (RuntimeException e) {
            Log.w(TAG, "playback failed", e);
        } finally {
            track.release();
        }
    }
}
