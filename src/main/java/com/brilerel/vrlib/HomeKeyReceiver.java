package com.brilerel.vrlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Relays Home key presses to a Unity object by name. The name is also where PvrClient and
 * SmsPhoneMonitor send their messages, so it is set and cleared by the start and stop calls.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    public static final String TAG = "HomeKeyReceiver";
    /**
     * One shared receiver, registered at most once whichever activity starts it.
     */
    static HomeKeyReceiver receiver = new HomeKeyReceiver();
    static boolean registered = false;
    public static String unityObjectName = "";

    public static void Pvr_StartReceiver(Activity activity, String targetObject) {
        // The name is updated even when the receiver is already registered.
        unityObjectName = targetObject;
        if (!registered) {
            // This broadcast carries a "reason" extra, "homekey" for the Home key.
            activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registered = true;
        }
    }

    public static void Pvr_StopReceiver(Activity activity) {
        if (registered) {
            // Cleared only while registered; after stop the name is null, which onReceive checks
            // for.
            unityObjectName = null;
            // Must be the activity it was registered with, or unregisterReceiver throws.
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        Log.d(TAG, "onReceive: " + intent + " reason " + reason);
        // Sent only while a non-empty name is set, with an empty message.
        if ("homekey".equals(reason) && unityObjectName != null && !unityObjectName.equals("")) {
            UnityPlayer.UnitySendMessage(unityObjectName, "onHomeKeyPressed", "");
        }
    }
}
