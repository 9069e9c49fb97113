/*
 * Stand-in for libsmart_connection_jni (com.mediatek.demo.smartconnection.JniLoader), which is not
 * in the tree. The real library sends the Wi-Fi name and password over the air to a device waiting
 * to be set up. Here StartSmartConnection sends them, from a thread of its own every 100 ms until
 * StopSmartConnection or the next start, as UDP datagrams to the IR socket waiting to be set up:
 * its loopback address from the system property smallhost.irsocket.ip, port 6601; the name, a
 * zero byte, the password.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define SETUP_PORT 6601

static char frame[512];
static size_t frame_len;
static struct sockaddr_in device;
static volatile int sending;
static pthread_t sender;

static void *send_frames(void *unused) {
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    while (sending && fd >= 0) {
        sendto(fd, frame, frame_len, 0, (struct sockaddr *) &device, sizeof device);
        usleep(100 * 1000);
    }
    if (fd >= 0) {
        close(fd);
    }
    return NULL;
}

/* Copies the Java string (null as empty) into buf, at most max bytes; returns its length. */
static size_t copy_string(JNIEnv *env, jstring text, char *buf, size_t max) {
    if (text == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t len = strlen(chars);
    if (len > max) {
        len = max;
    }
    memcpy(buf, chars, len);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return len;
}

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
    if (sending) {
        /* a new start sends the new name and password instead */
        sending = 0;
        pthread_join(sender, NULL);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring ip = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "smallhost.irsocket.ip"), (*env)->NewStringUTF(env, "127.0.0.16"));
    char address[64] = {0};
    copy_string(env, ip, address, sizeof address - 1);
    memset(&device, 0, sizeof device);
    device.sin_family = AF_INET;
    device.sin_port = htons(SETUP_PORT);
    if (inet_pton(AF_INET, address, &device.sin_addr) != 1) {
        return -1;
    }
    frame_len = copy_string(env, ssid, frame, 255);
    frame[frame_len++] = '\0';
    frame_len += copy_string(env, password, frame + frame_len, 255);
    sending = 1;
    if (pthread_create(&sender, NULL, send_frames, NULL) != 0) {
        sending = 0;
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mediatek_demo_smartconnection_JniLoader_StopSmartConnection(JNIEnv *env,
        jobject self) {
    if (!sending) {
        return 0;
    }
    sending = 0;
    pthread_join(sender, NULL);
    return 0;
}
