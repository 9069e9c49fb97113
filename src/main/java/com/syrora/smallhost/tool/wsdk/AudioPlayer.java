package com.syrora.smallhost.tool.wsdk;

/**
 * Plays the camera's audio packets queued in an AudioRingBuffer. The camera screen only queues
 * packets while the player is playing.
 */
public class AudioPlayer {

    private final AudioRingBuffer buffer;
    private volatile boolean playing;

    public AudioPlayer(AudioRingBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isPlaying() {
        return playing;
    }
}
