package com.welritor.vr.androidmanager;

import android.app.Application;

/**
 * Wi-Fi display utils: nothing in the bridge calls it yet beyond its creation.
 */
public class WFDUtils {
    private Application mApp;

    public WFDUtils(Application app) {
        mApp = app;
    }
}
