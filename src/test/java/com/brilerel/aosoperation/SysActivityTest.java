/*
 * Exercises SysActivity's static volume, brightness, proximity, 6DoF and reboot calls under
 * Robolectric. Before each test, init sets the HMD type property, registers a PvrManagerService
 * binder under "pvr_manager" and calls Pvr_InitAudioDevice. The System properties "pvr.config.33"
 * and "pvr.hmd" switch SysActivity into other modes. They are cleared after every test so a mode
 * set in one test does not leak into the next.
 */
package com.brilerel.aosoperation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.prilevik.IPvrManagerService;
import com.prilevik.PvrManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SysActivityTest {
    private Activity activity;

    @Before
    public void init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front for the calls in these tests that need WRITE_SECURE_SETTINGS.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        SystemProperties.set("ro.quasavex.hmd.type", "BOE");
        // Registered before Pvr_InitAudioDevice so the service can be found by name from the first
        // SysActivity call onward.
        ShadowServiceManager.addBinderService("pvr_manager", IPvrManagerService.class, new PvrManagerService(activity));
        SysActivity.Pvr_InitAudioDevice(activity);
    }

    @After
    public void clearSettings() {
        // Only System properties are cleared here; the SystemProperties value is set again by init
        // before every test.
        System.clearProperty("pvr.config.33");
        System.clearProperty("pvr.hmd");
    }

    private int brightness() {
        // Reads the standard system brightness setting, or -1 if it has never been written.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void volumeIsSetWithinZeroToMax() {
        int max = SysActivity.Pvr_GetMaxAudionumber();
        SysActivity.Pvr_ChangeAudio(5);
        assertEquals(5, SysActivity.Pvr_GetAudionumber());
        SysActivity.Pvr_UpAudio();
        assertEquals(6, SysActivity.Pvr_GetAudionumber());
        SysActivity.Pvr_DownAudio();
        assertEquals(5, SysActivity.Pvr_GetAudionumber());
        // Out-of-range volumes are clamped: -3 becomes 0 and max + 10 becomes max.
        SysActivity.Pvr_ChangeAudio(-3);
        assertEquals(0, SysActivity.Pvr_GetAudionumber());
        SysActivity.Pvr_ChangeAudio(max + 10);
        assertEquals(max, SysActivity.Pvr_GetAudionumber());
    }

    @Test
    public void brightnessIsClampedAndFollowsTheHmd() {
        SysActivity.Pvr_SetScreen_Brightness(100, activity);
        assertEquals(100, SysActivity.Pvr_GetScreen_Brightness(activity));
        // Brightness is clamped to 0..255: -5 is stored as 0 and 300 as 255.
        SysActivity.Pvr_SetScreen_Brightness(-5, activity);
        assertEquals(0, brightness());
        SysActivity.Pvr_SetScreen_Brightness(300, activity);
        assertEquals(255, brightness());

        // Window brightness scales 0..255 onto 0..1, so 255 gives 1.0.
        SysActivity.Pvr_setAPPScreen_Brightness(activity, 255);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        assertTrue(SysActivity.Pvr_SetCommonBrightness(40, activity));
        assertEquals(40, SysActivity.Pvr_GetCommonBrightness(activity));
        // With pvr.hmd set to 1, 77 reads back through the common getter, yet the standard setting
        // keeps the earlier 40, so this mode stores the value elsewhere.
        System.setProperty("pvr.hmd", "1");
        assertTrue(SysActivity.Pvr_SetCommonBrightness(77, activity));
        assertEquals(77, SysActivity.Pvr_GetCommonBrightness(activity));
        assertEquals(40, brightness());
    }

    @Test
    public void brightnessLevelsGoThroughThePvrManagerInBothModes() {
        // Level 2 applies 55. The whole returned array is compared, and index 1 tracks the level
        // passed in: 2 here, 3 in the second case.
        SysActivity.setScreenBrightnessLevel(1, 2);
        assertEquals(55, brightness());
        assertArrayEquals(new int[] {7, 2, 1, 55, 92, 128, 164, 201, 237}, SysActivity.getScreenBrightnessLevel());

        System.setProperty("pvr.config.33", "1");
        // Pvr_InitAudioDevice is called again after the property changes so the second mode is in
        // effect for the calls below.
        SysActivity.Pvr_InitAudioDevice(activity);
        SysActivity.setScreenBrightnessLevel(1, 3);
        // Level 3 gives 92, the entry that follows 55 in the array above.
        assertEquals(92, brightness());
        assertEquals(3, SysActivity.getScreenBrightnessLevel()[1]);
        SysActivity.Pvr_SetScreen_Brightness(60, activity);
        // In this mode the brightness is checked in SCREEN_BRIGHTNESS_FOR_VR instead of the
        // standard setting.
        assertEquals(60, Settings.System.getInt(activity.getContentResolver(), SysActivity.SCREEN_BRIGHTNESS_FOR_VR, -1));
    }

    @Test
    public void proximityComesFromTheSensorOrTheVendorBroadcasts() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        SysActivity.initPsensor(activity);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {4.9f}).build());
        assertEquals(4, SysActivity.getPsensorState());
        SysActivity.unregisterListener();
        // Unregistering must detach the static mSensorListener from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(SysActivity.mSensorListener));

        System.setProperty("pvr.config.33", "1");
        SysActivity.initPsensor(activity);
        // With pvr.config.33 set, no sensor reading arrives and the state starts at -1. Broadcasts
        // then drive it: near gives 0 and far gives 1.
        assertEquals(-1, SysActivity.getPsensorState());
        activity.sendBroadcast(new Intent("com.softwinner.vr.action.psensor_near"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, SysActivity.getPsensorState());
        activity.sendBroadcast(new Intent("com.softwinner.vr.action.psensor_far"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, SysActivity.getPsensorState());
        SysActivity.unregisterListener();
        // Unregistering also resets the state to -1.
        assertEquals(-1, SysActivity.getPsensorState());
    }

    @Test
    public void sixDofStopAndLaunchAreEachReportedOnce() {
        // Each check flips between calls. The stopped flag is reported true once and false the
        // next time, while isLaunched is false on the first call and true on the second.
        SystemProperties.set("pvr.service.6dof.stopped", "true");
        assertTrue(SysActivity.isService6dofStopped(activity));
        assertFalse(SysActivity.isService6dofStopped(activity));
        assertFalse(SysActivity.isLaunched(activity));
        assertTrue(SysActivity.isLaunched(activity));
    }

    @Test
    public void rebootReachesThePowerManager() {
        SysActivity.Pvr_Reboot(activity);
        // The shadow PowerManager counts reboots, so exactly one call must reach it.
        assertEquals(1, shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }
}
