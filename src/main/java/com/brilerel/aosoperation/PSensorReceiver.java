package com.brilerel.aosoperation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps SysActivity.pSensorstate from the vendor's proximity broadcasts: 0 near, 1 far, as the
 * proximity sensor's distance reads.
 */
public class PSensorReceiver extends BroadcastReceiver {
    private static final String TAG = "PSensorReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive " + intent.getAction());
        // Any other action leaves pSensorstate unchanged.
        if ("com.softwinner.vr.action.psensor_near".equals(intent.getAction())) {
            SysActivity.pSensorstate = 0;
        } else if ("com.softwinner.vr.action.psensor_far".equals(intent.getAction())) {
            SysActivity.pSensorstate = 1;
        }
    }
}
