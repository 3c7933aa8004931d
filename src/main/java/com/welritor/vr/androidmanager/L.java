/*
 * Thin wrappers over android.util.Log that put "VR_" in front of each tag. Only debug output can
 * be switched off, through LOG_DEBUG.
 */
package com.welritor.vr.androidmanager;

import android.util.Log;

/**
 * VR logging class
 */
public class L {
    public final static boolean LOG_DEBUG = true;
    private static final String TAG_PRI = "VR_";
    public static int d(String tag, String msg)
    {
        if (LOG_DEBUG)
            return Log.d(TAG_PRI+tag, msg);
        // Returned when debug logging is off, in place of the byte count that Log.d returns.
        return 0;
    }
    public static int w(String tag, String msg)
    {
        return Log.w(TAG_PRI+tag, msg);
    }

    public static int e(String tag, String msg)
    {
        return Log.e(TAG_PRI+tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr)
    {
        return Log.e(TAG_PRI+tag, msg, tr);
    }
}
