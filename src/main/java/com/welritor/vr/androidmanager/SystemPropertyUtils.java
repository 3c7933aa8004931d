/*
 * Reads and writes Android system properties through the hidden android.os.SystemProperties class,
 * reached by reflection. The class and its three methods are looked up once, when this class
 * loads. A get returns the caller's default when the call throws.
 */
package com.welritor.vr.androidmanager;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtils {
    private static String TAG = "SystemPropertyUtils";
    private static Class<?> mSystemPropertyClass;
    private static Method mSetStringMethod;
    private static Method mGetStringMethod;
    private static Method mGetIntMethod;

    static {
        try {
            mSystemPropertyClass = Class.forName("android.os.SystemProperties");
            if (null == mSystemPropertyClass) {
                Log.i(TAG, "android.os.SystemProperties No such class");
            }
            // These are static methods, so the first argument that invoke receives below is
            // ignored.
            mSetStringMethod = mSystemPropertyClass.getMethod("set", String.class, String.class);
            mGetStringMethod = mSystemPropertyClass.getMethod("get", String.class, String.class);
            mGetIntMethod = mSystemPropertyClass.getMethod("getInt", String.class, int.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static void set(String key, String value) {
        Log.i(TAG, key + "," + value);
        try {
            mSetStringMethod.invoke(mSystemPropertyClass, key, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static String get(String key, String strDefault) {
        String rtnObj = strDefault;
        try {
            rtnObj = (String) mGetStringMethod.invoke(mSystemPropertyClass, key, strDefault);
            // Logs the value that was read, not the key.
            Log.d(TAG, "key:" + rtnObj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return rtnObj;
    }

    public static int get(String key, int defaultvalue) {
        int rtnObj = defaultvalue;
        try {
            // Unboxes the Integer returned by reflection.
            rtnObj = (Integer) mGetIntMethod.invoke(mSystemPropertyClass, key, defaultvalue);
            Log.d(TAG, "key:" + rtnObj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return rtnObj;
    }
}
