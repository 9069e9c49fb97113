/*
 * Plain holder for description bytes, a frequency and infrared bytes. It has no default frequency,
 * so freq starts at 0, and it has no encrypt step.
 */
package com.ixtetro.plug.bean;

public class PlugControlData {
    private byte[] desc;
    private int freq;
    private byte[] infared;

    public byte[] getDesc() {
        return desc;
    }

    public int getFreq() {
        return freq;
    }

    public byte[] getInfared() {
        return infared;
    }

    public void setDesc(byte[] desc) {
        this.desc = desc;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setInfared(byte[] infared) {
        this.infared = infared;
    }
}
