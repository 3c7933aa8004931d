/*
 * Static helpers that let a VR runtime control device audio, screen brightness, power state and
 * proximity sensing, and read or write a few system properties. Audio and brightness-level calls
 * need Pvr_InitAudioDevice first, which stores the AudioManager and one PvrManager in static
 * fields. initPsensor and unregisterListener form a register/unregister pair. The integer config
 * VRConfigUtils.LOGIC_FLOW picks the path throughout: when it equals 1, the viewer manager, the
 * broadcast receiver and the extra VR brightness setting are used; otherwise the other manager and
 * the proximity sensor listener are used.
 */
package com.brilerel.aosoperation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.brilerel.vrlib.QuasavexSDK;
import com.brilerel.vrlib.VRConfigUtils;
import com.prilevik.PvrManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class SysActivity {
    private static final String TAG = "SysActivity";
    public static final String SCREEN_BRIGHTNESS_FOR_VR = "screen_brightness_for_vr";
    private static AudioManager audioManager;
    private static Sensor proximitySensor;
    private static SensorManager sensorManager;
    /**
     * Set by Pvr_InitAudioDevice only when LOGIC_FLOW is 1; otherwise it stays null and pvrManager
     * is set instead.
     */
    private static PvrManager viewerManager;
    private static PvrManager pvrManager;

    /**
     * Last proximity distance from mSensorListener, truncated to int; -1 means no reading has
     * arrived since class load.
     */
    private static int proximityValue = -1;

    /**
     * Holds the activity given to initPsensor so that unregisterListener can unregister the
     * receiver from the same context.
     */
    private static Context context;
    private static PSensorReceiver pSensorReceiver;
    /**
     * Psensor state reported by getPsensorState on the LOGIC_FLOW 1 path; unregisterListener
     * resets it to -1.
     */
    public static int pSensorstate = -1;

    /**
     * Clamps the request into 0..max before setting the music stream volume. With max 15: -3 sets
     * 0, 7 sets 7, and 20 sets 15. This needs audioManager from Pvr_InitAudioDevice, or it fails
     * with a null pointer.
     */
    public static void Pvr_ChangeAudio(int iChange) {
        int max = Pvr_GetMaxAudionumber();
        if (iChange < 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
        } else {
            if (iChange < max) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iChange, AudioManager.FLAG_PLAY_SOUND);
                return;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Lowers the music volume by one step; it also needs Pvr_InitAudioDevice to have run first.
     */
    public static void Pvr_DownAudio() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
    }


    public static int Pvr_GetAudionumber() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Reads from the head-mounted display when QuasavexSDK reports one; otherwise reads the system
     * brightness setting.
     */
    public static int Pvr_GetCommonBrightness(Context context) {
        if (QuasavexSDK.isHmdExist()) {
            return QuasavexSDK.getHmdScreenBrightness();
        }
        return Pvr_GetScreen_Brightness(context);
    }

    public static int Pvr_GetMaxAudionumber() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns 0 instead of throwing when the brightness setting does not exist.
     */
    public static int Pvr_GetScreen_Brightness(Context context) {
        Log.i(TAG, "============get current birghtness==========");
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Despite the name, this also stores a PvrManager instance, and only one of the two manager
     * fields gets set. The brightness-level methods later read the field that matches the current
     * LOGIC_FLOW value.
     */
    public static void Pvr_InitAudioDevice(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
            viewerManager = PvrManager.getInstance(context);
        } else {
            pvrManager = PvrManager.getInstance(context);
        }
    }

    /**
     * Any exception, including a missing reboot permission, is swallowed, so the caller cannot
     * tell whether the reboot was requested.
     */
    public static void Pvr_Reboot(Activity activity) {
        try {
            ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).reboot("");
        } catch (Exception expected) {
        }
    }

    /**
     * On the display path the SDK result is returned; on the system-settings path true is always
     * returned, even if the write had no effect.
     */
    public static boolean Pvr_SetCommonBrightness(int iBright, Context context) {
        if (QuasavexSDK.isHmdExist()) {
            return QuasavexSDK.setHmdScreenBrightness(iBright);
        }
        Pvr_SetScreen_Brightness(iBright, context);
        return true;
    }

    /**
     * Clamps the value to 0..255 (for example 300 writes 255 and -5 writes 0). With LOGIC_FLOW 1,
     * the same value is mirrored into SCREEN_BRIGHTNESS_FOR_VR.
     */
    public static void Pvr_SetScreen_Brightness(int iBright, Context context) {
        // Only opens the settings screen that grants write permission; execution does not wait for
        // the user and goes on to the writes below at once.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // A new task is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Log.i(TAG, "============set screen birghtness========== " + iBright);
        if (iBright < 0 || iBright > 255) {
            if (iBright < 0) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
                    Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS_FOR_VR, 0);
                    return;
                }
                return;
            } else if (iBright > 255) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
                    Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS_FOR_VR, 255);
                    return;
                }
                return;
            } else {
                return;
            }
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, iBright);
        if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
            Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS_FOR_VR, iBright);
        }
    }

    /**
     * Reaches the hidden power service by reflection through ServiceManager and
     * IPowerManager.Stub.
     */
    public static void Pvr_ShutDown() {
        try {
            Object svcMng = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "power");
            Object svcPower = Class.forName("android.os.IPowerManager$Stub").getMethod("asInterface", IBinder.class).invoke(null, svcMng);
            // Above API 23 the three-argument shutdown signature (boolean, String, boolean) is
            // used; older releases get the two-boolean form. A wrong signature throws, and the
            // exception is swallowed below.
            if (Build.VERSION.SDK_INT > 23) {
                Method method = svcPower.getClass().getMethod("shutdown", Boolean.TYPE, String.class, Boolean.TYPE);
                method.invoke(svcPower, false, "", true);
                return;
            }
            svcPower.getClass().getMethod("shutdown", Boolean.TYPE, Boolean.TYPE).invoke(svcPower, false, true);
        } catch (Exception expected) {
        }
    }

    /**
     * Uses the same reflective lookup as Pvr_ShutDown and passes the current uptime as the sleep
     * timestamp; failures are silent.
     */
    public static void Pvr_Sleep() {
        try {
            Object svcMng = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "power");
            Object svcPower = Class.forName("android.os.IPowerManager$Stub").getMethod("asInterface", IBinder.class).invoke(null, svcMng);
            svcPower.getClass().getMethod("goToSleep", Long.TYPE, Integer.TYPE, Integer.TYPE).invoke(svcPower, SystemClock.uptimeMillis(), 0, 0);
        } catch (Exception expected) {
        }
    }

    public static void Pvr_UpAudio() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Scales 0..255 into the 0..1 window brightness range with a factor of about 1/255: 255 gives
     * about 1.0 and 128 about 0.502. Only this activity's window changes, not the system setting.
     */
    public static void Pvr_setAPPScreen_Brightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value * 0.003921569f;
        Log.d(TAG, "set  lp.screenBrightness == " + lp.screenBrightness);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Runs getprop and keeps only the first output line. An unset property prints an empty line,
     * and that, no output or an IOException, all return null. The process is destroyed in every
     * case.
     */
    private static String getService6dofStoppedProp(){
        String result = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop pvr.service.6dof.stopped");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            result = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        if (result == null || result.isEmpty()){
            return null;
        }
        return result;
    }

    /**
     * Asks PvrManager to set the property back to false, so a later check does not report the same
     * stop again.
     */
    private static void setService6dofStopped(Context context) {
        PvrManager instance = PvrManager.getInstance(context);
        if (instance != null) {
            instance.setSystemFeatures(100, "pvr.service.6dof.stopped,false");
            Log.e(TAG, "Boundary6Dof stopped mPvrManager.setSystemFeatures.");
        } else {
            Log.e(TAG, "PvrManager getInstance fail");
            Log.e(TAG, "Boundary6Dof not stopped mPvrManager.setSystemFeatures.");
        }
    }

    /**
     * Works as a one-shot flag: a true property is reported once and then reset through
     * setService6dofStopped.
     */
    public static boolean isService6dofStopped(Context context) {
        if ("true".equalsIgnoreCase(getService6dofStoppedProp())) {
            setService6dofStopped(context);
            return true;
        }
        return false;
    }

    /**
     * Same getprop pattern as getService6dofStoppedProp, but for the restarted property.
     */
    private static String getService6dofRestartedProp(){
        String result = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop pxr.service.6dof.restarted");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            result = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        if (result == null || result.isEmpty()){
            return null;
        }
        return result;
    }

    private static void setService6dofRestarted(Context context) {
        PvrManager instance = PvrManager.getInstance(context);
        if (instance != null) {
            instance.setSystemFeatures(100, "pxr.service.6dof.restarted,false");
        } else {
            Log.e(TAG, "PvrManager getInstance fail");
        }
    }

    /**
     * Like isService6dofStopped, this clears the restarted property after seeing true, so each
     * restart is reported once.
     */
    public static boolean isHead6dofReset(Context context) {
        if ("true".equalsIgnoreCase(getService6dofRestartedProp())) {
            setService6dofRestarted(context);
            return true;
        }
        return false;
    }


    // 判定一个app是否启动过
    private static String getSdkLaunchedProp(){
        // A null result (an unset property) is treated the same as any value other than true by
        // isLaunched.
        String result = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop pvr.sdk.syslaunched");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            result = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        if (result == null || result.isEmpty()){
            return null;
        }
        return result;
    }

    private static void setSdkLaunched(Context context) {
        PvrManager instance = PvrManager.getInstance(context);
        if (instance != null) {
            instance.setSystemFeatures(100, "pvr.sdk.syslaunched,true");
        } else {
            Log.e(TAG, "PvrManager getInstance fail");
        }
    }

    /**
     * The first call finds the property unset, asks PvrManager to set it to true and returns
     * false. Later calls return true, provided that write succeeded.
     */
    public static boolean isLaunched(Context context) {
        if ("true".equalsIgnoreCase(getSdkLaunchedProp())) {
            return true;
        }
        setSdkLaunched(context);
        return false;
    }

    public static String getDeviceSN() {
        return Build.SERIAL;
    }

    /**
     * Which source this returns depends on LOGIC_FLOW at call time, and it should match the path
     * initPsensor registered. Both sources read -1 before any update.
     */
    public static int getPsensorState() {
        Log.i(TAG, "getPsensorState get iLogicFlow = " + QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW));
        if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
            return pSensorstate;
        }
        return proximityValue;
    }

    /**
     * Returns null when the manager for the current LOGIC_FLOW was never created, for example
     * before Pvr_InitAudioDevice.
     */
    public static int[] getScreenBrightnessLevel() {
        Log.i(TAG, "============get current birghtnesslevel==========");
        if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
            if (viewerManager != null) {
                return viewerManager.getScreenbBrightnessLevel();
            }
            Log.e(TAG, "getScreenBrightnessLevel, ViewerManager is null.");
            return null;
        } else if (pvrManager != null) {
            return pvrManager.getScreenbBrightnessLevel();
        } else {
            Log.e(TAG, "getScreenBrightnessLevel, PvrManager is null.");
            return null;
        }
    }

    /**
     * The LOGIC_FLOW 1 path listens for the two psensor broadcasts and returns without touching
     * the sensor service. The other path creates sensorManager and proximitySensor once, caches
     * them, and registers mSensorListener on each call.
     */
    public static void initPsensor(Activity activity) {
        Log.i(TAG, "initPsensor get iLogicFlow = " + QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW));
        if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
            context = activity;
            pSensorReceiver = new PSensorReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.softwinner.vr.action.psensor_far");
            filter.addAction("com.softwinner.vr.action.psensor_near");
            Log.i(TAG, "initPsensor===");
            try {
                context.registerReceiver(pSensorReceiver, filter);
                return;
            } catch (Exception e) {
                Log.e(TAG, "error: ", e);
                return;
            }
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        if (proximitySensor == null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        sensorManager.registerListener(mSensorListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Only proximity events are used; the distance is cast to int, so 4.9 becomes 4.
     */
    public static SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                proximityValue = (int) event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Sends the level to whichever manager matches LOGIC_FLOW; if that manager is null, the call
     * only logs an error.
     */
    public static void setScreenBrightnessLevel(int flag, int index) {
        Log.i(TAG, "============set current birghtnesslevel========== " + flag + "," + index);
        if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
            if (viewerManager != null) {
                viewerManager.setCurrentScreenBrightnessLevel(flag, index);
                return;
            }
            Log.e(TAG, "setScreenBrightnessLevel, ViewerManager is null.");
        } else if (pvrManager != null) {
            pvrManager.setCurrentScreenBrightnessLevel(flag, index);
        } else {
            Log.e(TAG, "setScreenBrightnessLevel, PvrManager is null.");
        }
    }

    /**
     * Must see the same LOGIC_FLOW value as initPsensor did, or the wrong path is undone.
     * Registration errors are logged, not thrown, and pSensorstate is reset whether or not
     * unregistration succeeds.
     */
    public static void unregisterListener() {
        Log.i(TAG, "unregisterListener get iLogicFlow = " + QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW));
        if (QuasavexSDK.GetIntConfig(VRConfigUtils.LOGIC_FLOW) == 1) {
            if (!(pSensorReceiver == null || context == null)) {
                try {
                    Log.i(TAG, "nunregisterListener==111=");
                    context.unregisterReceiver(pSensorReceiver);
                } catch (Exception e) {
                    Log.i(TAG, "nunregisterListener==222=");
                    Log.e(TAG, "error: ", e);
                }
            }
            pSensorstate = -1;
            return;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(mSensorListener);
        }
    }
}
