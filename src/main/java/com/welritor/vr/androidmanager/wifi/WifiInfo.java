/*
 * Carries one Wi-Fi network's identity, signal, security string, band flag and saved state. A
 * caller constructs it with an SSID, and optionally a BSSID, and fills the rest through setters.
 * The status is kept on its own -1..2 scale. setWifiStatus reaches that scale by translating a
 * WifiConfiguration status, while setWifiStatusNotChanged copies a value already on it.
 */
package com.welritor.vr.androidmanager.wifi;

import android.net.wifi.WifiConfiguration;

/**
 * A Wi-Fi network as Unity sees it (sent as JSON). The status sorts the list, highest first:
 * connected 2, saved 1, saved but disabled 0, not saved -1.
 */
public class WifiInfo {
    public static final int STATUS_NOT_SAVED = -1;
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_SAVED = 1;
    public static final int STATUS_CONNECTED = 2;

    private String SSID;
    private String BSSID;
    /**
     * Starts at -1 and keeps that value unless setNetworkID is called.
     */
    private int networkID = -1;
    private int rssi;
    private int rssiLevel;
    private String capabilities;
    private boolean is5G;
    /**
     * Starts at STATUS_NOT_SAVED, so an object that neither status setter has touched ranks
     * lowest, at -1.
     */
    private int wifiStatus = STATUS_NOT_SAVED;

    public WifiInfo(String ssid) {
        this.SSID = ssid;
    }

    public WifiInfo(String ssid, String bssid) {
        this.SSID = ssid;
        this.BSSID = bssid;
    }

    public String getSSID() {
        return SSID;
    }

    public int getNetworkID() {
        return networkID;
    }

    public void setNetworkID(int networkID) {
        this.networkID = networkID;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRssiLevel(int rssiLevel) {
        this.rssiLevel = rssiLevel;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public boolean get5G() {
        return is5G;
    }

    public void set5G(boolean is5G) {
        this.is5G = is5G;
    }

    public int getWifiStatus() {
        return wifiStatus;
    }

    /** Takes a WifiConfiguration.Status: CURRENT is connected, ENABLED saved, DISABLED disabled. */
    public void setWifiStatus(int configStatus) {
        // Any value other than CURRENT or ENABLED maps to STATUS_DISABLED (0), including DISABLED
        // itself and unknown values. This setter therefore never produces STATUS_NOT_SAVED; only
        // the default or setWifiStatusNotChanged can give -1.
        switch (configStatus) {
            case WifiConfiguration.Status.CURRENT:
                wifiStatus = STATUS_CONNECTED;
                break;
            case WifiConfiguration.Status.ENABLED:
                wifiStatus = STATUS_SAVED;
                break;
            default:
                wifiStatus = STATUS_DISABLED;
                break;
        }
    }

    /** Takes a status already on this scale. */
    public void setWifiStatusNotChanged(int wifiStatus) {
        // Stored as given, with no range check, so callers must pass one of the four STATUS_
        // constants or the highest-first ordering stops meaning anything.
        this.wifiStatus = wifiStatus;
    }

    @Override
    public String toString() {
        return "WifiInfo{SSID=" + SSID + ", BSSID=" + BSSID + ", networkID=" + networkID + ", rssi=" + rssi
                + ", rssiLevel=" + rssiLevel + ", capabilities=" + capabilities + ", is5G=" + is5G
                + ", wifiStatus=" + wifiStatus + "}";
    }
}
