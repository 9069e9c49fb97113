/*
 * Holds an enable flag and a list of infrared durations. It can convert each duration's infrared
 * bytes in place through IrDnaSdkHelper.getIrCode, with a flag that stops a second conversion.
 */
package com.ixtetro.plug.bean;

import android.content.Context;

import com.ixtetro.irdnasdk.IrDnaSdkHelper;

import java.util.List;

public class ConstTempBean {
    int enable;
    List<InfaredDuration> infaredDurations;
    boolean isEncrypted = false;

    /**
     * Returns this so calls can be chained. A null list returns early without setting the flag, so
     * a list assigned later is still converted on the next call.
     */
    public ConstTempBean encrypted(Context context) {
        if (isEncrypted || infaredDurations == null) {
            return this;
        }

        for (InfaredDuration duration : infaredDurations) {
            // Each duration passes its own freq, then freq is set to 0. For example, freq 38000
            // with bytes B ends as getIrCode(38000, B) with freq 0.
            duration.setInfared(IrDnaSdkHelper.getIrCode(duration.getFreq(), duration.getInfared()));
            duration.setFreq(0);
        }

        setEncrypted(true);
        return this;
    }

    public int getEnable() {
        return enable;
    }

    public List<InfaredDuration> getInfaredDurations() {
        return infaredDurations;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public void setInfaredDurations(List<InfaredDuration> infaredDurations) {
        this.infaredDurations = infaredDurations;
    }
}
