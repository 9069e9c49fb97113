/*
 * Wraps native AES-128 calls for byte arrays: encode pads output to whole 16-byte blocks, and
 * decode cleans up the decrypted text.
 */
package app.dorsavan;

import com.braletor.smallhost.service.server.socket.util.LogUtils;

public class Aes128 {

    private static native void AESEncode(byte[] input,byte[] output);
    private static native void AESDecode(byte[] input,byte[] output);

    public static byte[] encode(byte[] data){
        if (data == null || data.length == 0){
            return null;
        }
        // Rounds up to whole 16-byte blocks, e.g. 20 bytes gives 2 groups and a 32-byte buffer.
        int group_count = ( data.length / 16 + (data.length % 16 > 0  ? 1 : 0 ) ) ;
        byte[] encode_data = new byte[ group_count * 16];
        AESEncode(data,encode_data);
        return encode_data;
    }

    public static byte[] decode(byte[] data){
        if (data == null || data.length == 0){
            return null;
        }
        LogUtils.log("Decode data_lenth:" + data.length);
        byte[] decode_data = new byte[data.length];
        Aes128.AESDecode(data,decode_data);
        // Converts through a String in the platform default charset, so the returned bytes can
        // differ from the raw decrypted bytes.
        String s = new String(decode_data);
        //去掉解密后byte[]后面多余的\0
        s = s.replace("\0","");
        //去掉解密后字符串的前后空格
        s = s.trim();
        return s.getBytes();
    }
    static {
        System.loadLibrary("minihostaes128-jni");
    }

}
