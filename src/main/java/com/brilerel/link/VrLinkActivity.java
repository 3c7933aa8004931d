/*
 * Starts and stops a Bluetooth link service. SPP through LarkConnectService is used when the wing
 * package's saved device type is 2, and BluetoothLeService is used otherwise. Starting records the
 * chosen type and the Unity object name. On the BLE path it also creates the DeviceScan that the
 * BLE search call needs, so search does nothing until a BLE start has run. Stopping reuses the
 * recorded type, so it stops the same service that was started.
 */
package com.brilerel.link;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brilerel.link.ble.BluetoothLeService;
import com.brilerel.link.ble.DeviceScan;
import com.brilerel.link.ble.SPUtils;
import com.brilerel.link.spp.LarkConnectService;

public class VrLinkActivity{
    public static final String TAG = "VrLinkActivity";
    /**
     * This stays empty until Pvr_StartLarkConnectService sets it.
     */
    public static String unityObjectName = "";
    public static boolean Pvr_IsBLEConnected(Context context) {
        // The context is not used; the result is BluetoothLeService's static flag.
        return BluetoothLeService.isBleConnected;
    }

    /**
     * This reads "last_connect_device_type" from the "bluetooth" preferences of the
     * com.quasavex.wing package. If that package is not installed or the key is absent, it returns
     * 0, which selects the BLE path.
     */
    public static int Pvr_ReadDeviceTypeFromWing(Context context) {
        int device_type = 0;
        Context wing_context = null;
        try {
            wing_context = context.createPackageContext("com.quasavex.wing",
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        if (wing_context != null) {
            SharedPreferences sp = wing_context.getSharedPreferences("bluetooth",
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            device_type = sp.getInt("last_connect_device_type", 0);
        }
        return device_type;
    }

    public static void Pvr_StartBleDeviceSearch(Context context) {
        Log.i(TAG, "startBleDeviceSearch");

        // The scan runs only when the config value matches a fixed model string, ignoring case,
        // and both BluetoothLeService.mContext and deviceScan are set. Otherwise the call does
        // nothing.
        if ("pico_1s".equalsIgnoreCase(SPUtils.readFromConfigFile())) {
            if (BluetoothLeService.mContext != null && deviceScan != null) {
                deviceScan.scanLeDevice(true);
            }
        }
    }

    public static void Pvr_StartLarkConnectService(Context context, String objectname) {
        Log.i(TAG, "startLarkConnectService");
        int deviceType = Pvr_ReadDeviceTypeFromWing(context);
        // The type is recorded so that stopping targets this service even if the stored preference
        // changes in between.
        startedDeviceType = deviceType;
        unityObjectName = objectname;
        Log.d(TAG, "deviceType = " + deviceType);

        Intent serviceIntent = null;
        if (deviceType == 2) {
            Log.i(TAG, "startSPPConnectService");
            serviceIntent = new Intent(context, LarkConnectService.class);
        } else {
            Log.i(TAG, "startBluetoothLeService");
            serviceIntent = new Intent(context, BluetoothLeService.class);
            serviceIntent.putExtra("app", false);
            // Each BLE start replaces any earlier DeviceScan, while the SPP path leaves the
            // previous one in place.
            deviceScan = new DeviceScan(context);
        }
        context.startService(serviceIntent);
    }

    public static void Pvr_StopLarkConnectService(Context context) {
        Log.i(TAG, "stopLarkConnectService");
        // The type remembered from the start call picks the service; without a start it is read
        // again.
        int deviceType = startedDeviceType != -1 ? startedDeviceType : Pvr_ReadDeviceTypeFromWing(context);
        Log.d(TAG, "deviceType = " + deviceType);
        Intent serviceIntent = null;
        if (deviceType == 2) {
            Log.i(TAG, "stopSPPConnectService");
            serviceIntent = new Intent(context, LarkConnectService.class);
        } else {
            Log.i(TAG, "stopBluetoothLeService");
            serviceIntent = new Intent(context, BluetoothLeService.class);
        }
        context.stopService(serviceIntent);
    }

    private static DeviceScan deviceScan;
    /**
     * -1 means no start has happened yet. Stopping never resets it, so later stops reuse the last
     * started type.
     */
    private static int startedDeviceType = -1;
}
