package com.brilerel.aosoperation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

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
        System.setOut(new PrintStream(sent, true));
        try {
            BatteryReceiver.Pvr_StartReceiver(activity, "Battery");
            activity.sendBroadcast(battery(45, 50));
            ShadowLooper.idleMainLooper();
            BatteryReceiver.Pvr_StopReceiver(activity);
            activity.sendBroadcast(battery(10, 50));
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(out);
        }
        assertEquals("UnitySendMessage Battery.setBattery(90)\n", sent.toString());
    }

    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }
}
