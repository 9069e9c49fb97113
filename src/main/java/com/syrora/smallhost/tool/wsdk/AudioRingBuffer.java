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
        notifyAll();
    }

    /** The oldest packet, waiting up to timeoutMs for one; null when none came. */
    public synchronized AudioFrame read(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (count == 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        AudioFrame frame = frames[head];
        frames[head] = null;
        head = (head + 1) % CAPACITY;
        count--;
        return frame;
    }

    public synchronized void clear() {
        while (count > 0) {
            frames[head] = null;
            head = (head + 1) % CAPACITY;
            count--;
        }
    }
}
