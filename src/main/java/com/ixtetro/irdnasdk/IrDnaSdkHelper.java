package com.ixtetro.irdnasdk;

import java.nio.ByteBuffer;

/**
 * Converts IR codes between the code library's form (carrier frequency plus code bytes) and the
 * plug's wave form: the frequency as 4 bytes, big-endian, followed by the code bytes unchanged.
 */
public class IrDnaSdkHelper {

    public static class IrData {
        private final int freq;
        private final byte[] data;

        public IrData(int freq, byte[] data) {
            this.freq = freq;
            this.data = data;
        }

        public int getFreq() {
            return freq;
        }

        public byte[] getData() {
            return data;
        }
    }

    /** Wave for the plug, or null when there is no code. */
    public static byte[] getIrCode(int freq, byte[] code) {
        if (code == null) {
            return null;
        }
        return ByteBuffer.allocate(4 + code.length).putInt(freq).put(code).array();
    }

    /** Frequency and code bytes of a wave read from the plug, or null when it is too short. */
    public static IrData convertIrCode(int type, byte[] wave) {
        if (wave == null || wave.length < 4) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(wave);
        int freq = buffer.getInt();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new IrData(freq, data);
    }
}
