/*
 * A started service that publishes its running instance in the static mContext when created and
 * clears it when destroyed, which is how DeviceScan reaches connect() and SPUtils reaches its
 * files. The GATT callback writes the connection state into the static isBleConnected, which
 * onDestroy resets to false. Binds get no binder.
 */
package com.brilerel.link.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The BLE link to the controller: connects to the device that DeviceScan finds and keeps the
 * connection state in isBleConnected.
 */
public class BluetoothLeService extends Service {
    public static final String TAG = "BluetoothLeService";
    public static boolean isBleConnected = false;
    public static Context mContext;
    private BluetoothGatt mBluetoothGatt;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange status " + status + " state " + newState);
            // Any state other than connected, connecting included, reads as false.
            isBleConnected = newState == BluetoothProfile.STATE_CONNECTED;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "app" is true when an app, not the system, keeps the link.
        Log.i(TAG, "onStartCommand app " + (intent != null && intent.getBooleanExtra("app", false)));
        // START_STICKY asks the system to restart the service after it is killed, then with a null
        // intent, which the check above allows for.
        return START_STICKY;
    }

    public void connect(BluetoothDevice device) {
        Log.i(TAG, "connect " + device.getAddress());
        if (mBluetoothGatt != null) {
            // The previous GATT client is closed first so that only the newest connection stays
            // open; autoConnect false asks for a direct connection.
            mBluetoothGatt.close();
        }
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    @Override
    public void onDestroy() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        isBleConnected = false;
        mContext = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
