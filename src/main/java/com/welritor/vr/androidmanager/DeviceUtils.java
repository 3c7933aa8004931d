/*
 * Reports device identity: serial, build display string, hardware version, Wi-Fi MAC and IPv4
 * address. It also toggles two persistent switches, eye protection and automatic boot on charging,
 * stored as "1" or "0" in system properties. Reads of properties fall back to UNKNOWN or "0" when
 * a property is unset, so both boolean checks report false by default.
 */
package com.welritor.vr.androidmanager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * 设备工具类
 */
public class DeviceUtils {

    private Context mContext;

    public DeviceUtils(Context context){
        mContext = context;

    }

    /**
     * 获取硬件序列号
     */
    public String getSerialNumber(){
        return Build.SERIAL;
    }

    /**
     * 获取软件版本
     */
    public String getSoftwareVersion(){
        return Build.DISPLAY;
    }

    /**
     * 获取硬件版本
     */
    public String getHardwareVersion(){
        // Read from a system property rather than from Build; returns UNKNOWN when the property is
        // unset.
        return SystemPropertyUtils.get("ro.build.version.hw", "UNKNOWN");
    }

    /**
     * 获取wifi mac地址
     */
    public String getWifiMac(){
        // The MAC comes from a system property, not from WifiInfo; returns UNKNOWN when the
        // property is unset.
        return SystemPropertyUtils.get("persist.sys.wifi.mac", "UNKNOWN");
    }

    /**
     * 获取wifi ip地址
     */
    public String getWifiIpAddresses(){

        WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

        // getIpAddress packs the IPv4 address into an int with the first octet in the lowest byte;
        // a value of 0 formats as 0.0.0.0.
        WifiInfo wi = wm.getConnectionInfo();
        //获取32位整型IP地址
        int ipAdd = wi.getIpAddress();
        //把整型地址转换成“*.*.*.*”地址
        return intIP2StringIP(ipAdd);

    }

    /**
     * 开关护眼模式
     * @param onOff 是否开启
     */
    public void openEyeProtectionMode(boolean onOff){
        String value = onOff ? "1" : "0";
        SystemPropertyUtils.set("persist.low.blue", value);
    }

    /**
     * 判断护眼模式是否开启
     */
    public boolean isOpenEyeProtectionMode(){
        String value = SystemPropertyUtils.get("persist.low.blue", "0");

        // Only the exact string 1 counts as on.
        return value.equals("1");
    }

    /**
     * 开启自动开机充电
     * @param onOff 是否开启
     */
    public void openAutoBootCharging(boolean onOff){
        String value = onOff?"1":"0";
        SystemPropertyUtils.set("persist.charging.auto_boot", value);
    }

    /**
     * 判断自动开机充电是否开启
     */
    public boolean isOpenAutoBootCharging(){
        String value = SystemPropertyUtils.get("persist.charging.auto_boot", "0");

        return value.equals("1");
    }

    /**
     * int转ip
     * @param ip 32位整型IP地址
     */
    private String intIP2StringIP(int ip){

        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
