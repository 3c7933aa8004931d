/*
 * Answers static queries for headset field of view, device pose, button states and controller
 * connection, keyed by an int device number where 0 is the headset and 1 or 2 a controller. Each
 * controller query first gets a tracking mode from two UnityClient config values. It then reads
 * from HbClientActivity in mode 0 or from ControllerClient in mode 1. Result arrays start with
 * neutral values, either an identity rotation or zero keys, so unmatched device numbers or modes
 * get those defaults back.
 */
package com.brilerel.deviceinfo;

import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.quasavex.picovrlib.hummingbirdclient.HbClientActivity;
import com.quasavex.picovrlib.hummingbirdclient.UnityClient;
import com.brilerel.vrlib.QuasavexSDK;

/**
 * 获取外设信息接口类
 */
public class DeviceInformation {
    private static String logTag = "DeviceInformation";

    /**
     * The methods here take plain int device numbers (0, 1, 2) rather than this enum.
     */
    public enum DeviceType {
        HMD, ControllerOne, ControllerTwo,
        UNKONWN,
    }

    /**
     * The constants are in the same order as the eight slots returned by getControllerKeyEvent.
     */
    public enum ButtonNum {
        touchPadX, touchPadY, home, app, click, volumeUp, volumeDown,
        trigger,
    }

    /**
     * 头戴fov信息
     *
     * @param eye 未使用
     * @return 返回四个方向相同的fov正切值 float[4]
     */
    public static float[] getHMDFov(int eye) {
        // A fixed 50.5 degree half-angle gives a tangent of about 1.213 on all four sides, so the
        // eye argument has no effect.
        float _top = (float) Math.tan(Math.toRadians(50.5));
        return new float[]{_top, _top, _top, _top};
    }

    /**
     * 外设位置姿态信息共13个数据
     *
     * @param deviceType    3种设备编号 0 为HMD 1 为第一个手柄 2 为第二个手柄
     * @param headPose      头部位姿，7个数据
     * @param predictedTime 预测时间
     * @return 返回13个数据，前四个为旋转信息，随后三个为位置信息
     */
    public static float[] getDevicePose(int deviceType, float[] headPose, float predictedTime) {
        // Slots 0 to 3 hold the identity rotation with w last, and the rest are zero; device
        // numbers other than 0, 1 and 2 get this array back.
        float[] result = new float[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        switch (deviceType) {
            case 0:
                result = QuasavexSDK.getHmdPose(predictedTime);
                break;
            case 1:
                // Device numbers are one higher than controller indexes: device 1 is controller 0
                // and device 2 is controller 1.
                result = getControllerPose(0, headPose, predictedTime);
                break;
            case 2:
                result = getControllerPose(1, headPose, predictedTime);
                break;
        }
        return result;
    }

    /**
     * 外设按键信息 8个数据
     *
     * @param deviceType 设备编号 HMD为0 1为第一个手柄 2 为第二个手柄
     * @return 返回值按照 touchPadX, touchPadY, home, app, click, volumeUp, volumeDown, trigger 顺序
     */
    public static int[] getControllerKeyEvent(int deviceType) {
        int trackingMode = getTrackingMode();
        int keyControllerIndex = -1;
        switch (deviceType) {
            case 0:
                keyControllerIndex = -1;
                break;
            case 1:
                keyControllerIndex = 0;
                break;
            case 2:
                keyControllerIndex = 1;
                break;
            // Unlike getDevicePose, an unknown device number falls back to the first controller
            // instead of returning defaults.
            default:
                keyControllerIndex = 0;
                break;
        }
        int[] result = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        // The headset gets the all-zero array and an error log.
        if (keyControllerIndex < 0) {
            Log.e(logTag, "Do not surport HMD keyevent");
        } else {
            switch (trackingMode) {
                case 0: {
                    // Mode 0 ignores the controller index, so devices 1 and 2 read the same keys.
                    // The returned array needs at least eight slots because slot 7 is written
                    // next, where a trigger value of 1 becomes 255 and anything else becomes 0.
                    result = HbClientActivity.getHBKeyEvent();
                    // trigger
                    result[7] = HbClientActivity.getTriggerKeyEvent() == 1 ? 255 : 0;
                }
                break;
                case 1:
                    // The first eight values are copied into the local array, so keys must have at
                    // least eight entries.
                    int[] keys = ControllerClient.getControllerKeyEvent(keyControllerIndex);
                    for (int i = 0; i < 8; i++) {
                        result[i] = keys[i];
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 获取Neo2Ext按键状态
     *
     * @param deviceType 设备编号 HMD为0 1为第一个手柄 2 为第二个手柄
     * @return 返回4个按键数据
     */
    public static int[] getControllerKeyEventNeo2Ext(int deviceType) {
        int trackingMode = getTrackingMode();
        int keyControllerIndex = -1;
        switch (deviceType) {
            case 0:
                keyControllerIndex = -1;
                break;
            case 1:
                keyControllerIndex = 0;
                break;
            case 2:
                keyControllerIndex = 1;
                break;
            default:
                keyControllerIndex = 0;
                break;
        }
        int[] result = new int[]{0, 0, 0, 0};
        if (keyControllerIndex < 0) {
            Log.e(logTag, "Do not surport HMD keyevent");
        } else {
            // Only mode 1 supplies these four keys; in mode 0 the caller gets four zeros.
            switch (trackingMode) {
                case 1:
                    int[] keys = ControllerClient.getCV2ControllerKeyEvent(keyControllerIndex);
                    for (int i = 0; i < 4; i++) {
                        result[i] = keys[i];
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 用于获取手柄连接状态
     *
     * @param deviceType 设备编号 0 为HMD 1 为第一个手柄 2 为第二个手柄
     * @return 返回手柄连接状态，true 为连接，false为未连接
     */

    public static boolean getControllerConnectionState(int deviceType) {
        boolean state = false;
        // The headset returns false without querying any client.
        if (deviceType == 0) {
            Log.e(logTag, "head ConnectionState need not to get");
            return state;
        }
        int type = getTrackingMode();
        switch (type) {
            case 0:
                // Mode 0 reports a single connection state whichever controller was asked for.
                state = HbClientActivity.getHbConnectionState() == 1;
                break;
            case 1:
                // Device 2 maps to controller 1, and any other nonzero number, including
                // out-of-range ones, maps to controller 0.
                state = ControllerClient.getControllerConnectionState(deviceType == 2 ? 1 : 0) == 1;
                break;
            default:
                break;
        }
        return state;
    }

    private static float[] getControllerPose(int index, float[] headPose, float predictedTime) {
        float[] result = new float[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        switch (getTrackingMode()) {
            case 0: {
                if (headPose == null || headPose.length != 7) {
                    Log.d(logTag, "headPoseData == null || headPoseData.length != 7");
                    headPose = new float[]{0, 0, 0, 1, 0, 0, 0};
                }
                // Only the four rotation values are copied, so position and the remaining slots
                // stay zero in mode 0.
                float[] sensorPose = HbClientActivity.getHBSensorPose();
                result[0] = sensorPose[0];
                result[1] = sensorPose[1];
                result[2] = sensorPose[2];
                result[3] = sensorPose[3];
            }
            break;
            case 1: {
                if (headPose == null || headPose.length != 7) {
                    Log.d(logTag, "headPoseData == null || headPoseData.length != 7");
                    headPose = new float[]{0, 0, 0, 1, 0, 0, 0};
                }
                // The whole array comes from ControllerClient, and slots 4 to 6 are divided by
                // 1000, so 250 becomes 0.25. The array needs at least seven entries.
                result = ControllerClient.getControllerSensorState(index, headPose, predictedTime);
                result[4] = result[4] / 1000f;
                result[5] = result[5] / 1000f;
                result[6] = result[6] / 1000f;
            }
            break;
        }
        return result;
    }

    // 0: HbClientActivity 追踪, 1: ControllerClient 追踪
    private static int getTrackingMode() {
        // Config 0 or 1 gives mode 0. Config 3 gives mode 0 when mysysproc is 1 or 3, and mode 1
        // otherwise. Any other config gives mode 1; for example, config 3 with mysysproc 2 gives
        // 1.
        int mode = 1;
        switch (UnityClient.myconfigfile) {
            case 0:
            case 1:
                mode = 0;
                break;
            case 3: {
                switch (UnityClient.mysysproc) {
                    case 1:
                        mode = 0;
                        break;
                    case 3:
                        mode = 0;
                        break;
                    default:
                        mode = 1;
                }
            }
            break;
            default:
                mode = 1;
        }
        return mode;
    }
}
