package com.quasavex.picovrlib.hummingbirdclient;

/**
 * The controller events for Java clients, with the codes of HbStatusCb.
 */
public interface HbStateCallback {
    void ConnectState(int state);

    void AutoConnectState(int state);

    void ServiceState(int stateCode);

    /**
     * Reports one found device with its MAC and signal strength.
     */
    void DeviceInfo(String mac, int rssi);
}
