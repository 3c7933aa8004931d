/*
 * Extends the Unity activity to publish static state for other Java code. It exposes the running
 * instance, a bypass-presentation status read once at creation, and whether the activity is
 * between resume and pause. A static helper hands toast requests to VRDataUtils.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.brilerel.vrlib.VRDataUtils;

/**
 * The launcher activity: the Unity engine's activity, plus the flags that the Java side reads.
 */
public class UnityPlayerNativeActivityPico extends UnityPlayerNativeActivity {
    public static boolean isActivated = false;
    public static Activity activitypico = null;
    public static int bypass_presentation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activitypico = this;
        bypass_presentation = VRDataUtils.getBypassPresentationStatus(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivated = true;
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass pause runs, so readers already see false while pausing is
        // in progress.
        isActivated = false;
        super.onPause();
    }

    public static void startToastActivity(Activity activity, String text, String textColor, String textSize, String backColorString) {
        VRDataUtils.startToastActivity(activity, text, textColor, textSize, backColorString);
    }
}
