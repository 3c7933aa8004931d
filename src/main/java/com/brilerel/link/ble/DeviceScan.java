/*
 * Runs a BLE scan with the adapter from the Bluetooth system service and stops it at the first
 * result, handing that device to connect() of the BluetoothLeService instance in mContext, if one
 * exists. mScanning makes repeated start or stop calls do nothing.
 */
package com.brilerel.link.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

/**
 * A BLE scan for the controller; the first device found is handed to BluetoothLeService to
 * connect.
 */
public class DeviceScan {
    public static final String TAG = "DeviceScan";
    private final BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning = false;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.i(TAG, "found " + result.getDevice().getAddress());
            scanLeDevice(false);
            // instanceof also fails when mContext is null, so without a running service the device
            // is dropped and the scan stays stopped.
            if (BluetoothLeService.mContext instanceof BluetoothLeService) {
                ((BluetoothLeService) BluetoothLeService.mContext).connect(result.getDevice());
            }
        }
    };

    public DeviceScan(Context context) {
        mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void scanLeDevice(boolean enable) {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // The scanner is null while Bluetooth is off; mScanning is then left unchanged, so a later
        // call can still start the scan.
        if (scanner == null || enable == mScanning) {
            return;
        }
        mScanning = enable;
        if (enable) {
            scanner.startScan(mScanCallback);
        } else {
            scanner.stopScan(mScanCallback);
        }
    }
}
