/*
 * Reads the MAC that HummingBirdControllerService.onDeviceConnected saved in HbServiceData. It
 * asks HbClientActivity for a boot reconnect when Bluetooth reports STATE_ON, or when a scan
 * broadcast's DeviceMac equals the saved MAC. Either way, the request is made only while
 * HbClientActivity.getHbConnectionState() returns 0.
 */
package com.quasavex.hummingbirdsvc;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quasavex.picovrlib.hummingbirdclient.HbClientActivity;

/**
 * Connects the last connected controller again when Bluetooth turns on, or when the scan sees it.
 */
public class OnBootReceiver extends BroadcastReceiver {
    private static final String TAG = "OnBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no saved MAC the value is "NA", so in practice only the Bluetooth-on case can
        // trigger a reconnect.
        String lastMac = context.getSharedPreferences("HbServiceData", 0).getString("ConnectedMacAddress", "NA");
        boolean bluetoothOn = BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON;
        boolean lastSeen = "com.quasavex.wing.ble.lark2.broadcast.device.info".equals(intent.getAction())
                && lastMac.equals(intent.getStringExtra("DeviceMac"));
        if ((bluetoothOn || lastSeen) && HbClientActivity.getHbConnectionState() == 0) {
            Log.d(TAG, "reconnect " + lastMac);
            HbClientActivity.setBootReconnect();
        }
    }
}
