/*
 * Handles binding to the HummingBird AIDL service and stores the proxy and the bound flag in
 * HbClientActivity statics. On connect, bindIdle decides whether platform config is pushed or
 * service auto-connect starts. It then broadcasts the bind state, invokes bindCallback and, in
 * platformTypeMode 0 with no controller connected, starts controller auto-connect. Disconnect
 * clears the shared state and reports the unbind.
 */
package com.quasavex.picovrlib.hummingbirdclient;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService;

final class HbServiceConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder boundService) {
        Log.i("HbClientActivity", "Jar Version 2.8.3.3");
        Log.i("HbClientActivity", "ServiceConnection Connected ");
        HbClientActivity.msHbService = HummingBirdAIDLService.Stub.asInterface(boundService);
        HbClientActivity.bound = true;
        // If bindIdle is set, only the platform config is sent; otherwise service auto-connect is
        // requested instead.
        if (HbClientActivity.bindIdle) {
            try {
                HbClientActivity.msHbService.setPlatformAbility(UnityClient.myconfigfile, UnityClient.mysysproc);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            HbClientActivity.autoConnectHbService(true);
        }

        Intent intent = new Intent(HbClientReceiver.ACION_BLE_HBSERVICE_BINDED);
        intent.putExtra("bindState", "1");
        // Sent only when a context is known; HbClientReceiver then turns it into a Unity message.
        if (HbClientActivity.mContext != null) HbClientActivity.mContext.sendBroadcast(intent);

        if (HbClientActivity.bindCallback != null) HbClientActivity.bindCallback.bindSuccess();
        // A Unity target wins. The Java-only path passes "mPrivateUnityObjectName", which
        // notifyUnityConnectState routes to HbStatusCb instead of Unity.
        if (HbClientReceiver.unityObjectName != null && !HbClientReceiver.unityObjectName.equals("")) {
            try {
                // auto connect only when the controller is disconnected
                if (HbClientActivity.platformTypeMode == 0 &&
                        HbClientActivity.msHbService.getConnectionState() == 0) {

                    HbClientActivity.autoConnectHbController(5000, HbClientReceiver.unityObjectName);
                }
            } catch (RemoteException ex) {
                Log.e("HbClientActivity", "RemoteException:" + ex.getMessage());
            }
        } else if (HbClientActivity.bindCallback != null) {
            try {
                if (HbClientActivity.platformTypeMode == 0 &&
                        HbClientActivity.msHbService.getConnectionState() == 0) {
                    HbClientActivity.autoConnectHbController(5000, "mPrivateUnityObjectName");
                }
            } catch (RemoteException ex) {
                Log.e("HbClientActivity", "RemoteException:" + ex.getMessage());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.i("HbClientActivity", "ServiceConnection Disconnected ");
        // Cleared so code checking msHbService or bound stops making calls into the lost service.
        HbClientActivity.msHbService = null;
        HbClientActivity.bound = false;

        Intent intent = new Intent(HbClientReceiver.ACION_BLE_HBSERVICE_UNBINDED);
        intent.putExtra("bindState", "0");
        if (HbClientActivity.mContext != null) HbClientActivity.mContext.sendBroadcast(intent);

        if (HbClientActivity.bindCallback != null) HbClientActivity.bindCallback.unbindSuccess();
    }

}
