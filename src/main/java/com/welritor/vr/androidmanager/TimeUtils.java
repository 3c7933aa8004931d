package com.welritor.vr.androidmanager;

/**
 * 时间工具类: nothing in the bridge calls it yet beyond its creation.
 */
public class TimeUtils {
    public TimeUtils() {
    }
}
