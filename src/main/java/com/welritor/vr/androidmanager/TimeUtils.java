/*
 * Holds no state or methods, and its constructor does nothing.
 */
package com.welritor.vr.androidmanager;

/**
 * 时间工具类
 */
public class TimeUtils {
    public TimeUtils() {
    }
}
