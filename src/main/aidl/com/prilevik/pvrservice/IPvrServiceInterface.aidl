package com.prilevik.pvrservice;

import android.os.ParcelFileDescriptor;
import com.prilevik.pvrservice.BatteryInfo;
import com.prilevik.pvrservice.DeviceInfo;
import com.prilevik.pvrservice.DisplayInfo;
import com.prilevik.pvrservice.IClientStatusCallback;
import com.prilevik.pvrservice.IDisplayInterruptCallback;
import com.prilevik.pvrservice.LensParameters;
import com.prilevik.pvrservice.TrackingData;
import com.prilevik.pvrservice.VersionInfo;

interface IPvrServiceInterface {
    String getParameter(String name);
    int setParameter(String key, String value);
    int startVRMode();
    int stopVRMode();
    int getVRMode();
    int getSupportedTrackingMode();
    int setTrackingMode(int mode);
    ParcelFileDescriptor getShareMemoryFd();
    TrackingData getTrackingDataExt(long timestamp);
    DeviceInfo getDeviceInfo();
    DisplayInfo getDisplayInfo();
    LensParameters getLensInfo();
    int setClientStatusCallback(IClientStatusCallback callback);
    int setDisplayInterruptCallback(IDisplayInterruptCallback callback);
    int resetTracking(int reason);
    int setThreadPriority(int pid, int tid, int priority);
    int setThreadAffinity(int pid, int tid, boolean isWorkAffinity);
    VersionInfo getVersionInfo();
    int hasFeature(String name);
    int hmdIsExist();
    int hmdSetScreenBrightness(int level);
    int hmdGetScreenBrightness();
    int hmdSetProximitySensorStatus(int on);
    int hmdGetProximitySensorStatus();
    int hmdSetProximitySensorDelayTime(int millis);
    int hmdGetProximitySensorDelayTime();
    byte[] hmdGetFeature(in byte[] request);
    int hmdSetFeature(in byte[] request);
    BatteryInfo getBatteryInfo();
}
