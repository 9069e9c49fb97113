/*
 * Stand-in for libsmart_connection_jni (com.mediatek.demo.smartconnection.JniLoader), which is not
 * in the tree. The real library sends the Wi-Fi name and password over the air to a device waiting
 * to be set up; here nothing is sent, and every call reports success (0), as the callers expect.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_mediatek_demo_smartconnection_JniLoader_InitSmartConnection(JNIEnv *env,
        jobject self, jstring ssid, jstring password, jint ssidLen, jint passwordLen, jint port) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mediatek_demo_smartconnection_JniLoader_SetSendInterval(JNIEnv *env,
        jobject self, jfloat interval, jfloat satisfaction) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mediatek_demo_smartconnection_JniLoader_StartSmartConnection(JNIEnv *env,
        jobject self, jstring ssid, jstring password, jstring custom) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mediatek_demo_smartconnection_JniLoader_StopSmartConnection(JNIEnv *env,
        jobject self) {
    return 0;
}
