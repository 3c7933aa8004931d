/*
 * Client-side bridge between an app (including Unity scenes) and a separately installed controller
 * service reached over AIDL. Callers first bind with bindHbService or startPico2Service, which
 * records mContext and hands the shared serviceConnection to Android. Every controller method then
 * checks that msHbService is non-null and bound is true, forwards the call as a remote call, and
 * falls back to a fixed default value when unbound or when a RemoteException occurs. Other methods
 * check whether the service package is installed or running, start it, and report its state to
 * Unity. getHBKeyEventUnityExt keeps static state between polls to turn raw key and touch samples
 * into pressed, released, long-press, swipe and zone codes.
 */
package com.quasavex.picovrlib.hummingbirdclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.quasavex.hummingbirdsvc.Utils;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService;
import com.quasavex.picovrlib.hummingbird.HummingBirdControllerService;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HbClientActivity extends Activity {

    public static final String TAG = "HbClientActivity";
    /**
     * Application context captured in onCreate, so it is only set once an instance of this
     * activity has been created.
     */
    public static Context msAppContext;

    /**
     * Package of the external controller service; it pins the bind and start intents to that
     * package and is also the package matched by the running-service and installed-package checks.
     */
    public static final String HB_SERVICE_PACKAGE_NAME =
            "com.quasavex.hummingbirdsvc";
    public static final String HB_SERVICE_CLASS_NAME =
            "com.quasavex.picovrlib.hummingbird.HummingBirdControllerService";
    public static final String ACTION_HB_SERVICE =
            "com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService";

    public static final String ACION_BLE_HBSERVICE_BINDED =
            "com.quasavex.wing.ble.broadcast.hbservice.binded";
    public static final String ACION_BLE_HBSERVICE_UNBINDED =
            "com.quasavex.wing.ble.broadcast.hbservice.unbinded";
    public static final String ACTION_AUTO_CONNECT_SERVICE =
            "com.quasavex.hummingbirdsvc.AutoConnectService";
    public static final String AUTO_CONNECT_SERVICE_CLASS_NAME =
            "com.quasavex.hummingbirdsvc.AutoConnectService";

    /**
     * Status codes passed to HbStatusCb.ServiceStateCallback by isHbServiceExisted; the matching
     * digit is also sent to Unity as a string.
     */
    public static final int HB_NOTRUN_NOTPHONE            = 0;
    public static final int HB_NOTRUN_TRY_START_ON_PHONE  = 1;
    public static final int HB_NOT_INSTALLED_ON_PHONE     = 2;

    /**
     * Holds the last callback passed to registerBindCallback; a later registration replaces it.
     */
    static BindCallback        bindCallback  = null;
    /**
     * Context recorded by bindHbService or startPico2Service; autoConnectHbController and
     * startLauncher use it, so one of those must run first.
     */
    public static Context      mContext = null;
    /**
     * Last platform mode handed to setPlatformType; -1 until one is set. It is stored even when
     * the service is unbound so autoConnectHbService can send it again later.
     */
    public static int          platformTypeMode = -1;

    // ------------ Auto Connect HummingBird Controller ------------
    public static final String EXTRA_FROM_HOME_KEY =
        "android.intent.extra.FROM_HOME_KEY";
    /**
     * Does nothing unless mContext is set and AutoConnectService already appears among running
     * services; startService then delivers the scan time and Unity object name as extras to that
     * running instance.
     */
    public static void autoConnectHbController(int scanTimeMs,
        String unityObjName) {
        Log.d(TAG, "Auto connect Hb controller begin");
        if (mContext != null) {
            Log.d(TAG, "mContext is not null.");
            Intent intent = new Intent(ACTION_AUTO_CONNECT_SERVICE);
            intent.setPackage(HB_SERVICE_PACKAGE_NAME);
            intent.putExtra("AutoConnect", true);
            intent.putExtra("ScanTimeMs", scanTimeMs);
            intent.putExtra("UnityObjName", unityObjName);
            if (isAutoConnectServiceExisted(mContext)) {
                Log.d(TAG, "AutoConnectService exists, invoke onStartCommand");
                mContext.startService(intent);
            }
        }
    }

    /**
     * Same request for callers without a Unity object, passing a fixed placeholder object name in
     * its place.
     */
    public static void autoConnectHbControllerForJava(int scanTimeMs) {
        autoConnectHbController(scanTimeMs,
                "mPrivateUnityObjectName");
    }

    // ------------ Auto Connect HummingBird Controller ------------

    // Bind the local HummingBirdControllerService
    public static void startPico2Service(Context context) {
        // Binds the in-process HummingBirdControllerService through the same serviceConnection as
        // bindHbService, but leaves bound and bindIdle unchanged.
        mContext = context;
        Intent intent = new Intent(mContext,
                HummingBirdControllerService.class);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // ------------ HummingBirdService AIDL Callback ------------
    public static HummingBirdAIDLService msHbService;
    /**
     * Set to false when a bind is requested and to the value passed into autoConnectHbService.
     */
    static boolean bindIdle = true;
    static boolean bound = false;
    /**
     * One shared connection object for every bind and unbind, so unbindHbService can release
     * whichever bind was made with it.
     */
    private static ServiceConnection serviceConnection = new HbServiceConnection();

    /**
     * Cached on first volume change from the caller's context and reused afterwards.
     */
    private static AudioManager audioManager;

    public static void registerBindCallback(BindCallback callback) {
        bindCallback = callback;
        Log.i(TAG, "register bind callback");
    }
    // ------------ HummingBirdService AIDL Callback ------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msAppContext = getApplicationContext();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    // ------------ Bind and Unbind HummingBirdControllerService ------------
    public static void bindHbService(Context context) {
        // Skips the request when bound is already true. The action intent is given an explicit
        // package because Android rejects implicit intents passed to bindService.
        if (!bound) {
            bindIdle = false;
            mContext = context;

            Intent intent = new Intent(ACTION_HB_SERVICE);
            intent.setPackage(HB_SERVICE_PACKAGE_NAME);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "Bind HummingBirdAIDLService.");
        } else {
            Log.d(TAG, "HummingBirdAIDLService already bind");
        }
    }

    /**
     * Records the bind result and re-sends the stored platformTypeMode, so a mode chosen before
     * the service was usable reaches it now; if no mode was ever set, -1 is sent.
     */
    static void autoConnectHbService(boolean bindDone) {
        bindIdle = bindDone;
        setPlatformType(platformTypeMode);
    }

    /**
     * The mode is saved before the bound check, so an unbound call is not lost but only delayed
     * until autoConnectHbService replays it.
     */
    public static void setPlatformType(int type) {
        Log.d(TAG, "platformTypeMode = " + type);
        platformTypeMode = type;

        if (msHbService != null && bound) {
            try {
                msHbService.setPlatformType(platformTypeMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "setPlatformType failed cause HbService not binded.");
        }
    }

    /**
     * The context should be the one that bound, since Android tracks a ServiceConnection per
     * context; bound is cleared only after unbindService returns.
     */
    public static void unbindHbService(Context context) {
        if(bound) {
            context.unbindService(serviceConnection);
            bound = false;
            Log.d(TAG, "Unbind HummingBirdAIDLService.");
        } else {
            Log.d(TAG, "HummingBirdAIDLService already unbinded.");
        }
    }

    /**
     * Returns true only when the service is running. When it is not, mode 0 first tries to launch
     * its TranslucentActivity and returns false with no report if that launch succeeds. Otherwise
     * mode 0 reports HB_NOT_INSTALLED_ON_PHONE and sends "2" to Unity, and any other mode, -1
     * included, reports HB_NOTRUN_NOTPHONE and sends "0".
     */
    public static boolean isHbServiceExisted(Context context) {
        boolean isExisted = isServiceExisted(context, HB_SERVICE_CLASS_NAME,
                HB_SERVICE_PACKAGE_NAME);

        if (!isExisted) {
            String state;
            if (platformTypeMode == 0) {
                if (startControllerService(context)) {
                    return isExisted;
                }
                HbStatusCb.ServiceStateCallback(
                        HB_NOT_INSTALLED_ON_PHONE);
                // UnitySendMessage needs a target object, so with no receiver name the status
                // callback still fires but the Unity message is skipped.
                if (HbClientReceiver.unityObjectName == null
                        || HbClientReceiver.unityObjectName.equals("")) {
                    return isExisted;
                }
                state = "2";
            }
            else {
                HbStatusCb.ServiceStateCallback(
                        HB_NOTRUN_NOTPHONE);
                if (HbClientReceiver.unityObjectName == null
                        || HbClientReceiver.unityObjectName.equals("")) {
                    return isExisted;
                }
                state = "0";
            }

            UnityPlayer.UnitySendMessage(HbClientReceiver.unityObjectName,
                    "callbackControllerServiceState", state);
        }

        return isExisted;
    }

    public static void setBootReconnect() {
        if (msHbService != null && bound) {
            try {
                msHbService.setBootReconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an activity rather than the service directly; FLAG_ACTIVITY_NEW_TASK is required
     * because the context may not be an activity. Any failure, including a missing package, yields
     * false.
     */
    public static boolean startControllerService(Context context) {
        try {
            Log.d(TAG, "start service when it is installed. isControllerServiceInstalled = " + isControllerServiceInstalled(context));
            if (isControllerServiceInstalled(context)) {
                Intent intent = new Intent();
                intent.setClassName(HB_SERVICE_PACKAGE_NAME, HB_SERVICE_PACKAGE_NAME + ".TranslucentActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception = " + e.getMessage());
            return false;
        }
    }

    public static boolean isAutoConnectServiceExisted(Context context) {
        Log.d(TAG, "isAutoConnectServiceExisted");
        return isServiceExisted(context, AUTO_CONNECT_SERVICE_CLASS_NAME,
                HB_SERVICE_PACKAGE_NAME);
    }

    /**
     * A match needs both class name and package name to be equal. An empty list and a list with no
     * match both return false.
     */
    public static boolean isServiceExisted(Context context, String className, String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ComponentName serviceName = serviceList.get(i).service;
            if (serviceName.getClassName().equals(className) && serviceName.getPackageName()
                    .equals(packageName)) {

                Log.d(TAG, "HB Service Class Name=" + serviceName.getClassName());
                Log.d(TAG, "HB Service Package Name=" + serviceName.getPackageName());
                return true;
            }
        }

        return false;
    }

    //判断controller service 是否安装
    public static boolean isControllerServiceInstalled(Context context) {
        // Checks installation only; a NameNotFoundException is the sole way installed becomes
        // false.
        final PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(HB_SERVICE_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    // ------------ Bind and Unbind HummingBirdControllerService ------------

    // ------------ Control HummingBird Controller ------------
    public static void connectHbController(String macAddress) {
        // Controller commands share one pattern: forward only when msHbService is non-null and
        // bound is true, otherwise log and drop the request without an error to the caller.
        if(msHbService != null && bound) {
            try {
                Log.i(TAG, "Connecting Hummingbird Controller.");
                msHbService.connectHummingBird(macAddress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Can not connect cause HbService not binded.");
        }
    }

    public static void disconnectHbController() {
        if(msHbService != null && bound) {
            try {
                Log.i(TAG, "Disconnecting Hummingbird Controller.");
                msHbService.disconnectHummingBird();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Can not disconnect cause HbService not binded.");
        }
    }

    public static void scanHbDevice(boolean startScan) {
        if(msHbService != null && bound) {
            try {
                Log.i(TAG, "Scanning Hummingbird devices.");
                msHbService.scanBleDevice(startScan);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Can not scan cause HbService not binded.");
        }
    }

    /**
     * Returns -1 when unbound or on remote failure. The service values 1 and 2 are shifted down to
     * 0 and 1; every other value, including 0, is returned unchanged, so service 0 and service 1
     * both come out as 0.
     */
    public static int getHbConnectionState() {
        int state = -1;
        if(msHbService != null && bound) {
            try {
                state = msHbService.getConnectionState();
                if (state == 1)
                    state = 0;
                else if (state == 2)
                    state = 1;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get connectstate cause HbService not binded.");
        }
        return state;
    }

    /**
     * Service value 2 is reported as 3, and other service values pass through. With no HummingBird
     * binding it falls back to ControllerClient: if controller 0 or 1 reports state 1, the result
     * is 4 when ControllerClient.getType() is 4 and 2 otherwise; with neither in state 1 it is 0.
     */
    public static int getDeviceType() {
        int type = 0;
        if (msHbService != null && bound) {
            try {
                type = msHbService.getDeviceType();
                if (type == 2){
                    type = 3;
                }
            } catch (RemoteException e){
                e.printStackTrace();
            }
        } else if (ControllerClient.msCVService !=null && ControllerClient.msIsBinded) {
                int connectState = ControllerClient.getControllerConnectionState(0);
                int connectState1 = ControllerClient.getControllerConnectionState(1);
                if (connectState == 1 || connectState1 == 1){
                    if (ControllerClient.getType() == 4) {
                        type = 4;
                    } else {
                        type = 2;
                    }
                } else {
                    type = 0;
                }
        }
        return type;
    }


    /**
     * Asks the HummingBird service first and ControllerClient only when that binding is absent; a
     * RemoteException on the first path returns false without trying the second.
     */
    public static boolean isEnbleTrigger() {
        if (msHbService != null && bound) {
            try {
                return msHbService.isEnbleTrigger();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else if (ControllerClient.msCVService != null && ControllerClient.msIsBinded){
                return  ControllerClient.isEnbleTrigger();
            }
        return false;
    }

    /**
     * 0 doubles as the value for unbound or failed, so callers cannot tell it from a real reading
     * of 0.
     */
    public static int getTemperature() {
        if(msHbService != null && bound) {
            try {
                return msHbService.getTemperature();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Raises STREAM_MUSIC by one step with the system feedback sound; the AudioManager from the
     * first context passed in is kept for later calls.
     */
    public static void turnUpVolume(Context context) {
        if( audioManager == null) {
            Log.d(TAG,  " AudioManager is null and init it");
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            Log.d(TAG,  " Volume Up ");
            // 调大声音
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_PLAY_SOUND);
        } else {
            Log.d(TAG,  "  AudioManager is NULL.");
        }
    }


    /**
     * Mirror of turnUpVolume, lowering STREAM_MUSIC by one step and sharing the same cached
     * AudioManager.
     */
    public static void turnDownVolume(Context context) {
        if( audioManager == null) {
            Log.d(TAG,  " AudioManager is null and init it");
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            Log.d(TAG,  " Volume Down ");
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_PLAY_SOUND);
        } else {
            Log.d(TAG,  "  AudioManager is NULL.");
        }
    }


    /**
     * null means unbound or failed, since the string is only replaced by a successful remote call.
     */
    public static String getHummingBird2SN() {
        String SN = null;
        if(msHbService != null && bound) {
            try {
                SN = msHbService.getHummingBird2SN();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getHummingBird2SN  HbService not binded.");
        }
        return SN;
    }

    public static long getFileVersion() {
        long version = 0;
        if(msHbService != null && bound) {
            try {
                version = msHbService.getFileVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getFileVersion  HbService not binded.");
        }
        return version;
    }

    public static long getBLEVersion() {
        long version = 0;
        if(msHbService != null && bound) {
            try {
                version = msHbService.getBLEVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getBLEVersion  HbService not binded.");
        }
        return version;
    }

    public static String getBLEImageType() {
        String type = null;
        if(msHbService != null && bound) {
            try {
                type = msHbService.getBLEImageType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, " getBLEImageType HbService not binded.");
        }
        return type;
    }

    /**
     * Unlike getBLEImageType, this defaults to "no" instead of null when nothing is read.
     */
    public static String getFileImageType() {
        String type = "no";
        if(msHbService != null && bound) {
            try {
                type = msHbService.getFileImageType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, " getFileImageType HbService not binded.");
        }
        return type;
    }

    /**
     * The path and force flag are only handed to the service; startUpgrade must be called
     * afterwards, and returns false if unbound.
     */
    public static void setBinPath(String path, boolean isForceUpdate) {
        if(msHbService != null && bound) {
            try {
                msHbService.setBinPath(path, isForceUpdate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, " setBinPath HbService not binded.");
        }
    }

    public static boolean startUpgrade() {
        boolean result = false;
        if(msHbService != null && bound) {
            try {
                result = msHbService.startUpgrade();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, " startUpgrade HbService not binded.");
        }
        return result;
    }

    /**
     * The fallback "0.0,0.0" keeps the same comma-separated shape as a real answer, so callers
     * that split it still get two parts.
     */
    public static String getControllerVersion() {
        String result = "0.0,0.0";
        if(msHbService != null && bound) {
            try {
                result = msHbService.getControllerVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getBLEVersion  HbService not binded.");
        }
        return result;
    }

    /**
     * "N/A" is returned both when unbound and when the remote call fails.
     */
    public static String getConnectedDeviceMac() {
        String macAddress = "N/A";
        if(msHbService != null && bound) {
            try {
                macAddress = msHbService.getConnectDeviceMac();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get devicemac cause HbService not binded.");
        }
        return macAddress;
    }

    public static String getHBServiceVersion() {
        String version = null;
        if(msHbService != null && bound) {
            try {
                version = msHbService.getHBServiceVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static int getHBServiceVersionCode() {
        int code = 0;
        if(msHbService != null && bound) {
            try {
                code = msHbService.getHBServiceVersionCode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return code;
    }
 // ------------ Control HummingBird Controller ------------

    public static void startLauncher() {
        // Sends a HOME intent with the home-key extra; it requires mContext, and NEW_TASK lets a
        // non-activity context start it.
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>Launcher will be launched.");
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(EXTRA_FROM_HOME_KEY, true);
        mContext.startActivity(intent);
    }

    // ------------ Read Motion Data from HummingBird Controller ------------
    public static  void setcalibrationIsEnable(boolean isEnable){
        if(msHbService != null && bound) {
            try {
                msHbService.setcalibrationIsEnable(isEnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public static void resetHbSensorState() {
        if(msHbService != null && bound) {
            try {
                msHbService.resetHBSensor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not reset cause HbService not binded.");
        }
    }
    /**
     * Moves element 0 of the service array to the end: a service result [a,b,c,d] becomes
     * [b,c,d,a]. The service array must hold at least four values, and {0,0,0,1} is returned when
     * unbound or on failure.
     */
    public static float[] getHBSensorPose() {
        float[] pose = new float[] {0,0,0,1};
        if(msHbService != null && bound) {
            try {
                float[] unitySensorState = msHbService.getHBSensorState();
                pose[0] = unitySensorState[1];
                pose[1] = unitySensorState[2];
                pose[2] = unitySensorState[3];
                pose[3] = unitySensorState[0];
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return pose;
    }

    /**
     * Serialises the raw service array unchanged as a JSON array string; null stands for unbound,
     * remote failure, or a NaN or infinite value that JSONArray.put rejects.
     */
    public static String getHBSensorState() {
        if(msHbService != null && bound) {
            try {
                float[] originSensorState = msHbService.getHBSensorState();

                JSONArray sensorArray = new JSONArray();
                for (float v: originSensorState
                     ) {
                    sensorArray.put(v);
                }
                return sensorArray.toString();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the service array itself when bound, so its length follows the service; the zero
     * triple only covers unbound or failed calls.
     */
    public static float[] getHbAngularVelocity() {
        float[] angularVelocity = new float[]{0f, 0f, 0f};
        if(msHbService != null && bound) {
            try {
                angularVelocity = msHbService.getAngularVelocity();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get gyro cause HbService not binded.");
        }
        return angularVelocity;
    }

    public static float[] getHbAcceleration() {
        float[] acceleration = new float[]{0f, 0f, 0f};
        if(msHbService != null && bound) {
            try {
                acceleration = msHbService.getAcceleration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get acc cause HbService not binded.");
        }
        return acceleration;
    }

    /**
     * Key states from the previous getHBKeyEventUnityExt poll, one per output key slot; pressed
     * and released edges are found by comparing against them.
     */
    private static int[] keyStates = {0,0,0,0,0,0,0,0,0};
    /**
     * Press start time per key in milliseconds; 0 means no press is pending, either because none
     * started or because its long press or short release was already reported.
     */
    private static long[] keyPressTimes = new long[keyStates.length];
    /**
     * Touch tracking kept between polls so a swipe can span several calls; getHBKeyEventUnityExt
     * should be polled by one caller, since any extra call moves this state forward.
     */
    private static Utils.SwipeDataHelper swipeHelper = new Utils.SwipeDataHelper(Utils.Position.G2_TYPE);

    /**
     * Returns the raw service flags with no edge detection and without touching the static key
     * state.
     */
    public static int[] getHBKeyEvent() {
        int[] keyFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

        if(msHbService != null && bound) {
            try {
                keyFlags = msHbService.getHBKeyEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return keyFlags;
    }

    public static int getTriggerKeyEvent()
    {
        int keyFlags = 0;

        if(msHbService != null && bound) {
            try {
                keyFlags = msHbService.getTriggerKeyEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return keyFlags;
    }
    /**
     * Builds a 38-entry result: four flags for each of 9 keys (current, pressed, released, long
     * press), then a swipe code and a touch zone. The service array is read as touch X at index 0,
     * touch Y at index 1 and a touch flag at index 4, so it needs at least five entries and at
     * most nine to fit the copy below.
     */
    public static int[] getHBKeyEventUnityExt()
    {
        int[] keyFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

        if(msHbService != null && bound) {
            try {
                keyFlags = msHbService.getHBKeyEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Sized from keyStates (9 slots), one more than the 8-slot default, so one slot can carry
        // the trigger.
        int[] outkeyFlags = new int[keyStates.length];

        for(int i=0 ; i!=keyFlags.length ; i++)
        {
            outkeyFlags[i] = keyFlags[i];
        }
        // With an 8-entry service array, raw index 7 moves to slot 8, and slot 7 is then
        // overwritten by the trigger value.
        outkeyFlags[keyStates.length - 1] = keyFlags[keyFlags.length - 1];

        int trigger = getTriggerKeyEvent();

        outkeyFlags[keyStates.length-2] = trigger;

        // per key: [0] current state, [1] pressed, [2] released, [3] long press
        int[][] keyStateFlags = new int[outkeyFlags.length][4];

        for (int i = 0; i != outkeyFlags.length; ++i) {
            // current key state
            keyStateFlags[i][0] = outkeyFlags[i];
            // Slots 0 and 1 carry touch coordinates and slot 8 the moved last raw flag, so they
            // only get a current value and never edge or long-press flags.
            if (i == 0 || i == 1 || i == 8) {
                keyStateFlags[i][1] = 0;
                keyStateFlags[i][2] = 0;
                keyStateFlags[i][3] = 0;
                continue;
            }

            // Edges assume key values of 0 or 1; any other value never produces a pressed or
            // released flag.
            keyStateFlags[i][1] = (keyStates[i] == 0 && outkeyFlags[i] == 1) ? 1 : 0;
            keyStateFlags[i][2] = (keyStates[i] == 1 && outkeyFlags[i] == 0) ? 1 : 0;

            // key just pressed: remember the press time
            if (keyStateFlags[i][1] == 1) {
                keyPressTimes[i] = System.currentTimeMillis();
            }

            final long curTime = System.currentTimeMillis();

            // A release within 500 ms of a recorded press is kept as a short click and clears the
            // time, e.g. press at 1000 and release at 1200. If the long press was already reported
            // (time 0), the release is suppressed. A release at 500 ms or later with the time
            // still set keeps the release flag, and the check below then also reports a long press
            // in the same poll.
            if (keyStateFlags[i][2] == 1) {
                long pressTime = curTime - keyPressTimes[i];

                if (keyPressTimes[i] != 0 && pressTime < 500) {
                    keyPressTimes[i] = 0;
                } else {
                    // released after a long press was already reported
                    if (keyPressTimes[i] == 0) {
                        keyStateFlags[i][2] = 0;

                        keyPressTimes[i] = 0;
                    }
                }
            }

            // A held key reports long press once, on the first poll at least 500 ms after the
            // press; clearing the time stops it repeating. For example, press at 1000, polls at
            // 1300 (nothing) and 1600 (long press).
            if (keyPressTimes[i] != 0) {
                long pressTime = curTime - keyPressTimes[i];

                if (pressTime >= 500) {
                    // the key is long press
                    keyStateFlags[i][3] = 1;
                    keyPressTimes[i] = 0;
                }
            }
        }

        // Saves this poll's values as the baseline for the next edge comparison.
        System.arraycopy(outkeyFlags, 0, keyStates, 0, outkeyFlags.length);

        int swipe = 0;
        // A non-zero touch starts the timer and down position only on the first touching poll;
        // each later touching poll moves the up position.
        swipeHelper.touchPosition = new Utils.Position(keyFlags[0], keyFlags[1], Utils.Position.G2_TYPE);
        if (!swipeHelper.touchPosition.isZeroValue()) {
            if (!swipeHelper.touchClock) {
                swipeHelper.startTime = System.currentTimeMillis();
                swipeHelper.touchDownPosition = swipeHelper.touchPosition;
                swipeHelper.touchClock = true;
            }
            swipeHelper.touchUpPosition = swipeHelper.touchPosition;
            swipe=0;
        } else {
            // A lift counts as a swipe only when it comes within 270 ms of touch start. Slower
            // lifts give 0, and the helper is reset either way.
            swipeHelper.endTime = System.currentTimeMillis();
            if ((swipeHelper.endTime - swipeHelper.startTime) <= 270) {
                swipeHelper.swipeData = swipeHelper.touchUpPosition.sub(swipeHelper
                        .touchDownPosition);
                // Orientation is updated only when both deltas exceed 10. A ratio y/x of at least
                // 1.732 sets isHorizontal, and any lower ratio, negative included, sets
                // isVertical. Example: down (100,100), up (130,200) gives delta (30,100), ratio
                // 3.33, isHorizontal, y>0, so swipe 4; delta (-30,100) gives ratio -3.33,
                // isVertical, x<0, so swipe 2.
                if (Math.abs(swipeHelper.swipeData.x) > 10 && Math.abs(swipeHelper.swipeData.y) > 10){
                    if ((float)swipeHelper.swipeData.y / swipeHelper.swipeData.x >= 1.732) {
                        swipeHelper.isVertical = false;
                        swipeHelper.isHorizontal = true;
                    } else {
                        swipeHelper.isVertical = true;
                        swipeHelper.isHorizontal = false;
                    }
                }

                // Codes: 1 and 2 for positive and negative x when isVertical, 4 and 3 for positive
                // and negative y when isHorizontal; any other combination stays 0.
                if (swipeHelper.swipeData.x > 0 && swipeHelper.isVertical) {
                    swipe=1;
                } else if (swipeHelper.swipeData.x < 0 && swipeHelper.isVertical) {
                    swipe=2;
                } else if (swipeHelper.swipeData.y > 0 && swipeHelper.isHorizontal) {
                    swipe=4;
                } else if (swipeHelper.swipeData.y < 0 && swipeHelper.isHorizontal) {
                    swipe=3;
                }

            }
            else{
                swipe = 0;
            }

            swipeHelper.reset();
        }

        // Zone uses the current raw touch on a 0-255 grid: the middle band 82-172 of one axis
        // combined with an edge band of the other. Shared boundaries go to the first test that
        // matches, so (172,100) is zone 1. The centre, the corners, or a zero touch flag give 0.
        int zone = 0;

        int touchFlag = keyFlags[4];
        int touchX = keyFlags[0];
        int touchY = keyFlags[1];

        if (touchFlag!=0) {
            if (touchX >= 172 && touchX <= 255 && touchY >= 82 && touchY <= 172) {
                zone= 1; // right
            }
            else if (touchX >= 0 && touchX <= 82 && touchY >= 82 && touchY <= 172) {
                zone= 2; // left
            }
            else if (touchX >= 82 && touchX <= 172 && touchY >= 0 && touchY <= 82) {
                zone= 3; // up
            }
            else if (touchX >= 82 && touchX <= 172 && touchY >= 172 && touchY <= 255) {
                zone= 4; // down
            }
        }

        // Layout: key i occupies indices 4i to 4i+3 (0-35), swipe sits at 36 and zone at 37.
        int [] outFlags = new int[keyStates.length*4 + 1 + 1];

        for (int i = 0 ; i != keyStates.length ; ++i){
            for (int j = 0 ; j != 4; ++ j){
                outFlags[i*4 + j] = keyStateFlags[i][j];
            }
        }

        outFlags[outFlags.length - 2] = swipe;
        outFlags[outFlags.length - 1] = zone;

        return outFlags;
    }
 // ------------ Read Motion Data from HummingBird Controller ------------
}
