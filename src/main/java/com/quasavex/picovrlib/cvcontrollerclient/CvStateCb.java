/*
 * Static relay that forwards controller and station state events to one registered
 * CvStateCallback. Each method passes its arguments on unchanged and does nothing while no
 * callback is set. The relay holds no state besides that single reference.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

public class CvStateCb {
    /**
     * A single shared listener; registerCVStateCallback overwrites it, and events that come
     * earlier are lost.
     */
    private static CvStateCallback callback = null;
    public static void ControllerUniqueIdentifier(String UniqueIdentifier) {
        if (callback != null)
            callback.ControllerUniqueIdentifier(UniqueIdentifier);
    }

    public static void ControllerUnbind(int raw) {
        if (callback != null)
            callback.ControllerUnbind(raw);
    }

    public static void ControllerSerialNumChanged(int raw) {
        if (callback != null)
            callback.ControllerSerialNumChanged(raw);
    }

    public static void HandNessControllerSerialNumChanged(int raw) {
        if (callback != null)
            callback.HandNessControllerSerialNumChanged(raw);
    }

    /**
     * The connect state comes before raw here, while most other methods here take raw first.
     */
    public static void ControllerConnectStateChanged(int connect, int raw) {
        if (callback != null)
            callback.ControllerConnectStateChanged(connect, raw);
    }

    /**
     * The loss rate is forwarded as given, with no range check.
     */
    public static void ControllerBlePacketLossRate(int raw, float packetLossRate) {
        if (callback != null)
            callback.ControllerBlePacketLossRate(raw, packetLossRate);
    }

    public static void ControllerBusyStatus(int raw) {
        if (callback != null)
            callback.ControllerBusyStatus(raw);
    }

    public static void ControllerSN(int raw, String SN) {
        if (callback != null)
            callback.ControllerSN(raw, SN);
    }

    public static void StationStatus(int data) {
        if (callback != null)
            callback.StationStatus(data);
    }

    public static void ControllerDeviceVersionSN(int raw, String version) {
        if (callback != null)
            callback.ControllerDeviceVersionSN(raw, version);
    }

    public static void ControllerCombinedKeyUnbind(int raw) {
        if (callback != null)
            callback.ControllerCombinedKeyUnbind(raw);
    }

    public static void ControllerDeviceBleMac(int raw, String mac) {
        if (callback != null)
            callback.ControllerDeviceBleMac(raw, mac);
    }

    public static void ControllerNDIVersion(int raw, String version) {
        if (callback != null)
            callback.ControllerNDIVersion(raw, version);
    }

    public static void ControllerDeviceVersion(int raw, String version) {
        if (callback != null)
            callback.ControllerDeviceVersion(raw, version);
    }

    /**
     * As in the connect-state call, raw is the second argument, after channel.
     */
    public static void ControllerChannelReport(int channel, int raw) {
        if (callback != null)
            callback.ControllerChannelReport(channel, raw);
    }

    /**
     * Replaces any earlier callback; null turns every method into a no-op.
     */
    public static void registerCVStateCallback(CvStateCallback cb) {
        callback = cb;
    }
}
