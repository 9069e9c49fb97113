/*
 * Stand-in for librfmatching-jni (xhc.phone.Rf), which is not in the tree. Rf.newMatching turns
 * the pulse lengths the IR socket captured from a remote (microseconds: mark, space, mark, ...)
 * into the code they carry, as the bytes IirKeyMatcher compares with the library's formats: hex
 * pairs separated by commas, e.g. "04,FB,00,FF". A long first mark is the header and is skipped;
 * then each mark with its space is one bit, 1 when the space is more than twice the mark, most
 * significant bit first; a last byte that is not full is padded with zeros.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_xhc_phone_Rf_newMatching(JNIEnv *env, jclass cls, jintArray pulses) {
    jsize n = (*env)->GetArrayLength(env, pulses);
    jint *p = (*env)->GetIntArrayElements(env, pulses, NULL);
    char *out = malloc(3 * (n / 16 + 2) + 1);
    int len = 0, bits = 0, byte = 0;
    jsize i = (n >= 2 && p[0] > 2000) ? 2 : 0;
    for (; i + 1 < n; i += 2) {
        byte = (byte << 1) | (p[i + 1] > 2 * p[i] ? 1 : 0);
        if (++bits == 8) {
            len += sprintf(out + len, len ? ",%02X" : "%02X", byte);
            bits = byte = 0;
        }
    }
    if (bits > 0) {
        len += sprintf(out + len, len ? ",%02X" : "%02X", byte << (8 - bits));
    }
    out[len] = 0;
    (*env)->ReleaseIntArrayElements(env, pulses, p, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
