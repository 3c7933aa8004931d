/*
 * Stand-in for the device's native VR runtime, libPvr_UnitySDK.so: the runtime is not part of this
 * project. Only the natives that the Java side declares are here, with plain state: a value that is
 * set is read back, the sensor and pose getters give the HMD pose, and the calls that the runtime
 * only acts on are printed ("Pvr_UnitySDK <call>"), as its log would show them. Config values, the
 * HMD's presence, pose and proximity come from Java system properties (pvr.config.<option>,
 * pvr.hmd, pvr.hmd.pose, pvr.psensor, pvr.platform), defaulting to 0 and a pose at rest.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int hmdBrightness = 0;

/* Copies the system property into text; 0 when it is unset. */
static int settingText(JNIEnv *env, const char *key, char *text, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
    if (value == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(text, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

/* The numeric value of the system property, or def when it is unset. */
static double setting(JNIEnv *env, const char *key, double def) {
    char text[64];
    return settingText(env, key, text, sizeof text) ? atof(text) : def;
}

/* A call that the runtime only acts on: printed. */
static void record(const char *format, ...) {
    va_list args;
    va_start(args, format);
    printf("Pvr_UnitySDK ");
    vprintf(format, args);
    printf("\n");
    fflush(stdout);
    va_end(args);
}

/* The HMD pose, rotation x, y, z, w then position x, y, z, from pvr.hmd.pose; at rest without it. */
static void hmdPose(JNIEnv *env, float pose[7]) {
    static const float rest[7] = {0, 0, 0, 1, 0, 0, 0};
    char text[256];
    char *next = text;
    memcpy(pose, rest, sizeof rest);
    if (settingText(env, "pvr.hmd.pose", text, sizeof text)) {
        for (int i = 0; i < 7; i++) {
            pose[i] = strtof(next, &next);
            if (*next++ != ',') {
                break;
            }
        }
    }
}

/* Writes up to count values into the Java array, as far as it reaches. */
static void fill(JNIEnv *env, jfloatArray array, const float *values, jsize count) {
    jsize length = (*env)->GetArrayLength(env, array);
    (*env)->SetFloatArrayRegion(env, array, 0, length < count ? length : count, values);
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

/* The SDK version, and the HMD pose: rotation x, y, z, w, position, and six more values (0). */
JNIEXPORT jstring JNICALL Java_com_brilerel_vrlib_QuasavexSDK_getSDKVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT jfloatArray JNICALL Java_com_brilerel_vrlib_QuasavexSDK_getHmdPose(JNIEnv *env, jclass cls, jfloat predictTime) {
    float pose[13] = {0};
    hmdPose(env, pose);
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
JNIEXPORT void JNICALL VR(nativeSetMultisamples)(JNIEnv *env, jobject self, jlong ptr, jint samples) { recordEvent(ptr, "multisamples", samples); }
JNIEXPORT void JNICALL VR(nativesurTouchEvent)(JNIEnv *env, jobject self, jlong ptr) { recordEvent(ptr, "touch", -1); }

JNIEXPORT jstring JNICALL VR(stringFromJNI)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, events);
}

/* The rest of QuasavexSDK's natives. */
#define SDK(name) Java_com_brilerel_vrlib_QuasavexSDK_##name

JNIEXPORT jfloat JNICALL SDK(getFloatConfig)(JNIEnv *env, jclass cls, jint option) {
    char key[32];
    snprintf(key, sizeof key, "pvr.config.%d", option);
    return (jfloat) setting(env, key, 0);
}

/* 0 Unity, 1 Unreal, 2 native. */
JNIEXPORT jint JNICALL SDK(getCurrentPlatformType)(JNIEnv *env, jclass cls) { return setting(env, "pvr.platform", 0); }
JNIEXPORT jint JNICALL SDK(getPsensorState)(JNIEnv *env, jclass cls) { return setting(env, "pvr.psensor", 0); }
JNIEXPORT jint JNICALL SDK(getDialogState)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jboolean JNICALL SDK(hasControllerVibrator)(JNIEnv *env, jclass cls) { return JNI_TRUE; }

JNIEXPORT void JNICALL SDK(getMainSensorState)(JNIEnv *env, jclass cls, jfloatArray pose, jfloatArray position, jfloatArray temperature, jintArray psensor) {
    float hmd[7];
    jint state = setting(env, "pvr.psensor", 0);
    hmdPose(env, hmd);
    fill(env, pose, hmd, 4);
    fill(env, position, hmd + 4, 3);
    (*env)->SetIntArrayRegion(env, psensor, 0, 1, &state);
}

/* The arm model's joints, at the head. */
static void jointPose(JNIEnv *env, jfloatArray position, jfloatArray orientation) {
    float hmd[7];
    hmdPose(env, hmd);
    fill(env, position, hmd + 4, 3);
    fill(env, orientation, hmd, 4);
}

JNIEXPORT void JNICALL SDK(getShoulderPose)(JNIEnv *env, jclass cls, jfloatArray position, jfloatArray orientation) { jointPose(env, position, orientation); }
JNIEXPORT void JNICALL SDK(getElbowPose)(JNIEnv *env, jclass cls, jfloatArray position, jfloatArray orientation) { jointPose(env, position, orientation); }
JNIEXPORT void JNICALL SDK(getWristPose)(JNIEnv *env, jclass cls, jfloatArray position, jfloatArray orientation) { jointPose(env, position, orientation); }
JNIEXPORT void JNICALL SDK(getPointerPose)(JNIEnv *env, jclass cls, jfloatArray position, jfloatArray orientation) { jointPose(env, position, orientation); }

JNIEXPORT jobjectArray JNICALL SDK(gethmdVersioninfo)(JNIEnv *env, jclass cls) {
    jobjectArray info = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, info, 0, SDK(getSDKVersion)(env, cls));
    return info;
}

JNIEXPORT void JNICALL SDK(nativeInitPortalSdk)(JNIEnv *env, jclass cls, jint mode) { record("nativeInitPortalSdk(%d)", mode); }
JNIEXPORT void JNICALL SDK(nativeEnableDevice)(JNIEnv *env, jclass cls) { record("nativeEnableDevice()"); }
JNIEXPORT void JNICALL SDK(nativeDisableDevice)(JNIEnv *env, jclass cls) { record("nativeDisableDevice()"); }
JNIEXPORT void JNICALL SDK(nativeawStartHeadTracker)(JNIEnv *env, jclass cls) { record("nativeawStartHeadTracker()"); }
JNIEXPORT void JNICALL SDK(nativeawStopHeadTracker)(JNIEnv *env, jclass cls) { record("nativeawStopHeadTracker()"); }
JNIEXPORT void JNICALL SDK(setPupillaryPoint)(JNIEnv *env, jclass cls, jboolean decouple) { record("setPupillaryPoint(%d)", decouple); }
JNIEXPORT void JNICALL SDK(setSingleBuffer)(JNIEnv *env, jclass cls, jint open) { record("setSingleBuffer(%d)", open); }
JNIEXPORT void JNICALL SDK(pauseUnity)(JNIEnv *env, jclass cls) { record("pauseUnity()"); }
JNIEXPORT void JNICALL SDK(setCpuLevel)(JNIEnv *env, jclass cls, jint level) { record("setCpuLevel(%d)", level); }
JNIEXPORT void JNICALL SDK(setConnectState)(JNIEnv *env, jclass cls, jint connected) { record("setConnectState(%d)", connected); }
JNIEXPORT void JNICALL SDK(disableBoundarySystem)(JNIEnv *env, jclass cls) { record("disableBoundarySystem()"); }
JNIEXPORT void JNICALL SDK(calcArmModelParameters)(JNIEnv *env, jclass cls) { record("calcArmModelParameters()"); }
JNIEXPORT void JNICALL SDK(changeHeadwear)(JNIEnv *env, jclass cls, jint mode) { record("changeHeadwear(%d)", mode); }
JNIEXPORT void JNICALL SDK(setControllerVibrateTime)(JNIEnv *env, jclass cls, jint time) { record("setControllerVibrateTime(%d)", time); }
JNIEXPORT void JNICALL SDK(setControllerVibrateMode)(JNIEnv *env, jclass cls, jintArray params) { record("setControllerVibrateMode(%d values)", (*env)->GetArrayLength(env, params)); }
JNIEXPORT void JNICALL SDK(cancelControllerVibrate)(JNIEnv *env, jclass cls) { record("cancelControllerVibrate()"); }
JNIEXPORT void JNICALL SDK(setControllerData)(JNIEnv *env, jclass cls, jfloatArray position, jfloatArray orientation, jfloatArray acceleration, jintArray number) { record("setControllerData()"); }

JNIEXPORT void JNICALL SDK(ChangeScreenParameters)(JNIEnv *env, jclass cls, jstring version, jint width, jint height, jdouble rtWidth, jdouble rtHeight, jdouble scale) {
    record("ChangeScreenParameters(%d, %d, %g, %g, %g)", width, height, rtWidth, rtHeight, scale);
}

JNIEXPORT void JNICALL SDK(setArmModelParameter)(JNIEnv *env, jclass cls, jint side, jint mode, jfloat height, jfloat depth, jfloat angle) {
    record("setArmModelParameter(%d, %d, %g, %g, %g)", side, mode, height, depth, angle);
}

JNIEXPORT jint JNICALL SDK(resetSensor)(JNIEnv *env, jclass cls, jint mode) { record("resetSensor(%d)", mode); return 0; }
JNIEXPORT jint JNICALL SDK(resetSensorWithOption)(JNIEnv *env, jclass cls, jint mode, jint height, jint yawOnly) { record("resetSensorWithOption(%d, %d, %d)", mode, height, yawOnly); return 0; }
JNIEXPORT jint JNICALL SDK(startSensor)(JNIEnv *env, jclass cls, jint mode) { record("startSensor(%d)", mode); return 0; }
JNIEXPORT jint JNICALL SDK(stopSensor)(JNIEnv *env, jclass cls, jint mode) { record("stopSensor(%d)", mode); return 0; }
JNIEXPORT jint JNICALL SDK(deInitConfigs)(JNIEnv *env, jclass cls) { record("deInitConfigs()"); return 0; }
JNIEXPORT jint JNICALL SDK(enable6DofModule)(JNIEnv *env, jclass cls, jboolean enable) { record("enable6DofModule(%d)", enable); return 0; }

/* PvrClient's and BatteryReceiver's other natives. */
JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PvrClient_initNative(JNIEnv *env, jobject self) { record("initNative()"); }

JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PvrClient_clientStatusNotify(JNIEnv *env, jobject self, jint cmd, jintArray args, jint len) {
    record("clientStatusNotify(%d, %d values)", cmd, len);
}

JNIEXPORT void JNICALL Java_com_brilerel_aosoperation_BatteryReceiver_nativeConsoleCommand(JNIEnv *env, jclass cls, jlong ptr, jstring command) {
    const char *text = (*env)->GetStringUTFChars(env, command, NULL);
    record("nativeConsoleCommand(%s)", text);
    (*env)->ReleaseStringUTFChars(env, command, text);
}
