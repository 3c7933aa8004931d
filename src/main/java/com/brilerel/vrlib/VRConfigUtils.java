package com.brilerel.vrlib;

/**
 * Values are keys passed to QuasavexSDK config lookups. They are not unique across this class
 * (LOGIC_FLOW and NECK_MODEL_Z are both 33, PREDICT_LEFT_START and EYE_TEXTURE_RES_HIGH are both
 * 34), so a number can never be mapped back to a single name.
 */
public class VRConfigUtils {

    public static final int HMD_TYPE = 0;
    public static final int EYE_TEXTURE_RESOLUTION0 = 2;
    public static final int EYE_TEXTURE_RESOLUTION1 = 3;
    public static final int INV_K = 5;
    public static final int NECK_MODEL_X = 31;
    public static final int NECK_MODEL_Y = 32;
    public static final int NECK_MODEL_Z = 33;
    /**
     * isVR9 reads this key, so changing its number changes that check.
     */
    public static final int LOGIC_FLOW = 33;
    public static final int TARGET_FRAME_RATE = 31;
    public static final int HUMING_BIRD_SOURCE = 19;
    public static final int ASYNC = 8;
    public static final int SCREEN_REFRESH_DIRECTION = 6;
    public static final int SCREEN_SETUP_DIRECTION = 7;
    public static final int LINE_POINTER_NUMBER = 11;
    public static final int MAX_INV_R = 6;
    public static final int MAX_R = 4;
    public static final int WIDTH_PIXELS = 4;
    public static final int METERS_PER_TAN_ANGLE_AT_CENTER = 3;
    public static final int VSYNC_COUNT = 25;
    public static final int VSYNC_SOURCE = 10;
    public static final int SINGLE_BUFFER = 9;
    public static final int TRACKING_MODE = 26;
    public static final int CHROMATIC_ABERRATION_0 = 8;
    public static final int CHROMATIC_ABERRATION_1 = 9;
    public static final int CHROMATIC_ABERRATION_2 = 10;
    public static final int CHROMATIC_ABERRATION_3 = 28; // for beta d3d11 log
    public static final int CHROMATIC_ABERRATION_4 = 38;
    public static final int CHROMATIC_ABERRATION_5 = 39;
    public static final int DISTORTION_C10_K = 29;
    public static final int DISTORTION_C10_K_0 = 13;
    public static final int DISTORTION_C10_K_1 = 14;
    public static final int DISTORTION_C10_K_2 = 15;
    public static final int DISTORTION_C10_K_3 = 16;
    public static final int DISTORTION_C10_K_4 = 17;
    public static final int DISTORTION_C10_K_5 = 18;
    public static final int DISTORTION_C10_K_7 = 20;
    public static final int DISTORTION_C10_K_6 = 19;
    public static final int DISTORTION_C10_K_8 = 21;
    public static final int DISTORTION_C10_K_9 = 22;
    public static final int DISTORTION_C10_K_10 = 23;
    public static final int EYE_TEXTURE_FOV_0 = 11;
    public static final int EYE_TEXTURE_FOV_1 = 12;
    public static final int DISPLAY_REFRESH_RATE = 1;   // eg. 30fps, 60fps
    public static final int DISTORTION_TYPE = 7;    // 0-2D indirect, 1-2D direct, 2-3D
    public static final int HEIGHT_PIXELS = 5;
    public static final int HORIZONTAL_OFFSET_METERS = 0;
    /**
     * isJavaService treats a value of 2 as the Java service.
     */
    public static final int SERVICE_LOAD_ORDER = 49;
    public static final int USE_SERVICE_PARAMETERS = 50;
    public static final int LOG_LEVEL = 27;
    public static final int ALG_LOG_LEVEL = 28;
    public static final int HEIGHT_METERS = 27;
    public static final int WIDTH_METERS = 26;
    public static final int FORCE_USE_RENDERANGLE = 40;
    public static final int ENABLE_6DOF = 20;
    public static final int ENBLE_HAND6DOF_BY_HEAD = 29;
    public static final int ENBLE_6DOF_GLOBAL_TRACKING = 30;
    public static final int DISTORTION_MODE = 22;   // 0: homography, 1: jacobian
    public static final int RENDER_ANGLE = 23;
    public static final int DISTORTION_EQN_TYPE = 1;
    public static final int LENS_SEPARATION = 2;    // distance between two optical lenses, for render offset computation on homography mode, physical length in meter * 10^4

    /**
     * The interval of two screens in the same device. A phone can be seen a screen. A mobile display can be seen a screen. usually, it is a left-right eye screen structure, single buffer
     */
    public static final int SCREEN_GAP = 30;
    /**
     * noting a screen, or two screens? 0 is single screen. 1 is two screens.
     */
    public static final int DUAL_SCREEN_DIFFERENT_VIEW = 24;
    public static final int SCREEN_XPPI = 24; // pixel per inch in x axis,cm--0.0328084f; inch->double cm===cmpi; m->meter 0.0254 inch->m == impm
    public static final int SCREEN_YPPI = 25;
    public static final int FUSION_MODE = 15; // fusion mode, 0-gyro only for rot, 1-fully pos+rot, 2-trun off pos for faster display
    public static final int SECOND_SENSOR_MODE = 18; // 1 for enable second external sensor source, huming bird side camera->sensor two
    public static final int SENSOR_COUNT = 17; // number of vr sensors, 1-one sensor, 2-two sensor
    public static final int PLATFORM_TYPE = 16; // platform:0-mobile,1-taipeng,2-kunpeng
    public static final int SENSOR_MODE = 14; //sensor fusion mode, [0]:horizontal,[1]:edge,[2]:middle [3]:mid, 4(beta-a)
    public static final int RENDER_THREAD_PRIORITY = 12;
    public final static int RENDER_THREAD_CORE = 13;
    public static final int SOURCE_6DOF = 21;
    public static final int OPTICAL_OFFSET_LEFT_X = 40;
    public static final int OPTICAL_OFFSET_LEFT_Y = 41;
    public static final int OPTICAL_OFFSET_RIGHT_X = 42;
    public static final int OPTICAL_OFFSET_RIGHT_Y = 43;
    /**
     * Shares 43 with OPTICAL_OFFSET_RIGHT_Y. isPhoneHmdMode reads it and expects 1 for enabled.
     */
    public static final int PHONE_HMD_MODE_ENABLED = 43;
    public static final int PHONE_NO_HMD_APP_LAUNCH_ALLOWED = 44;
    /**
     * Read by isBlackScreen (0) and isHintScreen (1). Any other value makes both return false.
     */
    public static final int PHONE_DISPLAY_SHOW_MODE = 45;
    public static final int PHONE_BRIGHTNESS_DISABLED = 46;
    public static final int PHONE_MIRRORING_BYPASS_PRESENTATION = 47;
    public static final int PHONE_FORCE_CANCEL_UNITY_PAUSE = 48;
    public static final int SHOW_FPS = 32;
    public static final int COORD_GRID_WIDTH_SCALE = 44; // scale applied to width pixels of each screen for custom strecthing
    public static final int COORD_GRID_HEIGHT_SCALE = 45; // scale applied to height pixels of each screen for custom strecthing
    public static final int COORD_GRID_IPD = 46; // for each eye, put the chromatic aberration in the center of an eye.(by supposing all the time we are in the center of the coord-grid)
    public static final int DISTANCE_TO_SHOW_ROOM_BOUNDARY = 47; //set farther then point boundary to show
    public static final int DISTANCE_TO_SHOW_ROOM_BOUNDARY_COMPLETELY = 48;
    public static final int DISTANCE_TO_SHOW_POINT_BOUNDARY = 49;
    public static final int DISTANCE_TO_SHOW_POINT_BOUNDARY_COMPLETELY = 50;
    public static final int DISTANCE_TO_SHOW_SEE_THROUGH = 51;
    public static final int DISTANCE_TO_SHOW_SEE_THROUGH_COMPLETELY = 52;
    public static final int DISTANCE_TO_SHOW_DIALOG1 = 53;
    public static final int DISTANCE_TO_BLACK_SEE_THROUGH = 54;
    public static final int DISTANCE_TO_BLACK_SEE_THROUGH_COMPLETELY = 55;
    public static final int DISTANCE_TO_SHOW_DIALOG3 = 56;
    public static final int UNITY_PREDICT = 57;

    public static final int PREDICT_LEFT_START = 34;
    public static final int PREDICT_LEFT_END = 35;
    public static final int PREDICT_RIGHT_START = 36;
    public static final int PREDICT_RIGHT_END = 37;

    public static final int EYE_TEXTURE_RES_HIGH = 34;
    public static final int EYE_TEXTURE_RES_NORMAL = 35;
    public static final int MIRACAST_SKIP_FRAME = 36;
    public static final int ENABLE_CHROMATIC = 37;
    public static final int CTRL_MODEL_LOADING_PRI = 38; //set ctrl model loading prority: 0-by cpu,1-by gpu(default)
    public static final int MINIVSYNC_BACKSTEP = 39; //sumulate when render vsync too advance
    public static final int MIRACAST_MODE = 41;     // show phone mirror or cast, 1:mirror; 0:cast
    public static final int MULTI_SAMPLES = 42;
    public static final int ENABLE_BOUNDARY = 51;
    public static final int ENABLE_BACK = 52;

    /**
     * Compares against 0 only, so an unknown display mode is not treated as black.
     */
    public static boolean isBlackScreen() {
        return (QuasavexSDK.GetIntConfig(VRConfigUtils.PHONE_DISPLAY_SHOW_MODE) == 0);
    }

    public static boolean isHintScreen() {
        return (QuasavexSDK.GetIntConfig(VRConfigUtils.PHONE_DISPLAY_SHOW_MODE) == 1);
    }

    /**
     * Returns true only when the stored value is exactly 0.
     */
    public static boolean isLaunchAppNoHmd() {
        return (QuasavexSDK.GetIntConfig(VRConfigUtils.PHONE_NO_HMD_APP_LAUNCH_ALLOWED) == 0);
    }

    /**
     * Returns true only when the brightness-disabled flag is exactly 0. Any other value gives
     * false.
     */
    public static boolean isBrightnessAdjustable() {
        return (QuasavexSDK.GetIntConfig(VRConfigUtils.PHONE_BRIGHTNESS_DISABLED) == 0);
    }

    /**
     * Returns the raw stored value with no range check. isUseRenderAngle says whether callers
     * should apply it.
     */
    public static int getRenderAngle() {
        return QuasavexSDK.GetIntConfig(VRConfigUtils.RENDER_ANGLE);
    }

    /**
     * Only the value 1 forces the render angle. 0 or any other value leaves it off.
     */
    public static boolean isUseRenderAngle() {
        return QuasavexSDK.GetIntConfig(VRConfigUtils.FORCE_USE_RENDERANGLE) == 1;
    }

    /**
     * This uses getIntConfig (lower case), a different QuasavexSDK method from GetIntConfig used
     * above. Keep each check on the accessor it already calls. Platform value 0 counts as phone
     * mode.
     */
    public static boolean isPhoneMode() {
        return QuasavexSDK.getIntConfig(VRConfigUtils.PLATFORM_TYPE) == 0;
    }

    /**
     * This is true if either condition holds: the phone HMD flag is 1, or the platform type is
     * 300. Platform type 300 therefore counts as phone HMD mode even when the flag is 0.
     */
    public static boolean isPhoneHmdMode() {
        return QuasavexSDK.getIntConfig(VRConfigUtils.PHONE_HMD_MODE_ENABLED) == 1 || QuasavexSDK.getIntConfig(VRConfigUtils.PLATFORM_TYPE) == 300;
    }

    /**
     * Only a load order of exactly 2 counts. Other orders, including unset ones, give false.
     */
    public static boolean isJavaService() {
        return QuasavexSDK.getIntConfig(VRConfigUtils.SERVICE_LOAD_ORDER) == 2;
    }

    // platform type: 0-Unity, 1-Unreal, 2-native
    public static boolean isUnitySDK() {
        return QuasavexSDK.getCurrentPlatformType() == 0;
    }

    public static boolean isUnrealSDK() {
        return QuasavexSDK.getCurrentPlatformType() == 1;
    }

    public static boolean isNativeSDK() {
        return QuasavexSDK.getCurrentPlatformType() == 2;
    }

    /**
     * Returns the raw direction value and does not interpret it.
     */
    public static int getScreenSetupDirection() {
        return QuasavexSDK.GetIntConfig(VRConfigUtils.SCREEN_SETUP_DIRECTION);
    }

    /**
     * Depends on LOGIC_FLOW being exactly 1. Any other value, including 0, gives false.
     */
    public static boolean isVR9() {
        return QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1;
    }

    /**
     * Returns the raw SINGLE_BUFFER value, not a boolean. Callers decide what nonzero means.
     */
    public static int getSingleBuffer() {
        return QuasavexSDK.GetIntConfig(VRConfigUtils.SINGLE_BUFFER);
    }

}
