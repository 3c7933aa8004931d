/*
 * Stand-in for the device's native VR runtime, libPvr_UnitySDK.so: the runtime is not part of this
 * project. Only the natives that the Java side calls are here, with plain state: a value that is
 * set is read back. Config values and the HMD's presence come from Java system properties
 * (pvr.config.<option>, pvr.hmd), defaulting to 0.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int hmdBrightness = 0;

/* The integer value of the system property, or def when it is unset. */
static int setting(JNIEnv *env, const char *key, int def) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
    if (value == NULL) {
        return def;
    }
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    int result = atoi(text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return result;
}

JNIEXPORT jint JNICALL Java_com_brilerel_vrlib_QuasavexSDK_getIntConfig(JNIEnv *env, jclass cls, jint option) {
    char key[32];
    snprintf(key, sizeof key, "pvr.config.%d", option);
    return setting(env, key, 0);
}

JNIEXPORT jboolean JNICALL Java_com_brilerel_vrlib_QuasavexSDK_isHmdExist(JNIEnv *env, jclass cls) {
    return setting(env, "pvr.hmd", 0) != 0;
}

JNIEXPORT jboolean JNICALL Java_com_brilerel_vrlib_QuasavexSDK_setHmdScreenBrightness(JNIEnv *env, jclass cls, jint brightness) {
    hmdBrightness = brightness;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_brilerel_vrlib_QuasavexSDK_getHmdScreenBrightness(JNIEnv *env, jclass cls) {
    return hmdBrightness;
}

/* PvrClient's natives: the HMD battery from pvr.hmd.battery (80), and a count of tracking resets. */
static int trackingResets = 0;
static jlong lastDisplayInterrupt = 0;

JNIEXPORT jint JNICALL Java_com_brilerel_vrlib_PvrClient_getHmdBatteryLevel(JNIEnv *env, jclass cls) {
    return setting(env, "pvr.hmd.battery", 80);
}

JNIEXPORT jint JNICALL Java_com_brilerel_vrlib_PvrClient_getHmdBatteryStatus(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PvrClient_resetTrackingForHmd(JNIEnv *env, jclass cls, jint pos) {
    trackingResets++;
}

JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PvrClient_displayInterrupt(JNIEnv *env, jobject self, jlong timestamp) {
    lastDisplayInterrupt = timestamp;
}

/* Show flags by key, as set. */
static char flagKeys[16][64];
static jboolean flagValues[16];
static int flagCount = 0;

static int flagIndex(JNIEnv *env, jstring key, int create) {
    const char *text = (*env)->GetStringUTFChars(env, key, NULL);
    int i;
    for (i = 0; i < flagCount && strcmp(flagKeys[i], text) != 0; i++) {
    }
    if (i == flagCount && create && flagCount < 16) {
        strncpy(flagKeys[flagCount++], text, 63);
    }
    (*env)->ReleaseStringUTFChars(env, key, text);
    return i < flagCount ? i : -1;
}

JNIEXPORT jboolean JNICALL Java_com_brilerel_vrlib_QuasavexSDK_getShowFlag(JNIEnv *env, jclass cls, jstring key) {
    int i = flagIndex(env, key, 0);
    return i < 0 ? JNI_FALSE : flagValues[i];
}

JNIEXPORT jint JNICALL Java_com_brilerel_vrlib_QuasavexSDK_setShowFlag(JNIEnv *env, jclass cls, jstring key, jboolean show) {
    int i = flagIndex(env, key, 1);
    if (i < 0) {
        return -1;
    }
    flagValues[i] = show;
    return 0;
}

/* The SDK version, and the HMD pose: rotation x, y, z, w, position, and six more values, at rest. */
JNIEXPORT jstring JNICALL Java_com_brilerel_vrlib_QuasavexSDK_getSDKVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT jfloatArray JNICALL Java_com_brilerel_vrlib_QuasavexSDK_getHmdPose(JNIEnv *env, jclass cls, jfloat predictTime) {
    float pose[13] = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    jfloatArray array = (*env)->NewFloatArray(env, 13);
    (*env)->SetFloatArrayRegion(env, array, 0, 13, pose);
    return array;
}

/* VRActivity's native renderer: one handle, and a record of the events it has received. */
static char events[4096];

static jlong recordEvent(jlong ptr, const char *event, int value) {
    size_t used = strlen(events);
    snprintf(events + used, sizeof events - used, value < 0 ? "%s " : "%s:%d ", event, value);
    return ptr;
}

#define VR(name) Java_com_quasavex_vractivity_VRActivity_##name

JNIEXPORT jlong JNICALL VR(getNativePtr)(JNIEnv *env, jobject self) {
    events[0] = 0;
    return recordEvent(1, "create", -1);
}

JNIEXPORT void JNICALL VR(nativeDestroy)(JNIEnv *env, jobject self, jlong ptr) { recordEvent(ptr, "destroy", -1); }
JNIEXPORT void JNICALL VR(nativePause)(JNIEnv *env, jobject self, jlong ptr) { recordEvent(ptr, "pause", -1); }
JNIEXPORT void JNICALL VR(nativeResume)(JNIEnv *env, jobject self, jlong ptr) { recordEvent(ptr, "resume", -1); }
JNIEXPORT void JNICALL VR(nativesurfaceChanged)(JNIEnv *env, jobject self, jlong ptr) { recordEvent(ptr, "surfaceChanged", -1); }
JNIEXPORT void JNICALL VR(nativesurfaceCreated)(JNIEnv *env, jobject self, jlong ptr) { recordEvent(ptr, "surfaceCreated", -1); }
JNIEXPORT void JNICALL VR(nativesurfaceDestroyed)(JNIEnv *env, jobject self, jlong ptr) { recordEvent(ptr, "surfaceDestroyed", -1); }
JNIEXPORT void JNICALL VR(nativeRenderEventPush)(JNIEnv *env, jobject self, jlong ptr, jint event) { recordEvent(ptr, "event", event); }

JNIEXPORT jstring JNICALL VR(stringFromJNI)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, events);
}
