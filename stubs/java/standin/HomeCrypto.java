/*
 * Stand-in home (not part of the app): the AES and framing of the mini host and relay links, as
 * the app's SHSocketService writes and reads them. AES-128/ECB with zero padding and the test key
 * of the native stand-in (stubs/jni/minihostaes128-jni.c).
 */
package standin;

import com.braletor.smallhost.service.server.socket.protocol.LengthDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class HomeCrypto {
    private static final SecretKeySpec KEY = new SecretKeySpec("dorsavan-testkey".getBytes(StandardCharsets.US_ASCII), "AES");

    private HomeCrypto() {
    }

    public static byte[] encrypt(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
        return run(Cipher.ENCRYPT_MODE, padded);
    }

    public static String decrypt(byte[] data) {
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8).replace("\0", "").trim();
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One frame: the header, the 4-hex-digit length of the payload, the encrypted JSON. */
    public static byte[] frame(byte[] header, String json) {
        byte[] payload = encrypt(json);
        return LengthDecoder.concat(header, LengthDecoder.encodeLength(payload.length), payload);
    }

    /**
     * Reads one frame with the given header from the stream.
     *
     * @return its JSON text, or null at the end of the stream
     */
    public static String readFrame(InputStream in, byte[] header) throws IOException {
        byte[] head = readFully(in, header.length + 4);
        if (head == null) {
            return null;
        }
        if (!Arrays.equals(Arrays.copyOf(head, header.length), header)) {
            throw new IOException("bad frame header");
        }
        int length = LengthDecoder.decodeLength(Arrays.copyOfRange(head, header.length, head.length));
        if (length < 0) {
            throw new IOException("bad frame length");
        }
        byte[] payload = readFully(in, length);
        if (payload == null) {
            return null;
        }
        return decrypt(payload);
    }

    /** The JSON of a frame that fills a whole datagram, or null when it is not one. */
    public static String parseFrame(byte[] data, int length, byte[] header) {
        if (length < header.length + 4 || !Arrays.equals(Arrays.copyOf(data, header.length), header)) {
            return null;
        }
        int payload = LengthDecoder.decodeLength(Arrays.copyOfRange(data, header.length, header.length + 4));
        if (payload < 0 || header.length + 4 + payload > length) {
            return null;
        }
        return decrypt(Arrays.copyOfRange(data, header.length + 4, header.length + 4 + payload));
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(n);
        byte[] buf = new byte[Math.max(1, Math.min(n, 4096))];
        while (out.size() < n) {
            int r = in.read(buf, 0, Math.min(buf.length, n - out.size()));
            if (r < 0) {
                return null;
            }
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }
}
