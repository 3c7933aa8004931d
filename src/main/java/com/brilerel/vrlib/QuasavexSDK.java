package com.brilerel.vrlib;

/**
 * This class contains all the native function wrapper, about PVR service connection, rendering,
 * tracking, sensor fusion.
 */

public class QuasavexSDK
{
    public static boolean isunitylogo = false;

    public static final String VR_LAUNCHER_PACKAGE_NAME = "com.lguplus.vr5gPicoHybrid";
    public static final String VR_LAUNCHER_CLASS_NAME = VR_LAUNCHER_PACKAGE_NAME + ".MainActivity";
    public static final String HMD_BATTERY_SHOW_FLAG = "hmdBatteryFlag";
    public static final String PHONE_BATTERY_SHOW_FLAG = "phoneBatteryFlag";
    public static final String PHONE_OVERHEAT_SHOW_FLAG = "phoneOverheatFlag";
    public static final String ACTION_HMD_DISCONNECTED = "pvr.action.intent.hmd.disconnected";

    /**
     * Ordinal positions matter if values are exchanged with native code by index, so new entries
     * belong at the end.
     */
    public static enum DeviceTypes
    {
        UNKONWN,            //!< Unknown.
        SAMSUNG_GEARVR2,    //!< Samsung gear VR 2.
        QUASAVEX_I,           //!< QuasaVex-I.
        SAMSUNG_GEARVR1,    //!< Samsung gear VR 1.
        ANTVR_JT1,
        MOJING_2,
        MOJING_3,
        FALCON,
        PICO1S,
        PICO2

    }

    /**
     * Loads the native library when the class is first touched; every native method here fails
     * with UnsatisfiedLinkError if the load does not happen first.
     */
    static
    {
        System.loadLibrary("Pvr_UnitySDK");
    }

    public static native void nativeInitPortalSdk(int trackingMode);

    /**
     * Enable the Pvr service
     */
    public static native void nativeEnableDevice();

    /**
     * Disable the service
     */
    public static native void nativeDisableDevice();

    /**
     * Start the head tracker module
     */
    public static native void nativeawStartHeadTracker();

    /**
     * Stop the head tracker module
     */
    public static native void nativeawStopHeadTracker();

    public static native void setPupillaryPoint(boolean decouple_pos);

    public static native void setSingleBuffer(int open);

    public static native float getFloatConfig(int option);

    public static native int getIntConfig(int option);

    /**
     * get the dialog status of sdk
     */
    public static native int getDialogState();

    public static native void pauseUnity();

    public static native void setCpuLevel(int level);

    /**
     * get the head pose predict at future specified time
     */
    public static native float[] getHmdPose(float predict_time);

    /**
     * Set the app connect state to server, only when PVR service enabled
     *
     * @param connected 1, connect, 0, disconnect
     */
    public static native void setConnectState(int connected);


    /**
     * Got the sdk version information
     */
    public static native String getSDKVersion();

    /**
     * Get the time warp orientation
     *
     * @return the quaternion of prediction orientation
     */
    public static float[] GetMainSensorOrientation()
    {
        // The native call fills all four arrays; only the four-element orientation quaternion is
        // kept and the position, temperature and proximity-sensor buffers are discarded.
        float[] pose = new float[4];
        getMainSensorState(pose, new float[3], new float[1], new int[1]);
        return pose;
    }

    /**
     * Get the time warp pose
     *
     * @return the quaternion of prediction orientation, and global position of head
     */
    public static float[] GetMainSensor()
    {
        // Buffers must be at least these sizes because the native side writes four orientation
        // values and three position values into them.
        float[] pose = new float[4];
        float[] position = new float[3];
        getMainSensorState(pose, position, new float[1], new int[1]);
        // Packs the result as seven floats: quaternion components at indices 0 to 3, then x, y, z
        // position at 4 to 6.
        return new float[]{pose[0], pose[1], pose[2], pose[3], position[0], position[1], position[2]};
    }

    public static native void ChangeScreenParameters(String versionName, int width, int height, double RTwidth, double RTheight, double renderscale);

    public static native void disableBoundarySystem();

    public static native void calcArmModelParameters();

    public static native void setArmModelParameter(int side, int mode, float height, float depth, float angle);


    public static native void changeHeadwear(int mode);

    /**
     * The capitalised wrappers below forward unchanged to the lower-case native methods, so both
     * names reach the same native code.
     */
    public static void SetCpuLevel(int level)
    {
        setCpuLevel(level);
    }

    public static void SetSingleBuffer(int open)
    {
        setSingleBuffer(open);
    }

    /**
     * get the dialog status of sdk
     */
    public static int GetDialogState()
    {
        return getDialogState();
    }


    public static float GetFloatConfig(int option)
    {
        return getFloatConfig(option);
    }


    public static int GetIntConfig(int option)
    {
        return getIntConfig(option);
    }

    /**
     * Despite the name, this only forwards to the native pauseUnity call.
     */
    public static void PauseATWThread()
    {
        pauseUnity();
    }



    /*
    select the platform type by execute the command
    */
    public static native int getCurrentPlatformType();

    /**
     * get the ps Sensor status
     */
    public static native int getPsensorState();



    /**
     * Fills head watching quaternion and position
     */
    public static native void getMainSensorState(float[] pose, float[] position, float[] temprature, int[] psensorStatus);

    /**
     * reset 6dof sensor position
     */
    public static native int resetSensor(int mode);

    /**
     * reset 6dof sensor position with more params
     */
    public static native int resetSensorWithOption(int mode, int reserveHeight, int yawOnly);

    /**
     * Start sensor moudle
     */
    public static native int startSensor(int mode);


    /**
     * Stop sensor moudle
     */
    public static native int stopSensor(int mode);

    public static native boolean isHmdExist();

    public static native boolean setHmdScreenBrightness(int brightness);

    public static native int getHmdScreenBrightness();

    public static native void setControllerData(float[] position,float[] orientation,float[] acceleration,int[] number);

    public static native void setControllerVibrateTime(int time);

    public static native void setControllerVibrateMode(int[] params);

    public static native boolean hasControllerVibrator();

    public static native void cancelControllerVibrate();

    public static native void getShoulderPose(float[] position, float[] orientation);


    public static native void getElbowPose(float[] position, float[] orientation);


    public static native void getWristPose(float[] position, float[] orientation);


    public static native void getPointerPose(float[] position, float[] orientation);

    public static native String[] gethmdVersioninfo();

    public static native boolean getShowFlag(String key);

    public static native int setShowFlag(String key,boolean show);

    public static native int deInitConfigs();

    public static native int enable6DofModule(boolean enable);

}
