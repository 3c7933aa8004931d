// Stand-in for the vendor's tracking service (package com.prilevik.pvrservice): the device's
// service is not part of this project. It answers the binder interface with plain values and keeps
// what it is told. notifyClientStatus plays the device's status events (HMD disconnect, orientation
// reset, proximity) for whoever drives it. The HMD battery level is the system property
// pvr.hmd.battery (80).
package com.prilevik.pvrservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class PvrService extends Service {
    private static IClientStatusCallback clientStatusCallback;
    private final Map<String, String> parameters = new HashMap<>();
    private int vrMode;
    private int trackingMode;
    private int brightness = 128;
    private int proximityStatus;
    private int proximityDelay;
    private byte[] feature = new byte[0];

    /** Sends a client status event to the registered callback, as the device would. */
    public static void notifyClientStatus(int status, int event) throws RemoteException {
        if (clientStatusCallback != null) {
            clientStatusCallback.onClientStatusChanged(status, new int[] {event, 0});
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IPvrServiceInterface.Stub() {
            public String getParameter(String name) { return parameters.get(name); }
            public int setParameter(String key, String value) { parameters.put(key, value); return 0; }
            public int startVRMode() { vrMode = 1; return 0; }
            public int stopVRMode() { vrMode = 0; return 0; }
            public int getVRMode() { return vrMode; }
            public int getSupportedTrackingMode() { return 3; }
            public int setTrackingMode(int mode) { trackingMode = mode; return 0; }
            public ParcelFileDescriptor getShareMemoryFd() { return null; }
            public TrackingData getTrackingDataExt(long timestamp) {
                float[] position = trackingMode == 1 ? new float[] {0, 1.6f, 0} : new float[3];
                return new TrackingData(timestamp, new float[] {0, 0, 0, 1}, position);
            }
            public DeviceInfo getDeviceInfo() { return new DeviceInfo("PvrHmd", "prilevik"); }
            public DisplayInfo getDisplayInfo() {
                return new DisplayInfo(1, 0, 2560, 1440, 538f, 538f, 60f, 0, 0, 0.121f, 0.068f, brightness, 0f, new int[3], "prilevik");
            }
            public LensParameters getLensInfo() { return new LensParameters(101f, 0.0635f); }
            public int setClientStatusCallback(IClientStatusCallback callback) { clientStatusCallback = callback; return 0; }
            public int setDisplayInterruptCallback(IDisplayInterruptCallback callback) { return 0; }
            public int resetTracking(int reason) { return 0; }
            public int setThreadPriority(int pid, int tid, int priority) { return 0; }
            public int setThreadAffinity(int pid, int tid, boolean isWorkAffinity) { return 0; }
            public VersionInfo getVersionInfo() { return new VersionInfo("1.0.0", "HMD-1.0"); }
            public int hasFeature(String name) { return parameters.containsKey(name) ? 1 : 0; }
            public int hmdIsExist() { return 1; }
            public int hmdSetScreenBrightness(int level) { brightness = level; return 0; }
            public int hmdGetScreenBrightness() { return brightness; }
            public int hmdSetProximitySensorStatus(int on) { proximityStatus = on; return 0; }
            public int hmdGetProximitySensorStatus() { return proximityStatus; }
            public int hmdSetProximitySensorDelayTime(int millis) { proximityDelay = millis; return 0; }
            public int hmdGetProximitySensorDelayTime() { return proximityDelay; }
            public byte[] hmdGetFeature(byte[] request) { return feature; }
            public int hmdSetFeature(byte[] request) { feature = request; return 0; }
            public BatteryInfo getBatteryInfo() { return new BatteryInfo(Integer.getInteger("pvr.hmd.battery", 80), 0); }
        };
    }
}
