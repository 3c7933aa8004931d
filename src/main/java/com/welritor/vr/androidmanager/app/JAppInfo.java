/*
 * Holds one installed app's package name, display name, version name and version code, all set
 * once in the constructor; only the package name has a getter.
 */
package com.welritor.vr.androidmanager.app;

/**
 * An installed app as Unity sees it (sent as JSON).
 */
public class JAppInfo {
    private String packageName;
    private String appName;
    private String versionName;
    private long versionCode;

    public JAppInfo(String packageName, String appName, String versionName, long versionCode) {
        this.packageName = packageName;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }
}
