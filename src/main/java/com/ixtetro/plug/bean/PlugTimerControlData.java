/*
 * Timer control payload: a text description, a wave byte array, the wave's frequency, and a flag
 * recording that the wave has already gone through IrDnaSdkHelper.getIrCode.
 */
package com.ixtetro.plug.bean;

import android.content.Context;

import com.ixtetro.irdnasdk.IrDnaSdkHelper;

public class PlugTimerControlData {
    private String description;
    private byte[] wave;
    /**
     * No default, so it stays 0 unless set before encrypt runs.
     */
    private int freq;
    private boolean isEcrypted = false;

    public PlugTimerControlData() {

    }

    /**
     * Sets the flag before converting, so a repeat call returns at the first line. freq keeps its
     * value afterwards, unlike SleepBean, which zeroes it.
     */
    public void encrypt(Context context) {
        if (isEcrypted) return;
        setEcrypted(true);
        setWave(IrDnaSdkHelper.getIrCode(getFreq(), getWave()));
    }

    public String getDescription() {
        return description;
    }

    public int getFreq() {
        return freq;
    }

    public byte[] getWave() {
        return wave;
    }

    public boolean isEcrypted() {
        return isEcrypted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEcrypted(boolean ecrypted) {
        isEcrypted = ecrypted;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setWave(byte[] wave) {
        this.wave = wave;
    }
}
