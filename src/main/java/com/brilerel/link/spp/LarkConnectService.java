/*
 * A started service that on each start, while it holds no socket, opens an RFCOMM socket to the
 * first device that the adapter's bonded set yields and connects it; onDestroy closes the socket.
 * Binds get no binder.
 */
package com.brilerel.link.spp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * The SPP link to the controller: an RFCOMM connection to the first bonded device.
 */
public class LarkConnectService extends Service {
    public static final String TAG = "LarkConnectService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mSocket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The bonded devices form a set, so which one counts as first is not defined when several
        // are bonded; with none, nothing happens.
        if (mSocket == null && adapter != null && !adapter.getBondedDevices().isEmpty()) {
            BluetoothDevice device = adapter.getBondedDevices().iterator().next();
            try {
                mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // connect() blocks until it connects or fails, here on the thread that delivers
                // onStartCommand.
                mSocket.connect();
                Log.i(TAG, "connected " + device.getAddress());
            } catch (IOException e) {
                Log.e(TAG, "connect " + device.getAddress() + ": " + e);
            }
        }
        // START_STICKY asks for a restart after the service is killed, and each restart tries
        // again only while mSocket is null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close: " + e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
