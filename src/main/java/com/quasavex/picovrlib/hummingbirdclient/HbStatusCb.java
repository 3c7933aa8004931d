/*
 * Keeps a single static HbStateCallback and forwards connection, auto-connect, service and device
 * events to it; each forwarder does nothing while no callback is registered.
 */
package com.quasavex.picovrlib.hummingbirdclient;

public class HbStatusCb {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    /**
     * HbClientReceiver passes this value for a timeout, while Unity receives "2" for the same
     * event.
     */
    public static final int STATE_CONNECTE_TIMEOUT = 3;
    public static final int HB_NOTRUN_NOTPHONE = 0;
    /**
     * HbClientReceiver reports this code when the controller service-created broadcast arrives in
     * platformTypeMode 0.
     */
    public static final int HB_NOTRUN_TRY_START_ON_PHONE = 1;
    public static final int HB_NOT_INSTALLED_ON_PHONE = 2;

    public static final int AUTO_CONNECT_NO_DEVICE = 0;
    public static final int AUTO_CONNECT_ONLY_ONE = 1;
    public static final int AUTO_CONNECT_MORE_THAN_ONE = 2;
    public static final int AUTO_CONNECT_LAST_CONNECTED = 3;
    public static final int AUTO_CONNECT_FACTORY_DEFAULT = 4;

    /**
     * Single slot: registering replaces any earlier callback, and passing null turns forwarding
     * off.
     */
    private static HbStateCallback callback;

    public static void registerHbStateCallback(HbStateCallback cb) {
        callback = cb;
    }

    public static void BleStateCallback(int state) {
        if (callback != null) callback.ConnectState(state);
    }

    public static void BleAutoConnectStateCallback(int state) {
        if (callback != null) callback.AutoConnectState(state);
    }

    public static void ServiceStateCallback(int stateCode) {
        if (callback != null) callback.ServiceState(stateCode);
    }

    public static void DeviceInfoCallback(String mac, int rssi) {
        if (callback != null) callback.DeviceInfo(mac, rssi);
    }

}
