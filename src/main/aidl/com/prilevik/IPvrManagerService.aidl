package com.prilevik;

import com.prilevik.IPvrCallback;

interface IPvrManagerService {
    void sendPvrMessage(String appType, String value, int type);
    void addPvrCallback(String key, IPvrCallback pvrCallback, int type);
    void removePvrCallback(String key);
    void setCurrentScreenBrightnessLevel(int brightnessMode, int setLevel);
    int[] getScreenBrightnessLevel();
    String getSystemFeatures(int featureId, IBinder permissions);
    boolean setSystemFeatures(int featureId, String featureValue, IBinder permissions);
    boolean addSystemService(String name, IBinder service, IBinder permissions);
    void updateUserSettings(String countryCode);
}
