/*
 * Reads a network interface's hardware address from sysfs. It first runs cat on the wlan0 address
 * file and keeps the first line of output. If that yields nothing, it reads the eth0 address file
 * directly. readFile and readAll are the plain file-reading helpers used for that fallback.
 */
package com.syrora.smallhost.utils;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

public class MacAddressReader {

    // 使用系统命令获得mac地址
    // cat /sys/class/net/wlan0/address

    public static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        char[] buf = new char[4096];
        // read returns -1 at end of input, so the loop appends each chunk until then; a read of 0
        // chars just loops again.
        while ((cp = rd.read(buf)) >= 0) {
            sb.append(buf, 0, cp);
        }
        return sb.toString();
    }

    public static String readFile(String filePath) throws IOException {
        FileReader fis = new FileReader(filePath);

        String ret = readAll(fis);
        fis.close();
        return ret;
    }

    public String getMacAddress() {
        String result = "";
        String Mac = "";
        result = Mac;
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            String line;
            // Only the first output line is kept, trimmed; the loop breaks right after it.
            for (; null != (line = input.readLine()); ) {
                result = line.trim();
                break;
            }
        } catch (Exception Mac_rt) {
            Mac_rt.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        if (null == result || "".equals(result)) {
            try {
                // The eth0 value is upper-cased and cut to 17 chars, the length of a
                // colon-separated address such as AA:BB:CC:DD:EE:FF, which drops the trailing
                // newline. The wlan0 value keeps its case. A shorter file makes substring throw,
                // which is caught and leaves result empty.
                result = readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
