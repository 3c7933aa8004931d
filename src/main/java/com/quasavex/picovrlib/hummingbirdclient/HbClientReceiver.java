/*
 * Forwards controller broadcasts to two places: the Java callback held by HbStatusCb and a Unity
 * GameObject through UnityPlayer.UnitySendMessage. One shared receiver instance is registered
 * either on an Activity together with a Unity object name (startReceiver) or on a plain Context
 * (startReceiverForJava). Both paths share the `registered` flag, so only one registration is
 * live, and the matching stop method must get the context that registered it. A separate
 * OnBootReceiver is registered on the application context under its own flag. onReceive picks a
 * branch by action string; most branches notify HbStatusCb first and then message Unity only when
 * a Unity object name is set.
 */
package com.quasavex.picovrlib.hummingbirdclient;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quasavex.hummingbirdsvc.OnBootReceiver;
import com.unity3d.player.UnityPlayer;

public class HbClientReceiver extends BroadcastReceiver {

    /**
     * onReceive reads the "DeviceMac" string and "DeviceRssi" int extras from this broadcast.
     */
    public static final String ACION_BLE_DEVICE_INFO =
            "com.quasavex.wing.ble.lark2.broadcast.device.info";//lark2

    /**
     * Reported to HbStatusCb as STATE_CONNECTE_TIMEOUT but to Unity as a different code.
     */
    public static final String ACTION_BLE_TIMEOUT = "com.quasavex.wing.bluetooth.ble.broadcast.timeout";

    /**
     * HbServiceConnection sends this from onServiceConnected, and onReceive turns it into a Unity
     * bind-state message.
     */
    public static final String ACION_BLE_HBSERVICE_BINDED = "com.quasavex.wing.ble.broadcast.hbservice.binded";
    public static final String ACION_BLE_HBSERVICE_UNBINDED = "com.quasavex.wing.ble.broadcast.hbservice.unbinded";

    /**
     * onReceive reads the "progress" int extra, defaulting to 0.
     */
    public static final String ACION_BLE_OTA_UPGRADE_PROGRES = "com.quasavex.wing.ble.broadcast.otaupgrade.progress";
    public static final String ACION_BLE_OTA_SUCCESS = "com.quasavex.wing.ble.broadcast.ota.success";
    /**
     * onReceive reads the "erroCode" int extra, defaulting to 0.
     */
    public static final String ACION_BLE_OTA_FAILED = "com.quasavex.wing.ble.updatefailed";

    public static final String ACTION_BLEPICO_CONNECTED = "com.quasavex.wing.ble.picobroadcast.connected";
    public static final String ACTION_BLEPICO_DISCONNECTED = "com.quasavex.wing.ble.picobroadcast.disconnected";

    /**
     * Carries the target object in "UnityObjName" and the state in "AutoConnectState".
     */
    public static final String ACTION_HB_NOTIFY_AUTO_CONNECT_STATE = "com.quasavex.hummingbird.notifyAutoConnectState";

    public static final String ACTION_HUMMINGBIRD_CONTROLLER_SERVICE_CREATED = "com.quasavex.hummingbird.service.picobroadcast.created";
    /**
     * Receiving this makes onReceive call HbClientActivity.disconnectHbController.
     */
    public static final String ACTION_HUMMINGBIRD_CONTROLLER_DEVICE_DISCONNECT = "android.intent.pvrcon.disconnect";

    /**
     * Both registration paths register this one object, which is why a single `registered` flag
     * can guard them.
     */
    private static HbClientReceiver receiver = new HbClientReceiver();
    private static boolean registered = false;
    private static Activity activity = null;
    /**
     * Target GameObject for Unity messages; null or empty turns off every Unity send in onReceive.
     * It is package-visible so HbServiceConnection can read it.
     */
    static String unityObjectName = "";

    //Receive boot broadcast
    private static OnBootReceiver onBootReceiver = new OnBootReceiver();
    /**
     * Tracks onBootReceiver separately from `registered`, so the boot receiver and the main
     * receiver can be live at the same time.
     */
    private static boolean bootReceiverRegistered = false;

    /**
     * Registers on the application context, so the registration does not depend on the caller's
     * lifetime; repeated calls do nothing until stopOnBootReceiver runs.
     */
    public static void startOnBootReceiver(Context context) {
        if (!bootReceiverRegistered) {
            Log.d("HbClientReceiver", "startOnBootReceiver " + context.getApplicationContext());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACION_BLE_DEVICE_INFO);
            intentFilter.addAction(ACTION_BLEPICO_CONNECTED);
            intentFilter.addAction(ACTION_BLEPICO_DISCONNECTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(ACION_BLE_DEVICE_INFO);
            context.getApplicationContext().registerReceiver(onBootReceiver, intentFilter);
            bootReceiverRegistered = true;
        }
    }

    /**
     * Unregisters from the application context to match the registration, and calls
     * scanHbDevice(false) first, while the receiver is still registered.
     */
    public static void stopOnBootReceiver(Activity activity) {
        if (bootReceiverRegistered) {
            Log.d("HbClientReceiver", "stopOnBootReceiver " + activity.getApplicationContext());
            HbClientActivity.scanHbDevice(false);
            activity.getApplicationContext().unregisterReceiver(onBootReceiver);
            bootReceiverRegistered = false;
        }
    }

    //Receive all broadcasts if you need them.
    public static void startReceiver(Activity act, String clsName) {
        // A null clsName leaves the stored activity unchanged, but unityObjectName is still set to
        // null below, so Unity forwarding stops.
        if (clsName == null) {
            Log.i("berton", "startReceivernull");
        } else {
            activity = act;
        }
        // Set even when already registered, so a second call only changes the Unity target without
        // registering again.
        unityObjectName = clsName;
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_BLE_TIMEOUT);
            intentFilter.addAction(ACION_BLE_DEVICE_INFO);
            intentFilter.addAction(ACTION_BLEPICO_CONNECTED);
            intentFilter.addAction(ACTION_BLEPICO_DISCONNECTED);
            intentFilter.addAction(ACION_BLE_HBSERVICE_BINDED);
            intentFilter.addAction(ACION_BLE_HBSERVICE_UNBINDED);
            intentFilter.addAction(ACION_BLE_OTA_UPGRADE_PROGRES);
            intentFilter.addAction(ACION_BLE_OTA_FAILED);
            intentFilter.addAction(ACION_BLE_OTA_SUCCESS);
            intentFilter.addAction(ACTION_HB_NOTIFY_AUTO_CONNECT_STATE);
            intentFilter.addAction(ACTION_HUMMINGBIRD_CONTROLLER_SERVICE_CREATED);
            intentFilter.addAction(ACTION_HUMMINGBIRD_CONTROLLER_DEVICE_DISCONNECT);

            // Registered on the activity itself, so stopReceiver must get that same activity;
            // Android throws IllegalArgumentException when unregistering a receiver that the
            // context does not hold.
            act.registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    public static void stopReceiver(Activity activity) {
        if (registered) {
            // Clearing the name stops Unity sends from any later call into this class.
            unityObjectName = null;
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Uses the same filter as startReceiver but leaves unityObjectName alone. Because the flag is
     * shared, it does nothing if startReceiver already registered, and the reverse is also true.
     */
    public static void startReceiverForJava(Context context) {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_BLE_TIMEOUT);
            intentFilter.addAction(ACION_BLE_DEVICE_INFO);
            intentFilter.addAction(ACTION_BLEPICO_CONNECTED);
            intentFilter.addAction(ACTION_BLEPICO_DISCONNECTED);
            intentFilter.addAction(ACION_BLE_HBSERVICE_BINDED);
            intentFilter.addAction(ACION_BLE_HBSERVICE_UNBINDED);
            intentFilter.addAction(ACION_BLE_OTA_UPGRADE_PROGRES);
            intentFilter.addAction(ACION_BLE_OTA_FAILED);
            intentFilter.addAction(ACION_BLE_OTA_SUCCESS);
            intentFilter.addAction(ACTION_HB_NOTIFY_AUTO_CONNECT_STATE);
            intentFilter.addAction(ACTION_HUMMINGBIRD_CONTROLLER_SERVICE_CREATED);
            intentFilter.addAction(ACTION_HUMMINGBIRD_CONTROLLER_DEVICE_DISCONNECT);

            context.registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    /**
     * Unlike stopReceiver, this keeps unityObjectName.
     */
    public static void stopReceiverForJava(Context context) {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * The parameter hides the static field. An empty or null name only logs a warning.
     * "mPrivateUnityObjectName" goes to the Java callback only. Any other name is messaged only if
     * the static name is also set, and the message goes to the parameter's object. Example: with
     * "A" in the broadcast and "B" stored, Unity object "A" receives it.
     */
    public void notifyUnityConnectState(final String unityObjectName, int autoConnectState) {
        if (unityObjectName == null || unityObjectName.equals("")) {
            Log.w("HbClientReceiver", "Invalid Unity object name.");
            return;
        }
        if (unityObjectName.equals("mPrivateUnityObjectName")) {
            HbStatusCb.BleAutoConnectStateCallback(autoConnectState);
            return;
        }
        // Checks the static field, not the parameter, so Unity is only messaged while a Unity
        // receiver is active.
        if (HbClientReceiver.unityObjectName == null || HbClientReceiver.unityObjectName.equals("")) {
            return;
        }
        Log.w("HbClientReceiver", "AutoConnectState = " + autoConnectState);
        UnityPlayer.UnitySendMessage(unityObjectName, "setHbAutoConnectState", Integer.toString(autoConnectState));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_BLEPICO_CONNECTED)) {
            HbStatusCb.BleStateCallback(HbStatusCb.STATE_CONNECTED);
            if (unityObjectName == null || unityObjectName.equals("")) {
                Log.d("HbClientReceiver", "connect unityObjectName == null");
            } else {
                UnityPlayer.UnitySendMessage(unityObjectName, "setHbControllerConnectState", String.valueOf(HbStatusCb.STATE_CONNECTED));
            }
        } else if (intent.getAction().equals(ACTION_BLEPICO_DISCONNECTED)) {
            HbStatusCb.BleStateCallback(HbStatusCb.STATE_DISCONNECTED);
            if (unityObjectName == null || unityObjectName.equals("")) {
                Log.d("HbClientReceiver", "disconnect unityObjectName == null");
            } else {
                UnityPlayer.UnitySendMessage(unityObjectName, "setHbControllerConnectState", String.valueOf(HbStatusCb.STATE_DISCONNECTED));
            }
        } else if (intent.getAction().equals(ACION_BLE_DEVICE_INFO)) {
            // A missing rssi reads as 0, and a missing MAC concatenates as "null", so Unity would
            // get "null:0".
            String deviceMac = intent.getStringExtra("DeviceMac");
            int rssi = intent.getIntExtra("DeviceRssi", 0);
            HbStatusCb.DeviceInfoCallback(deviceMac, rssi);
            if (unityObjectName == null || unityObjectName.equals("")) {
                Log.d("HbClientReceiver", "DeviceMac unityObjectName == null");
            } else {
                UnityPlayer.UnitySendMessage(unityObjectName, "setHbControllerMac", deviceMac + ":" + rssi);
            }
        } else if (intent.getAction().equals(ACION_BLE_HBSERVICE_BINDED)) {
            // Bind and unbind events go only to Unity; HbStatusCb has no service-bind callback.
            if (unityObjectName == null || unityObjectName.equals("")) {
                Log.d("HbClientReceiver", "bindHB unityObjectName == null");
            } else {
                UnityPlayer.UnitySendMessage(unityObjectName, "setHbServiceBindState", String.valueOf(HbStatusCb.STATE_CONNECTED));
            }
        } else if (intent.getAction().equals(ACION_BLE_HBSERVICE_UNBINDED)) {
            if (unityObjectName == null || unityObjectName.equals("")) {
                Log.d("HbClientReceiver", "unbindHB unityObjectName == null");
            } else {
                UnityPlayer.UnitySendMessage(unityObjectName, "setHbServiceBindState", String.valueOf(HbStatusCb.STATE_DISCONNECTED));
            }
        } else if (intent.getAction().equals(ACION_BLE_OTA_UPGRADE_PROGRES)) {
            int progress = intent.getIntExtra("progress", 0);
            // Mirrored into BleOTAInterface so Java callers can poll it without Unity.
            BleOTAInterface.setOTAProgress(progress);
            if (unityObjectName != null && !unityObjectName.equals("")) {
                UnityPlayer.UnitySendMessage(unityObjectName, "setupdateProgress", progress + "");
            }
        } else if (intent.getAction().equals(ACION_BLE_OTA_SUCCESS)) {
            // Success forces the stored progress to 100 even if the last progress broadcast was
            // lower.
            BleOTAInterface.setOTAProgress(100);
            if (unityObjectName != null && !unityObjectName.equals("")) {
                UnityPlayer.UnitySendMessage(unityObjectName, "setupdateSuccess", "");
            }
        } else if (intent.getAction().equals(ACION_BLE_OTA_FAILED)) {
            int erroCode = intent.getIntExtra("erroCode", 0);
            BleOTAInterface.setOTAErroCode(erroCode);
            if (unityObjectName != null && !unityObjectName.equals("")) {
                UnityPlayer.UnitySendMessage(unityObjectName, "setupdateFailed", "");
            }
        } else if (intent.getAction().equals(ACTION_HB_NOTIFY_AUTO_CONNECT_STATE)) {
            // This local hides the static field; the object name comes from the broadcast.
            String unityObjectName = intent.getStringExtra("UnityObjName");
            // Uses -1 when the extra is absent, which is outside the AUTO_CONNECT_* codes 0 to 4.
            int autoConnectState = intent.getIntExtra("AutoConnectState", -1);
            Log.d("HbClientReceiver", "Notify the autoConnectState to Unity : " + autoConnectState);
            notifyUnityConnectState(unityObjectName, autoConnectState);
        } else if (intent.getAction().equals(ACTION_BLE_TIMEOUT)) {
            // The Java callback gets 3 here.
            HbStatusCb.BleStateCallback(HbStatusCb.STATE_CONNECTE_TIMEOUT);
            if (unityObjectName == null || unityObjectName.equals("")) {
                return;
            }
            // Unity receives "2" for a connection timeout
            UnityPlayer.UnitySendMessage(unityObjectName, "setHbControllerConnectState", "2");
        } else if (intent.getAction().equals(ACTION_HUMMINGBIRD_CONTROLLER_SERVICE_CREATED)) {
            // The service-created broadcast is acted on only when platformTypeMode is 0; any other
            // mode ignores it.
            if (HbClientActivity.platformTypeMode == 0) {
                HbStatusCb.ServiceStateCallback(HbStatusCb.HB_NOTRUN_TRY_START_ON_PHONE);
                if (unityObjectName == null || unityObjectName.equals("")) {
                    return;
                }
                UnityPlayer.UnitySendMessage(unityObjectName, "callbackControllerServiceState", String.valueOf(HbStatusCb.HB_NOTRUN_TRY_START_ON_PHONE));
            }
        } else if (intent.getAction().equals(ACTION_HUMMINGBIRD_CONTROLLER_DEVICE_DISCONNECT)) {
            Log.d("HbClientReceiver", "android.intent.pvrcon.disconnect");
            HbClientActivity.disconnectHbController();
        }
    }
}
