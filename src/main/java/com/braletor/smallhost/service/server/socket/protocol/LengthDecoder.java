package com.braletor.smallhost.service.server.socket.protocol;

import java.util.Vector;

/**
 * Byte helpers of the frame readers and writers. The length field is 4 ASCII hex digits
 * ("0030" for 48 bytes).
 */
public class LengthDecoder {

    public static byte[] encodeLength(int length) {
        return String.format("%04x", length).getBytes();
    }

    /**
     * @return the length, or -1 when the field is not 4 hex digits
     */
    public static int decodeLength(byte[] field) {
        if (field == null || field.length != 4) {
            return -1;
        }
        try {
            return Integer.parseInt(new String(field), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return len bytes of data from off, or null when data is shorter
     */
    public static byte[] copyBytes(byte[] data, int off, int len) {
        if (data == null || off < 0 || len < 0 || off + len > data.length) {
            return null;
        }
        byte[] out = new byte[len];
        System.arraycopy(data, off, out, 0, len);
        return out;
    }

    public static void appendBytes(Vector<Byte> buffer, byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            buffer.add(data[i]);
        }
    }

    /**
     * @return len bytes of the buffer from off, or null when it holds fewer
     */
    public static byte[] readBytes(Vector<Byte> buffer, int off, int len) {
        if (off < 0 || len < 0 || off + len > buffer.size()) {
            return null;
        }
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = buffer.get(off + i);
        }
        return out;
    }

    /**
     * @return the buffer without its first n bytes
     */
    public static Vector<Byte> removeBytes(Vector<Byte> buffer, int n) {
        return new Vector<Byte>(buffer.subList(Math.min(n, buffer.size()), buffer.size()));
    }

    public static byte[] concat(byte[]... parts) {
        int total = 0;
        for (byte[] part : parts) {
            total += part.length;
        }
        byte[] out = new byte[total];
        int pos = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, pos, part.length);
            pos += part.length;
        }
        return out;
    }
}
