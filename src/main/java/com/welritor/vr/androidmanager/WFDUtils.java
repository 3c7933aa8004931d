/*
 * Has only a constructor taking the Application, with an empty body.
 */
package com.welritor.vr.androidmanager;

import android.app.Application;

/**
 * Wi-Fi display utils.
 */
public class WFDUtils {
    public WFDUtils(Application app) {
    }
}
