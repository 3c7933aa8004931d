/*
 * Forwards battery level broadcasts to a Unity object as UnitySendMessage calls. Pvr_StartReceiver
 * stores the target object and activity in static fields and registers one shared receiver for
 * battery-changed and battery-low. Pvr_StopReceiver clears the target and unregisters. onReceive
 * reads these static fields on every broadcast, so the target set by the latest start call
 * receives the messages.
 */
package com.brilerel.aosoperation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class BatteryReceiver extends BroadcastReceiver {

    public static final String TAG = "BatteryReceiver";
    static BatteryReceiver receiver = new BatteryReceiver();
    static boolean registered = false;
    static Activity activity = null;
    static String callbackTarget = "";

    public static void Pvr_StartReceiver(Activity activity, String targetObject) {
        callbackTarget = targetObject;
        BatteryReceiver.activity = activity;

        // The guard stops the shared receiver from being registered twice. A repeat call only
        // replaces the target and the stored activity.
        if (!registered) {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        activity.registerReceiver(receiver, batteryFilter);
        registered = true;
        }
    }

    public static void Pvr_StopReceiver(Activity activity) {
        if (registered) {
        // Clearing the target before unregistering means a broadcast that arrives later sends the
        // N/A branch value.
        callbackTarget = null;
        activity.unregisterReceiver(receiver);
        registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "BatteryReceiver onReceive:" + intent);
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int rawlevel = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            // Converts the raw level to a percent with integer division. For example, level 45
            // with scale 50 gives 4500 / 50 = 90. Level 1 with scale 3 gives 100 / 3 = 33, because
            // the fraction is truncated.
            int level = (rawlevel * 100) / scale;

            // When no target name is set, the literal N/A is sent in place of a number.
            if (callbackTarget == null || callbackTarget.equals("")) {
                UnityPlayer.UnitySendMessage(callbackTarget, "setBattery", "N/A");
            } else {
                UnityPlayer.UnitySendMessage(callbackTarget, "setBattery", String.valueOf(level));
            }
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // The low-battery intent is not read for extras here; the current capacity percent
            // comes from BatteryManager instead.
            int level = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Log.d(TAG, "level " + level);

            UnityPlayer.UnitySendMessage(callbackTarget, "setBatteryLow", String.valueOf(level));
        }
    }
    public static native void nativeConsoleCommand(long ptr, String commandType);
}
