/*
 * Reads battery level, scale and charger source from the sticky ACTION_BATTERY_CHANGED broadcast.
 * Each call fetches a fresh copy, so nothing is cached and no receiver stays registered.
 */
package com.welritor.vr.androidmanager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池信息获取Utils
 */
public class BatteryUtils {
    private Context mContext;

    public BatteryUtils(Context context){
        mContext = context;
    }

    /**
     * 获取当前电量
     */
    public int getCurrentBattery(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing; the call only returns the most recent sticky battery
        // intent.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        // Dividing by getMaxBattery gives the charge fraction: level 45 on scale 100 is 45
        // percent. A missing extra gives 0.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    /**
     * 获取电池最大电量
     */
    public int getMaxBattery(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * 获取电池状态
     */
    public int getBatteryStatus(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The returned plug source is 0 when running on battery and a nonzero BatteryManager plug
        // constant while plugged in.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        // 充电来源
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }
}
