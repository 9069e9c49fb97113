/*
 * Declares one native matching call over an int table, backed by a JNI library.
 */
package xhc.phone;

public class Rf {

    public static native String newMatching(int[] query_table);
    static {
        System.loadLibrary("rfmatching-jni");
    }
}
