/*
 * Declares the state events a CV controller client receives. Every event except
 * ControllerUniqueIdentifier and StationStatus carries an int named raw. In
 * ControllerConnectStateChanged and ControllerChannelReport it comes second, after connect or
 * channel; in all the others it comes first.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * The CV controller state events that CvStateCb relays.
 */
public interface CvStateCallback {
    void ControllerUniqueIdentifier(String UniqueIdentifier);

    void ControllerUnbind(int raw);

    void ControllerSerialNumChanged(int raw);

    void HandNessControllerSerialNumChanged(int raw);

    void ControllerConnectStateChanged(int connect, int raw);

    void ControllerBlePacketLossRate(int raw, float packetLossRate);

    void ControllerBusyStatus(int raw);

    void ControllerSN(int raw, String SN);

    void StationStatus(int data);

    void ControllerDeviceVersionSN(int raw, String version);

    void ControllerCombinedKeyUnbind(int raw);

    void ControllerDeviceBleMac(int raw, String mac);

    void ControllerNDIVersion(int raw, String version);

    void ControllerDeviceVersion(int raw, String version);

    void ControllerChannelReport(int channel, int raw);
}
