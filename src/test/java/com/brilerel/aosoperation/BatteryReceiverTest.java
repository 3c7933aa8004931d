/*
 * Checks that BatteryReceiver forwards battery readings to a named Unity object and goes quiet
 * after Pvr_StopReceiver. Messages are captured by redirecting System.out, where each
 * UnitySendMessage call is expected to print one line.
 */
package com.brilerel.aosoperation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    @Test
    public void relaysBatteryPercentUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing step cannot
        // leave later tests printing into it.
        System.setOut(new PrintStream(sent, true));
        try {
            BatteryReceiver.Pvr_StartReceiver(activity, "Battery");
            // Level 45 of scale 50 is expected to arrive as 90, that is 45 * 100 / 50.
            activity.sendBroadcast(battery(45, 50));
            // The low-battery intent carries no extras, so the 12 in the expected message must
            // come from the BatteryManager capacity property set here.
            shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 12);
            activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
            ShadowLooper.idleMainLooper();
            BatteryReceiver.Pvr_StopReceiver(activity);
            // Sent after stopping; the expected output has no third line, so this broadcast must
            // not reach Unity.
            activity.sendBroadcast(battery(10, 50));
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(out);
        }
        assertEquals("UnitySendMessage Battery.setBattery(90)\nUnitySendMessage Battery.setBatteryLow(12)\n", sent.toString());
    }

    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }
}
