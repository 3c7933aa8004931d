/*
 * Keeps the state that the auto-connect threads share. Once bound to HummingBirdControllerService,
 * the service starts BluetoothEnableThread. Its receiver gathers each scanned controller once per
 * MAC and, on a disconnect broadcast, records the MAC that was connected. Each start intent whose
 * AutoConnect extra is true launches an AutoConnectThread with that intent's scan time and object
 * name. removeInvalidDevice and sendAutoConnectStateBroadcast are helpers for those threads.
 */
package com.quasavex.hummingbirdsvc;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService;
import com.quasavex.picovrlib.hummingbird.HummingBirdControllerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Connects a controller without asking: scans for ScanTimeMs, then connects the last connected
 * one, the factory default one, or the only one in range, and tells UnityObjName which of these
 * it did. On creation it turns Bluetooth on (BluetoothEnableThread) and connects when it is on.
 */
public class AutoConnectService extends Service {
    private static final String TAG = "AutoConnectService";
    /**
     * The STATE_ codes are the int values for the AutoConnectState extra of
     * sendAutoConnectStateBroadcast; connectResult starts as STATE_NO_DEVICE.
     */
    public static final int STATE_NO_DEVICE = 0;
    public static final int STATE_ONE_DEVICE = 1;
    public static final int STATE_MULTIPLE_DEVICES = 2;
    public static final int STATE_LAST_CONNECTED = 3;
    public static final int STATE_FACTORY_DEFAULT = 4;
    public static int connectResult = STATE_NO_DEVICE;
    private static boolean autoConnectOnBoot = true;

    HummingBirdAIDLService hbService;
    String connectedMacAddress = "NA";
    /**
     * Read once, when the service object is built; an unset property gives "NA", the same value
     * connectedMacAddress starts with.
     */
    String factoryDefaultMac = SystemProperties.get("persist.pvrcon.factory.mac", "NA");
    int minRssi = -80;
    /** The controllers that the scans have seen since the service started, once each. */
    final List<HbDevice> mScannedHbDeviceList = new ArrayList<>();
    /**
     * Grows by one entry per disconnect broadcast while hbService is bound; add does not check for
     * duplicates, so the same MAC can appear more than once.
     */
    final List<String> invalidMacList = new ArrayList<>();
    private int scanTimeMs = 3000;
    private String unityObjName = "mPrivateUnityObjectName";

    /** A controller seen by the scan. */
    public static class HbDevice {
        private final String name;
        private final String macAddress;
        private final int rssi;

        HbDevice(String name, String macAddress, int rssi) {
            this.name = name;
            this.macAddress = macAddress;
            this.rssi = rssi;
        }

        public String getDeviceName() {
            return name;
        }

        public String getDeviceMacAddress() {
            return macAddress;
        }

        public int getDeviceRssi() {
            return rssi;
        }
    }

    static boolean isAutoConnectOnBoot() {
        return autoConnectOnBoot;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // hbService is assigned before the thread starts, so the thread can reach the
            // controller service from its first step.
            hbService = HummingBirdAIDLService.Stub.asInterface(service);
            // The factory-test property is passed on as a string and is "0" when it is unset.
            new BluetoothEnableThread(new AutoConnectServiceHolder(AutoConnectService.this),
                    SystemProperties.get("persist.sys.factory.test", "0")).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            hbService = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quasavex.wing.ble.lark2.broadcast.device.info".equals(intent.getAction())) {
                String mac = intent.getStringExtra("DeviceMac");
                // Matching on MAC keeps the first scan result for each controller, so its stored
                // RSSI is the first value seen, not the latest.
                for (HbDevice device : mScannedHbDeviceList) {
                    if (device.getDeviceMacAddress().equals(mac)) {
                        return;
                    }
                }
                // The name comes from the adapter's record for that MAC and can be null.
                String name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).getName();
                // A missing DeviceRssi extra is stored as 0.
                mScannedHbDeviceList.add(new HbDevice(name, mac, intent.getIntExtra("DeviceRssi", 0)));
            } else if (hbService != null) {
                // A controller disconnected on purpose is not connected again automatically.
                try {
                    // onCreate registers only two actions, so this branch handles the disconnect
                    // action; while the service is unbound nothing is recorded.
                    invalidMacList.add(hbService.getConnectDeviceMac());
                } catch (RemoteException e) {
                    Log.e(TAG, "disconnect: " + e);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.quasavex.wing.ble.lark2.broadcast.device.info");
        filter.addAction("android.intent.pvrcon.disconnect");
        registerReceiver(receiver, filter);
        bindService(new Intent(this, HummingBirdControllerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart under START_STICKY redelivers a null intent, and without this check it would
        // throw here.
        if (intent != null && intent.getBooleanExtra("AutoConnect", false)) {
            // A missing ScanTimeMs extra keeps the previous scan time, whereas a missing
            // UnityObjName sets the name to null.
            scanTimeMs = intent.getIntExtra("ScanTimeMs", scanTimeMs);
            unityObjName = intent.getStringExtra("UnityObjName");
            autoConnectHbController();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the reverse order of onCreate: the receiver goes first, then the
        // binding.
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void autoConnectHbController() {
        // Each call starts its own thread, so two start intents in quick succession give two scans
        // running at once.
        new AutoConnectThread(this, scanTimeMs, unityObjName).start();
    }

    void removeInvalidDevice(List<HbDevice> devices, List<String> invalidMacs) {
        // Removing through the iterator avoids the ConcurrentModificationException that
        // devices.remove would raise inside this loop; for example, devices A, B, C with B invalid
        // leave A, C.
        for (Iterator<HbDevice> it = devices.iterator(); it.hasNext(); ) {
            if (invalidMacs.contains(it.next().getDeviceMacAddress())) {
                it.remove();
            }
        }
    }

    void sendAutoConnectStateBroadcast(String unityObjName, int state) {
        Intent intent = new Intent("com.quasavex.hummingbird.notifyAutoConnectState");
        intent.putExtra("UnityObjName", unityObjName);
        intent.putExtra("AutoConnectState", state);
        sendBroadcast(intent);
    }

    /** The controller switch setting; "0" keeps Bluetooth off, unset gives null. */
    String getHBSwitchStatus() {
        // For example, the property "1" returns "1", while an unset property reads as "" and
        // returns null.
        String status = SystemProperties.get("persist.pvrcon.hb.switch", "");
        return status.isEmpty() ? null : status;
    }
}
