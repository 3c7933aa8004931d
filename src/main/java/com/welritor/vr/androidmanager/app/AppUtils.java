/*
 * Keeps an in-memory list of apps that have a launcher activity, with at most one entry per
 * package name, and sends it to Unity as JSON. Install and removal events change the list one
 * package at a time. They are handed to OnAppChangedListener as success or failure, using the
 * ApkUtils status codes. loadAllApp goes through that listener rather than rebuilding the list
 * itself. Every method that reads or changes the list is synchronized on this object.
 */
package com.welritor.vr.androidmanager.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.welritor.vr.androidmanager.L;
import com.welritor.vr.androidmanager.UnityListener;
import com.welritor.vr.androidmanager.Utils;
import com.welritor.vr.androidmanager.apk.ApkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息Utils: the list of launchable apps, kept up to date as apps are installed and removed.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    public interface OnAppChangedListener {
        void onApkSuccess(int apkStatus, JAppInfo jAppInfo);

        void onApkFailed(int apkStatus, String strMsg);

        void reloadAllApp();
    }

    private final PackageManager mPackageManager;
    private final OnAppChangedListener mListener;
    private final List<JAppInfo> mApps = new ArrayList<>();
    private UnityListener mAllAppListener;

    public AppUtils(Context context, OnAppChangedListener listener) {
        mPackageManager = context.getPackageManager();
        mListener = listener;
    }

    public void setAllAppListener(String objName, String funName) {
        mAllAppListener = new UnityListener(objName, funName);
    }

    /** Asks for the list to be loaded again; it reaches the all-app listener. */
    public void loadAllApp() {
        mListener.reloadAllApp();
    }

    /**
     * Rebuilds from scratch. A package with several launcher activities is added once, because
     * find skips it after the first. A package whose info lookup fails is left out.
     */
    public synchronized void reloadAllApp() {
        mApps.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : mPackageManager.queryIntentActivities(launcher, 0)) {
            JAppInfo info = appInfo(resolveInfo.activityInfo.packageName);
            if (info != null && find(info.getPackageName()) == null) {
                mApps.add(info);
            }
        }
        L.d(TAG, "reloadAllApp " + mApps.size());
        if (mAllAppListener != null) {
            // Sent as one JSON array of all collected entries, even when the list is empty.
            mAllAppListener.sendMsgToUnity(Utils.objectToJson(mApps.toArray()));
        }
    }

    public synchronized void addApp(String packageName) {
        JAppInfo info = appInfo(packageName);
        if (info == null) {
            mListener.onApkFailed(ApkUtils.APK_INSTALL, packageName + " not found");
            return;
        }
        // Dropping the old entry keeps one entry per package after a reinstall, and the new entry
        // goes to the end.
        JAppInfo old = find(packageName);
        if (old != null) {
            mApps.remove(old);
        }
        mApps.add(info);
        mListener.onApkSuccess(ApkUtils.APK_INSTALL, info);
    }

    public synchronized void removeApp(String packageName) {
        JAppInfo info = find(packageName);
        if (info != null) {
            mApps.remove(info);
        } else {
            // An unlisted package still gets a success report, with a placeholder entry holding
            // only the package name and version code 0.
            info = new JAppInfo(packageName, null, null, 0);
        }
        mListener.onApkSuccess(ApkUtils.APK_UNINSTALL, info);
    }

    public void installError(String packageName, int returnCode) {
        // The failure message is "packageName:returnCode"; for example, package com.a.b with code
        // 5 gives "com.a.b:5" with status 1.
        mListener.onApkFailed(ApkUtils.APK_INSTALL, packageName + ":" + returnCode);
    }

    public void deleteError(String packageName, int returnCode) {
        mListener.onApkFailed(ApkUtils.APK_UNINSTALL, packageName + ":" + returnCode);
    }

    /**
     * Linear search by exact package name that returns null when the name is absent; its only
     * callers already hold the lock.
     */
    private JAppInfo find(String packageName) {
        for (JAppInfo info : mApps) {
            if (info.getPackageName().equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    private JAppInfo appInfo(String packageName) {
        try {
            PackageInfo pkg = mPackageManager.getPackageInfo(packageName, 0);
            String name = pkg.applicationInfo == null ? packageName : String.valueOf(pkg.applicationInfo.loadLabel(mPackageManager));
            return new JAppInfo(packageName, name, pkg.versionName, pkg.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "appInfo " + packageName, e);
            return null;
        }
    }
}
