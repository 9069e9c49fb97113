/*
 * One infrared step: a duration, description bytes, the infrared bytes and the frequency they are
 * given at.
 */
package com.ixtetro.plug.bean;

public class InfaredDuration {
    int duration;
    byte[] desc;
    byte[] infared;
    /**
     * Defaults to 38000 until set. ConstTempBean.encrypted passes it to getIrCode and then sets it
     * to 0.
     */
    int freq = 38000;

    public byte[] getDesc() {
        return desc;
    }

    public int getDuration() {
        return duration;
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

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setInfared(byte[] infared) {
        this.infared = infared;
    }
}
