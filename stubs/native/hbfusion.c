/*
 * Stand-in for the controller's native sensor-fusion library, libhbfusion.so: the device's library
 * is not part of this project. It keeps plain state: the calibration it is given, the connection
 * flags, the keys, and an orientation that it integrates from the gyro of each sensor frame.
 * A sensor frame is 20 bytes: accel x/y/z (1-6) and gyro x/y/z (7-12) as little-endian int16,
 * touch x (13), touch y (14), key bits (15: home, app, click, volume up, volume down), battery (16).
 * A type 2 packet that starts with 0xA8 is a command reply, not a sensor frame.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <string.h>

#define GYRO_SCALE 0.061035156f /* degrees per second per unit */
#define ACCEL_SCALE (9.80665f / 2048.0f)
#define FRAME_SECONDS 0.01f

static float quat[4] = {1, 0, 0, 0}; /* w, x, y, z */
static float gyro[3], accel[3], gyroOffset[3];
static int keys[8];
static float temperature;
static int calibrated, connected, connected1, magMode;
static float magCoefficients[16], gyroCoefficients[9];

static int16_t int16At(const jbyte *data, int index) {
    return (int16_t) ((data[index] & 0xFF) | (data[index + 1] << 8));
}

static void integrate(void) {
    float wx = gyro[0] * (float) M_PI / 180.0f, wy = gyro[1] * (float) M_PI / 180.0f, wz = gyro[2] * (float) M_PI / 180.0f;
    float w = quat[0], x = quat[1], y = quat[2], z = quat[3], h = 0.5f * FRAME_SECONDS;
    quat[0] = w - h * (x * wx + y * wy + z * wz);
    quat[1] = x + h * (w * wx + y * wz - z * wy);
    quat[2] = y + h * (w * wy - x * wz + z * wx);
    quat[3] = z + h * (w * wz + x * wy - y * wx);
    float norm = sqrtf(quat[0] * quat[0] + quat[1] * quat[1] + quat[2] * quat[2] + quat[3] * quat[3]);
    for (int i = 0; i < 4; i++) {
        quat[i] /= norm;
    }
}

/* Reads the motion of a frame and moves the orientation on; returns 0 for a short frame. */
static int sensorFrame(JNIEnv *env, jbyteArray frame) {
    if ((*env)->GetArrayLength(env, frame) < 20) {
        return 0;
    }
    jbyte data[20];
    (*env)->GetByteArrayRegion(env, frame, 0, 20, data);
    for (int i = 0; i < 3; i++) {
        accel[i] = int16At(data, 1 + 2 * i) * ACCEL_SCALE;
        gyro[i] = int16At(data, 7 + 2 * i) * GYRO_SCALE - gyroOffset[i];
    }
    integrate();
    return 1;
}

static jfloatArray floats(JNIEnv *env, const float *values, int count) {
    jfloatArray array = (*env)->NewFloatArray(env, count);
    (*env)->SetFloatArrayRegion(env, array, 0, count, values);
    return array;
}

#define SERVICE(name) Java_com_quasavex_picovrlib_hummingbird_HummingBirdControllerService_##name

JNIEXPORT void JNICALL SERVICE(DecodeMagCalibrationCoefficient)(JNIEnv *env, jclass cls, jbyteArray data, jint mode) {
    jsize count = (*env)->GetArrayLength(env, data) / 4;
    (*env)->GetByteArrayRegion(env, data, 0, (count > 16 ? 16 : count) * 4, (jbyte *) magCoefficients);
    magMode = mode;
}

JNIEXPORT void JNICALL SERVICE(DecodeMagCalibrationCoefficient2)(JNIEnv *env, jclass cls, jfloatArray coefficients) {
    (*env)->GetFloatArrayRegion(env, coefficients, 0, 16, magCoefficients);
}

JNIEXPORT void JNICALL SERVICE(DecodeGyroCoefficient)(JNIEnv *env, jclass cls, jbyteArray data) {
    jsize count = (*env)->GetArrayLength(env, data) / 4;
    (*env)->GetByteArrayRegion(env, data, 0, (count > 9 ? 9 : count) * 4, (jbyte *) gyroCoefficients);
}

JNIEXPORT void JNICALL SERVICE(DecodeGyroCoefficient2)(JNIEnv *env, jclass cls, jfloatArray coefficients) {
    (*env)->GetFloatArrayRegion(env, coefficients, 0, 9, gyroCoefficients);
}

JNIEXPORT void JNICALL SERVICE(SetGyroYoffSet)(JNIEnv *env, jclass cls, jfloat temp, jfloat gx, jfloat gy, jfloat gz) {
    temperature = temp;
    gyroOffset[0] = gx;
    gyroOffset[1] = gy;
    gyroOffset[2] = gz;
}

JNIEXPORT void JNICALL SERVICE(FactoryCalibrationFlag)(JNIEnv *env, jclass cls, jboolean flag) {
    calibrated = flag;
}

JNIEXPORT void JNICALL SERVICE(SetConnectState)(JNIEnv *env, jclass cls, jboolean state) {
    connected = state;
}

JNIEXPORT void JNICALL SERVICE(SetConnectState1)(JNIEnv *env, jclass cls, jboolean state) {
    connected1 = state;
}

/* Type 2 packets: a sensor frame gives the keys as well as the motion; a command reply (0xA8) neither. */
JNIEXPORT void JNICALL SERVICE(nativeBleData)(JNIEnv *env, jclass cls, jbyteArray frame) {
    jbyte data[20];
    if ((*env)->GetArrayLength(env, frame) < 20) {
        return;
    }
    (*env)->GetByteArrayRegion(env, frame, 0, 20, data);
    if ((data[0] & 0xFF) != 0xA8 && sensorFrame(env, frame)) {
        int bits = data[15];
        int values[8] = {data[13] & 0xFF, data[14] & 0xFF, bits & 1, (bits >> 1) & 1, (bits >> 2) & 1,
                         (bits >> 3) & 1, (bits >> 4) & 1, data[16] & 0xFF};
        memcpy(keys, values, sizeof keys);
    }
}

JNIEXPORT void JNICALL SERVICE(nativeSensorEvent)(JNIEnv *env, jclass cls, jbyteArray frame) {
    sensorFrame(env, frame);
}

JNIEXPORT void JNICALL SERVICE(nativeLark2KeyEvent)(JNIEnv *env, jclass cls, jint x, jint y, jint home, jint app,
                                                   jint click, jint up, jint down, jint battery) {
    int values[8] = {x, y, home, app, click, up, down, battery};
    memcpy(keys, values, sizeof keys);
}

JNIEXPORT jfloatArray JNICALL SERVICE(nativeGetSensorState)(JNIEnv *env, jclass cls) {
    return floats(env, quat, 4);
}

JNIEXPORT jfloatArray JNICALL SERVICE(nativeGetAngularVelocity)(JNIEnv *env, jclass cls) {
    return floats(env, gyro, 3);
}

JNIEXPORT jfloatArray JNICALL SERVICE(nativeGetAcceleration)(JNIEnv *env, jclass cls) {
    return floats(env, accel, 3);
}

JNIEXPORT void JNICALL SERVICE(nativeResetSensor)(JNIEnv *env, jclass cls) {
    quat[0] = 1;
    quat[1] = quat[2] = quat[3] = 0;
}

JNIEXPORT jintArray JNICALL SERVICE(nativeGetKeyEvent)(JNIEnv *env, jclass cls) {
    jintArray array = (*env)->NewIntArray(env, 8);
    (*env)->SetIntArrayRegion(env, array, 0, 8, keys);
    return array;
}

JNIEXPORT jint JNICALL SERVICE(nativeGetTemperature)(JNIEnv *env, jclass cls) {
    return (jint) lroundf(temperature);
}
