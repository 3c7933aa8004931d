// Stand-in for the vendor's CV controller service (package com.quasavex.picovrlib.cvcontroller):
// the service and its controllers and station are not part of this project. It answers the binder
// interface with plain state for two controllers (connection, pose, keys, battery, channel, main
// controller, pairing, firmware upgrades, vibration); whoever drives it sets the controller
// values, the upgrade progress and the trigger flag through its static setters. Requests whose
// answers the real service sends later (SN, versions, upgrades, ...) are recorded in `requests`.
package com.quasavex.picovrlib.cvcontrollerlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CVControllerService extends Service {
    public static final List<String> requests = new ArrayList<>();
    private static final int[] connection = new int[2];
    private static final float[][] pose = {{0, 0, 0, 1, 0, 0, 0}, {0, 0, 0, 1, 0, 0, 0}};
    private static final long[] poseTime = new long[2];
    private static final float[][] acceleration = new float[2][3];
    private static final float[][] angularVelocity = new float[2][3];
    /** Touch pad at rest (128, 128), keys up. */
    private static final int[][] keys = {{128, 128, 0, 0, 0, 0, 0, 0, 0}, {128, 128, 0, 0, 0, 0, 0, 0, 0}};
    private static final int[][] cv2Keys = new int[2][4];
    private static final boolean[] charging = new boolean[2];
    private static final int[] channel = {1, 1};
    private static final int[] binding = new int[2];
    private static float[] headPose = {0, 0, 0, 1};
    private static int mainController = 0;
    private static int stationPairState = 0;
    private static int controllerOtaProgress = 0;
    private static int stationOtaProgress = 0;
    private static boolean triggerEnabled = true;
    public static String lastVibration = "";

    public static void setConnection(int ctrIndex, int state) {
        connection[ctrIndex] = state;
        binding[ctrIndex] = state;
    }

    /** Orientation x, y, z, w and position x, y, z. */
    public static void setPose(int ctrIndex, float x, float y, float z, float w, float px, float py, float pz) {
        pose[ctrIndex] = new float[] {x, y, z, w, px, py, pz};
        poseTime[ctrIndex] = System.nanoTime();
    }

    public static void setMotion(int ctrIndex, float ax, float ay, float az, float gx, float gy, float gz) {
        acceleration[ctrIndex] = new float[] {ax, ay, az};
        angularVelocity[ctrIndex] = new float[] {gx, gy, gz};
    }

    /** Key index: touch x 0, touch y 1, then the keys, trigger 7 (0-255), battery 8. */
    public static void setKey(int ctrIndex, int index, int value) {
        keys[ctrIndex][index] = value;
    }

    public static void setCharging(int ctrIndex, boolean isCharging) {
        charging[ctrIndex] = isCharging;
    }

    public static void setOtaProgress(int controller, int station) {
        controllerOtaProgress = controller;
        stationOtaProgress = station;
    }

    public static void setTriggerEnabled(boolean enabled) {
        triggerEnabled = enabled;
    }

    private static void request(String request) {
        requests.add(request);
    }

    /** The pose, turned by the head pose when one was given. */
    private static float[] poseWithHead(int ctrIndex) {
        float[] q = pose[ctrIndex];
        float[] h = headPose;
        return new float[] {
            h[3] * q[0] + h[0] * q[3] + h[1] * q[2] - h[2] * q[1],
            h[3] * q[1] - h[0] * q[2] + h[1] * q[3] + h[2] * q[0],
            h[3] * q[2] + h[0] * q[1] - h[1] * q[0] + h[2] * q[3],
            h[3] * q[3] - h[0] * q[0] - h[1] * q[1] - h[2] * q[2],
            q[4], q[5], q[6]};
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CVControllerAIDLService.Stub() {
            public void SetCenterTransfer(float[] posData, float[] quatData, int timeOff) { headPose = quatData.clone(); }
            public void SetHeadDataAndPreTime(float[] quatData, float timeOff) { headPose = quatData.clone(); }
            public void enterPairMode(int ctrIndex) { stationPairState = 1; request("enterPairMode(" + ctrIndex + ")"); }
            public void enterUSBPairMode(String bleMac1, String bleMac2) { stationPairState = 1; request("enterUSBPairMode(" + bleMac1 + "," + bleMac2 + ")"); }
            public int getCV2ControllerConnectionState(int ctrIndex) { return connection[ctrIndex]; }
            public int[] getCV2ControllerKeyEvent(int ctrIndex) { return cv2Keys[ctrIndex].clone(); }
            public float[] getController6dofPose(int ctrIndex) { return pose[ctrIndex].clone(); }
            public long getController6dofPoseTime(int ctrIndex) { return poseTime[ctrIndex]; }
            public int GetControllerDofAbilityState(int ctrIndex) { return 6; }
            public float[] getControllerAcceleration(int ctrIndex) { return acceleration[ctrIndex].clone(); }
            public float[] getControllerAngularVelocity(int ctrIndex) { return angularVelocity[ctrIndex].clone(); }
            public int getControllerBindingState(int ctrIndex) { return binding[ctrIndex]; }
            public int getCtrChannel(int ctrIndex) { return channel[ctrIndex]; }
            public int getControllerConnectionState(int ctrIndex) { return connection[ctrIndex]; }
            public float[] getControllerDistanceInfo(int ctrIndex) { return new float[] {pose[ctrIndex][4], pose[ctrIndex][5], pose[ctrIndex][6]}; }
            public float[] getControllerFixedSensorState(int ctrIndex) { return pose[ctrIndex].clone(); }
            public int[] getControllerKeyEvent(int ctrIndex) { return keys[ctrIndex].clone(); }
            public float[] getControllerLinearVelocity(int ctrIndex) { return new float[3]; }
            public int getControllerOtaUpdateProgress() { return controllerOtaProgress; }
            public float[] getControllerSensorState(int ctrIndex) { return pose[ctrIndex].clone(); }
            public float[] getControllerSensorData(int ctrIndex, float[] euler) { return pose[ctrIndex].clone(); }
            public float[] getControllerSensorStateWithHeadDataAndPreTime(int ctrIndex) { return poseWithHead(ctrIndex); }
            public float[] getControllerSensorDataTransfer(int ctrIndex) { return poseWithHead(ctrIndex); }
            public int getCtrlerPoseStateStatus(int ctrIndex) { return connection[ctrIndex]; }
            public void getControllerSn(int ctrIndex) { request("getControllerSn(" + ctrIndex + ")"); }
            public void queryUniqueIdentifier() { request("queryUniqueIdentifier()"); }
            public void queryControllerVersionSN(int ctrIndex) { request("queryControllerVersionSN(" + ctrIndex + ")"); }
            public void getDeviceBleMac(int value) { request("getDeviceBleMac(" + value + ")"); }
            public void getDeviceVersion(int deviceID) { request("getDeviceVersion(" + deviceID + ")"); }
            public int getMainControllerSerialNum() { return mainController; }
            public void getNDIVersion(int ctrIndex) { request("getNDIVersion(" + ctrIndex + ")"); }
            public int getStationOtaUpdateProgress() { return stationOtaProgress; }
            public int getStationPairState() { return stationPairState; }
            public void getStationWhiteListNumber() { request("getStationWhiteListNumber()"); }
            public int getType() { return 3; }
            public void interruptPairMode() { stationPairState = 0; }
            public boolean isChargeing(int batteryId) { return charging[batteryId]; }
            public boolean isEnbleTrigger() { return triggerEnabled; }
            public int resetChannel() { Arrays.fill(channel, 1); return 0; }
            public void resetControllerSensor(int ctrIndex) { setPose(ctrIndex, 0, 0, 0, 1, pose[ctrIndex][4], pose[ctrIndex][5], pose[ctrIndex][6]); }
            public void resetHeadSensorForController() { headPose = new float[] {0, 0, 0, 1}; }
            public void resetStationPower() { request("resetStationPower()"); }
            public int setControllerChannel(int ctrIndex, int value) { channel[ctrIndex] = value; return 0; }
            public void setControllerShutdown(int value) { setConnection(value, 0); }
            public void setControllerUnbind(int value) { binding[value] = 0; }
            public void setIsEnbleHomeKey(boolean enable) { }
            public void setMainControllerSerialNum(int index) { mainController = index; }
            public void setRFFixedFrequency(int frequency) { request("setRFFixedFrequency(" + frequency + ")"); }
            public void setStationRestart() { stationPairState = 0; request("setStationRestart()"); }
            public void setUnityVersion(String version) { request("setUnityVersion(" + version + ")"); }
            public void startBlePacketLossRate(int value) { request("startBlePacketLossRate(" + value + ")"); }
            public void startCV2ControllerOtaUpdate(int ctrIndex, int value, String firmwarePath) {
                request("startCV2ControllerOtaUpdate(" + ctrIndex + "," + value + "," + firmwarePath + ")");
            }
            public void startPairingMode(int value) { stationPairState = 1; }
            public void startCV2StationOtaUpdate(String firmwarePath) { request("startCV2StationOtaUpdate(" + firmwarePath + ")"); }
            public void startControllerOtaUpdate(int ctrIndex, int value) { request("startControllerOtaUpdate(" + ctrIndex + "," + value + ")"); }
            public void startCVControllerThread(int controllerIndex, int willStart) { }
            public void startStationOtaUpdate() { request("startStationOtaUpdate()"); }
            public void stopBlePacketLossRate(int value) { request("stopBlePacketLossRate(" + value + ")"); }
            public void stopPairingMode(int value) { stationPairState = 0; }
            public void stopCVControllerThread(int controllerIndex, int willStop) { }
            public void vibrateCV2ControllerStrength(float startTime, int sleepTime, int interval) {
                lastVibration = "cv2 " + startTime + "," + sleepTime + "," + interval;
            }
            public void vibrateControllerStrength(int startTime, int sleepTime) { lastVibration = startTime + "," + sleepTime; }
        };
    }
}
