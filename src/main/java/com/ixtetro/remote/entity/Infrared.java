package com.ixtetro.remote.entity;

/**
 * One IR frame: carrier frequency, code bytes (base64 in JSON) and the mark that identifies the
 * code when matching remotes.
 */
public class Infrared {
    private int freq;
    private byte[] data;
    private int ir_mark;

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getIr_mark() {
        return ir_mark;
    }

    public void setIr_mark(int ir_mark) {
        this.ir_mark = ir_mark;
    }
}
