/*
 * Checks PvrManager as a client of PvrManagerService, which setup registers with the shadow
 * service manager under the name pvr_manager. Setup also grants WRITE_SECURE_SETTINGS, sets the
 * hmd type property and registers a bare Binder as SurfaceFlinger before the manager is fetched.
 * The tests then read the results back from Settings, SystemProperties, the returned values and
 * the recorded callbacks. Some tests build a PvrManagerService directly to test it without the
 * binder.
 */
package com.prilevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/** PvrManager reaches the pvr_manager service that the system registers. */
@RunWith(RobolectricTestRunner.class)
public class PvrManagerTest {
    private Context context;
    private PvrManager manager;

    @Before
    public void registerService() {
        context = RuntimeEnvironment.getApplication();
        // Granted by default so that the privileged calls succeed;
        // featuresAndServicesNeedThePrivilegedPermission takes it away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // The hmd type is set before the manager is obtained; the expected brightness table in the
        // brightness test goes with this value.
        SystemProperties.set("ro.quasavex.hmd.type", "BOE");
        ShadowServiceManager.addBinderService("pvr_manager", IPvrManagerService.class, new PvrManagerService(context));
        // A bare Binder is registered so that feature calls which reach SurfaceFlinger find a
        // service to talk to.
        ShadowServiceManager.addBinderService("SurfaceFlinger", IInterface.class, Binder::new);
        // The instance is fetched only after both services are registered.
        manager = PvrManager.getInstance(context);
    }

    @Test
    public void brightnessLevelsFollowThePanelAndTheSetting() {
        // With a first argument of 1, the second is a level: level 2 writes 55. With 0, the second
        // is written as it stands, so 77 becomes 77.
        manager.setCurrentScreenBrightnessLevel(1, 2);
        assertEquals(55, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The table is compared whole; the 55 written for level 2 and the 92 written for the next
        // level up sit next to each other at indices 3 and 4.
        assertArrayEquals(new int[] {7, 2, 1, 55, 92, 128, 164, 201, 237}, manager.getScreenbBrightnessLevel());

        manager.setCurrentScreenBrightnessLevel(1, PvrManager.VR_BRIGHTNESS_LEVEL_UP);
        assertEquals(92, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        manager.setCurrentScreenBrightnessLevel(1, PvrManager.VR_BRIGHTNESS_LEVEL_SCREEN_OFF);
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        manager.setCurrentScreenBrightnessLevel(0, 77);
        assertEquals(77, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void levelDownAtScreenOffStaysOff() {
        // A fresh service instance with no binder; stepping down from screen-off is expected to
        // keep brightness at 0.
        PvrManagerService service = new PvrManagerService(context);
        service.setCurrentScreenBrightnessLevel(1, PvrManager.VR_BRIGHTNESS_LEVEL_SCREEN_OFF);
        service.setCurrentScreenBrightnessLevel(1, PvrManager.VR_BRIGHTNESS_LEVEL_DOWN);
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void systemFeaturesSetPropertiesOrReachSurfaceFlinger() {
        // Code 100 takes "key,value" and sets that system property, so persist.pvr.test reads back
        // "7".
        assertTrue(manager.setSystemFeatures(100, "persist.pvr.test,7"));
        assertEquals("7", SystemProperties.get("persist.pvr.test"));
        assertTrue(manager.setSystemFeatures(PvrManager.SURFACEVIEW_VRMODE_CHANGE, "1,abc"));
        assertTrue(manager.setSystemFeatures(PvrManager.SF_WORLD_BACKGROUND_CHANGE, "1,a,b"));
        assertTrue(manager.setSystemFeatures(PvrManager.SF_LOCKSCREEN_STATE_CHANGE, "5"));
        // The orientation change code and code 7 both return false, and feature 0 reads back as an
        // empty string.
        assertFalse(manager.setSystemFeatures(PvrManager.SURFACEVIEW_ORIENTATION_CHANGE, "1"));
        assertFalse(manager.setSystemFeatures(7, "1"));
        assertEquals("", manager.getSystemFeatures(0));
    }

    @Test
    public void featuresAndServicesNeedThePrivilegedPermission() {
        // Without the permission, the property write is refused and leaves persist.pvr.denied
        // unset, and adding a system service also fails.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        assertFalse(manager.setSystemFeatures(100, "persist.pvr.denied,1"));
        assertEquals("", SystemProperties.get("persist.pvr.denied"));
        assertFalse(manager.addSystemService("pvr_test", new Binder()));
    }

    @Test
    public void addedCallbackReceivesMessagesOfItsType() {
        List<Bundle> received = new ArrayList<>();
        // The callback is registered for BOX. The BOX message reaches it, the ALL message does
        // not, and after removal nothing does, so exactly one bundle is recorded.
        manager.addPvrCallback("test", received::add, PvrManager.PVR_CALLBACK_TYPE_BOX);
        manager.sendPvrMessage("vrmode", "on", PvrManager.PVR_CALLBACK_TYPE_BOX);
        manager.sendPvrMessage("vrmode", "other", PvrManager.PVR_CALLBACK_TYPE_ALL);
        manager.removePvrCallback("test");
        manager.sendPvrMessage("vrmode", "off", PvrManager.PVR_CALLBACK_TYPE_BOX);
        assertEquals(1, received.size());
        assertEquals("on", received.get(0).getString("vrmode"));

        // A callback whose process has died does not keep the message from the others.
        PvrManagerService service = new PvrManagerService(context);
        service.addPvrCallback("a", new IPvrCallback.Stub() {
            public void onEventChanged(Bundle msg) throws RemoteException {
                throw new DeadObjectException();
            }
        }, PvrManager.PVR_CALLBACK_TYPE_HMD);
        service.addPvrCallback("b", new IPvrCallback.Stub() {
            public void onEventChanged(Bundle msg) {
                received.add(msg);
            }
        }, PvrManager.PVR_CALLBACK_TYPE_HMD);
        service.sendPvrMessage("vrmode", "hmd", PvrManager.PVR_CALLBACK_TYPE_HMD);
        // Index 1, because received already holds the bundle from the first half of this test.
        assertEquals("hmd", received.get(1).getString("vrmode"));
    }

    @Test
    public void userSettingsApplyAKnownCountryCodeOnly() {
        // An unknown code leaves the global setting unset; JP stores JP and changes the default
        // time zone to Asia/Tokyo.
        manager.updateUserSettings("XX");
        assertNull(Settings.Global.getString(context.getContentResolver(), "user_settings_initialized"));
        manager.updateUserSettings("JP");
        assertEquals("JP", Settings.Global.getString(context.getContentResolver(), "user_settings_initialized"));
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
    }
}
