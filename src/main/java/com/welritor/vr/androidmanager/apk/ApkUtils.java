/*
 * Wraps ApkManager to install APK files and delete packages. Outcomes go to two Unity listeners,
 * each named by a game object and a function. Exceptions thrown by a request are caught and sent
 * straight to the failure listener. Success is reported only when outside code calls
 * sendApkSuccess.
 */
package com.welritor.vr.androidmanager.apk;

import android.content.pm.ApkManager;
import android.content.pm.OnPackageListener;
import android.content.pm.PackageManager;

import com.welritor.vr.androidmanager.L;
import com.welritor.vr.androidmanager.UnityListener;
import com.welritor.vr.androidmanager.Utils;
import com.welritor.vr.androidmanager.app.JAppInfo;

import java.io.File;

/**
 * 安装应用工具类: silent install and uninstall through ApkManager; results reach Unity as
 * "status;app JSON" on success and "status;message" on failure.
 */
public class ApkUtils {
    private static final String TAG = "ApkUtils";
    public static final int APK_INSTALL = 1;
    public static final int APK_UNINSTALL = 2;

    private final ApkManager mApkManager;
    private UnityListener mOnSuccessListener;
    private UnityListener mOnFailedListener;

    public ApkUtils(PackageManager packageManager, OnPackageListener listener) {
        mApkManager = new ApkManager(packageManager, listener);
    }

    public void setOnApkSuccessListener(String objName, String funName) {
        mOnSuccessListener = new UnityListener(objName, funName);
    }

    public void setOnApkFailedListener(String objName, String funName) {
        mOnFailedListener = new UnityListener(objName, funName);
    }

    public void installApk(String path) {
        try {
            // Only exceptions thrown by installPackage are reported here. For example, a failure
            // for /sdcard/a.apk sends "1;/sdcard/a.apk:" followed by the exception text.
            mApkManager.installPackage(new File(path));
        } catch (Exception e) {
            L.e(TAG, "installApk " + path, e);
            sendAppFailed(APK_INSTALL, path + ":" + e);
        }
    }

    public void uninstallApk(String packageName) {
        try {
            mApkManager.deletePackage(packageName);
        } catch (Exception e) {
            L.e(TAG, "uninstallApk " + packageName, e);
            sendAppFailed(APK_UNINSTALL, packageName + ":" + e);
        }
    }

    public void sendApkSuccess(int apkStatus, JAppInfo jAppInfo) {
        // Nothing is sent until setOnApkSuccessListener has been called, so earlier results are
        // dropped.
        if (mOnSuccessListener != null) {
            mOnSuccessListener.sendMsgToUnity(apkStatus + ";" + Utils.objectToJson(jAppInfo));
        }
    }

    public void sendAppFailed(int apkStatus, String strMsg) {
        // Likewise dropped until setOnApkFailedListener has been called.
        if (mOnFailedListener != null) {
            mOnFailedListener.sendMsgToUnity(apkStatus + ";" + strMsg);
        }
    }
}
