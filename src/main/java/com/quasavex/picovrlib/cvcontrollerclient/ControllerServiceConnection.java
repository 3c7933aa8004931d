/*
 * Bridges Android service binding to ControllerClient's static fields. On connect it stores the
 * CVControllerAIDLService proxy and sets msIsBinded; on disconnect it clears both. In each case
 * the fields are updated before the broadcast and the bindCallback call, so listeners see the new
 * state. The broadcast is skipped while ControllerClient.mContext is null, and the callback while
 * bindCallback is null.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService;

/**
 * Keeps ControllerClient's service and bound flag, and tells the bind callback and, by broadcast
 * with the Unity object name, everyone else.
 */
final class ControllerServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(ControllerClient.TAG, "ServiceConnection Connected");
        ControllerClient.msCVService = CVControllerAIDLService.Stub.asInterface(service);
        ControllerClient.msIsBinded = true;
        // This comes after the two assignments, so a receiver of this broadcast can already use
        // msCVService.
        broadcast(ControllerClient.ACION_CONTROLLER_SERVICE_BINDED);
        if (ControllerClient.bindCallback != null) ControllerClient.bindCallback.bindSuccess();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(ControllerClient.TAG, "ServiceConnection Disconnected");
        ControllerClient.msCVService = null;
        ControllerClient.msIsBinded = false;
        broadcast(ControllerClient.ACION_CONTROLLER_SERVICE_UNBINDED);
        if (ControllerClient.bindCallback != null) ControllerClient.bindCallback.unbindSuccess();
    }

    private static void broadcast(String action) {
        if (ControllerClient.mContext != null) {
            // The UnityObjName extra is gameObjectName as it stands at send time, null included.
            ControllerClient.mContext.sendBroadcast(new Intent(action).putExtra("UnityObjName", ControllerClient.gameObjectName));
        }
    }
}
