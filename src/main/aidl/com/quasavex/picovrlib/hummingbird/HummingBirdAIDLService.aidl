package com.quasavex.picovrlib.hummingbird;

interface HummingBirdAIDLService {
    void connectHummingBird(String macAddress);
    void disconnectHummingBird();
    void scanBleDevice(boolean startScan);
    int getConnectionState();
    int getDeviceType();
    boolean isEnbleTrigger();
    int getTemperature();
    String getHummingBird2SN();
    long getFileVersion();
    long getBLEVersion();
    String getBLEImageType();
    String getFileImageType();
    void setBinPath(String path, boolean isForceUpdate);
    boolean startUpgrade();
    String getControllerVersion();
    String getConnectDeviceMac();
    String getHBServiceVersion();
    int getHBServiceVersionCode();
    void setcalibrationIsEnable(boolean isEnable);
    void resetHBSensor();
    float[] getHBSensorState();
    float[] getAngularVelocity();
    float[] getAcceleration();
    int[] getHBKeyEvent();
    int getTriggerKeyEvent();
    void setPlatformAbility(int configFile, int sysProc);
    void setPlatformType(int type);
    void setBootReconnect();
}
