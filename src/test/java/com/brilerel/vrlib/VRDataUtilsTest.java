/*
 * Checks the VRDataUtils and VRConfigUtils helpers under Robolectric against a real Activity. The
 * tests edit that Activity's application meta-data bundle in place, set a system property or read
 * the window, then check either the returned value or the Intent the helper handed to the
 * Activity's shadow. launch() builds a fresh Activity before each test, so every test starts from
 * the default package info.
 */
package com.brilerel.vrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VRDataUtilsTest {
    private Activity activity;

    @Before
    public void launch() {
        // setup() takes the Activity through create, start and resume, so its window and package
        // manager are ready before any helper call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the live meta-data Bundle inside the shadow package info, so a put on it is seen by
     * the next helper read with no reinstall step.
     */
    private Bundle metaData() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void metaDataFlagsWithAndWithoutTheirEntry() {
        // With none of the keys present, the defaults differ per getter: bypass status 0, shell
        // mode -1, high status 0, and a null string.
        assertEquals(0, VRDataUtils.getBypassPresentationStatus(activity));
        assertFalse(VRDataUtils.isMirroringMode(activity));
        assertEquals(-1, VRDataUtils.getShellMode(activity));
        assertEquals(0, VRDataUtils.getHighStatus(activity));
        assertNull(VRDataUtils.getStringManifestData(activity, "platform_name"));

        metaData().putInt("bypass_presentation", 1);
        metaData().putInt("shell_mode", 2);
        metaData().putString("platform_name", "vr");
        // bypass_presentation set to 1 is what turns mirroring mode on here.
        assertTrue(VRDataUtils.isMirroringMode(activity));
        assertEquals(2, VRDataUtils.getShellMode(activity));
        assertEquals("vr", VRDataUtils.getStringManifestData(activity, "platform_name"));

        // Removing the whole bundle is a different case from a missing key: bypass status now
        // comes back -1 instead of 0, while high status stays 0.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertEquals(-1, VRDataUtils.getBypassPresentationStatus(activity));
        assertEquals(0, VRDataUtils.getHighStatus(activity));
    }

    @Test
    public void brightnessIsAdjustableUnlessTheConfigDisablesIt() {
        try {
            // The result is expected to follow each change of the property between calls; the
            // finally block clears the property so later tests see it unset.
            System.setProperty("pvr.config.46", "1");
            assertFalse(VRConfigUtils.isBrightnessAdjustable());
            System.setProperty("pvr.config.46", "0");
            assertTrue(VRConfigUtils.isBrightnessAdjustable());
        } finally {
            System.clearProperty("pvr.config.46");
        }
    }

    @Test
    public void noHdmiScreenOnTheBuiltInDisplay() {
        assertFalse(VRDataUtils.isHDMISecondScreenExist(activity));
    }

    @Test
    public void toastIsStartedAndFinishedThroughTheAgent() throws Exception {
        // The toast is expected to go out as a service Intent to a fixed action and package, with
        // a JSON spec in the toast_flag extra holding the text, a textColor of ffffff and the
        // given size.
        VRDataUtils.startToastActivity(activity, "hello", null, "20", "000000");
        Intent toast = shadowOf(activity).getNextStartedService();
        assertEquals("com.lg.uplus.agent.service_action", toast.getAction());
        assertEquals("com.prilevik.agent", toast.getPackage());
        JSONObject spec = new JSONObject(toast.getStringExtra("toast_flag"));
        assertEquals("hello", spec.getString("text"));
        assertEquals("ffffff", spec.getString("textColor"));
        assertEquals("20", spec.getString("textSize"));

        VRDataUtils.finishToastActivity(activity);
        // Finishing reuses the same service channel and extra, with a fixed JSON object as the
        // spec.
        assertEquals("{\"finish\":\"finish\"}", shadowOf(activity).getNextStartedService().getStringExtra("toast_flag"));

        // Once bypass_presentation is 1, starting a toast is expected to start no service at all.
        metaData().putInt("bypass_presentation", 1);
        VRDataUtils.startToastActivity(activity, "hello", null, null, null);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void seeThroughSettingIsOpenedWithItsKey() {
        // The key travels in intent_extra_type; a key of -2 starts no activity, and the overload
        // without a key sends -1.
        VRDataUtils.Pvr_callSeeThroughSetting(activity, 3);
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(VRDataUtils.SEETHROUGH_SETTING_CLASS_NAME, setting.getComponent().getClassName());
        assertEquals(3, setting.getIntExtra("intent_extra_type", 0));
        VRDataUtils.Pvr_callSeeThroughSetting(activity, -2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        VRDataUtils.Pvr_callSeeThroughSetting(activity);
        assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("intent_extra_type", 0));
    }

    @Test
    public void windowBrightnessIsScaledToOne() {
        // 255 is expected to give full window brightness 1.0f; the 0.001 tolerance absorbs float
        // rounding.
        VRDataUtils.setBrightness(activity, 255);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
