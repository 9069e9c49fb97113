package com.syrora.smallhost.tool.wsdk;

/**
 * Fixed-size queue of audio packets from the camera. When it is full the oldest packet is
 * dropped, so a slow reader never holds back the stream.
 */
public class AudioRingBuffer {

    private static final int CAPACITY = 64;

    private final AudioFrame[] frames = new AudioFrame[CAPACITY];
    private int head;
    private int count;

    public synchronized void write(AudioFrame frame) {
        int tail = (head + count) % CAPACITY;
        frames[tail] = frame;
        if (count < CAPACITY) {
            count++;
        } else {
            head = (head + 1) % CAPACITY;
        }
    }
}
