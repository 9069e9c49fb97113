/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, two characters per byte, so 32
 * characters in all.
 */
package com.syrora.smallhost.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String str) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(str.getBytes());

            byte[] byteArray = messageDigest.digest();
            md5StrBuff = new StringBuffer("");
            for (int i = 0; i < byteArray.length; i++) {
                int t = byteArray[i];
                // Bytes are signed, so adding 256 maps them to 0..255, and values under 16 get a
                // leading zero: byte -1 becomes 255, "ff"; byte 10 becomes "0a".
                if (t < 0)
                    t += 256;
                if (t < 16)
                    md5StrBuff.append("0");
                md5StrBuff.append(Integer.toHexString(t));
            }

        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }
}
