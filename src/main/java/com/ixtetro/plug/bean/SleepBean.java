/*
 * One sleep-mode step: an int timestamp, description bytes, a wave and its frequency. An encrypt
 * step converts the wave in place and is guarded by a flag.
 */
package com.ixtetro.plug.bean;

import android.content.Context;

import com.ixtetro.irdnasdk.IrDnaSdkHelper;

public class SleepBean {
    int timestamp;
    byte[] desc;
    byte[] wave;
    int freq = 38000;
    boolean isEncrypted = false;

    /**
     * Replaces wave with getIrCode(freq, wave), zeroes freq, then sets the flag. For example, freq
     * 38000 becomes 0 after one call, and the flag stops a second call from converting again with
     * freq 0.
     */
    public void encrypt(Context context) {
        if (isEncrypted) return;
        setWave(IrDnaSdkHelper.getIrCode(freq, wave));
        setFreq(0);
        setEncrypted(true);
    }

    public byte[] getDesc() {
        return desc;
    }

    public int getFreq() {
        return freq;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public byte[] getWave() {
        return wave;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setDesc(byte[] desc) {
        this.desc = desc;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setWave(byte[] wave) {
        this.wave = wave;
    }
}
