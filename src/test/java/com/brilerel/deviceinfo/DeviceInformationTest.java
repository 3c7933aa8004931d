/*
 * Checks DeviceInformation's head and controller queries, including the two controller paths. The
 * Bluetooth path runs through HbClientActivity bound to HummingBirdControllerService. The CV path
 * runs through ControllerClient bound to CVControllerService and is used when
 * UnityClient.myconfigfile is 2. Robolectric is told which binder to return for each bind intent.
 * The After method unbinds both clients and resets myconfigfile to 0, so one test's binding and
 * config do not carry into the next.
 */
package com.brilerel.deviceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.quasavex.picovrlib.cvcontrollerlib.CVControllerService;
import com.quasavex.picovrlib.hummingbird.HummingBirdControllerService;
import com.quasavex.picovrlib.hummingbirdclient.HbClientActivity;
import com.quasavex.picovrlib.hummingbirdclient.UnityClient;
import com.quasavex.simulated.SimulatedController;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {

    @After
    public void unbind() {
        Application app = RuntimeEnvironment.getApplication();
        HbClientActivity.unbindHbService(app);
        ControllerClient.unbindControllerService(app);
        UnityClient.myconfigfile = 0;
    }

    @Test
    public void fieldOfViewAndHeadPose() {
        // The expected field of view is tan(50.5°), about 1.2131, on all four sides for HMD 0.
        float tan = (float) Math.tan(Math.toRadians(50.5));
        assertArrayEquals(new float[] {tan, tan, tan, tan}, DeviceInformation.getHMDFov(0), 1e-6f);
        // The property holds seven comma-separated floats. The expected 13-entry array is those
        // seven values followed by six zeros; the delta of 0 demands an exact match.
        System.setProperty("pvr.hmd.pose", "0,0.5,0,0.866,0,1.6,0");
        try {
            assertArrayEquals(new float[] {0, 0.5f, 0, 0.866f, 0, 1.6f, 0, 0, 0, 0, 0, 0, 0}, DeviceInformation.getDevicePose(0, null, 0f), 0f);
        } finally {
            // Cleared in finally so a failed assertion cannot leave the pose set for other tests.
            System.clearProperty("pvr.hmd.pose");
        }
    }

    @Test
    public void bluetoothControllerPathGivesItsKeysAndConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(HbClientActivity.ACTION_HB_SERVICE).setPackage(HbClientActivity.HB_SERVICE_PACKAGE_NAME);
        // Robolectric only resolves bindService for registered intents, so this mapping is what
        // connects the client to the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, HummingBirdControllerService.class),
                Robolectric.buildService(HummingBirdControllerService.class).create().get().onBind(intent));
        SimulatedController controller = new SimulatedController("Finch2", "00:11:22:33:44:99");
        HbClientActivity.bindHbService(app);
        // Idling the main looper delivers the service connection to the client.
        shadowOf(Looper.getMainLooper()).idle();
        // Before connecting, controller 1 is expected to report disconnected.
        assertFalse(DeviceInformation.getControllerConnectionState(1));
        HbClientActivity.connectHbController(controller.mac);
        // Eight rounds each advance the main looper by 200 ms and also sleep 100 ms of wall-clock
        // time, so work on the looper and on other threads both get time to finish connecting.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // The flags 1 | 4 = 5 show up as 1 at index 2 and 1 at index 4. The 30 and 40 come back
        // first, and the last entry is expected to be 255, not the 60 passed in.
        controller.sendKeys(30, 40, 1 | 4, 60);
        assertTrue(DeviceInformation.getControllerConnectionState(1));
        assertArrayEquals(new int[] {30, 40, 1, 0, 1, 0, 0, 255}, DeviceInformation.getControllerKeyEvent(1));
    }

    @Test
    public void cvControllerPathGivesItsKeysAndConnection() {
        // Set before binding so DeviceInformation takes the CV controller path.
        UnityClient.myconfigfile = 2;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ControllerClient.ACTION_CONTROLLER_SERVICE).setPackage(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME, ControllerClient.CONTROLLER_SERVICE_CLASS_NAME),
                Robolectric.buildService(CVControllerService.class).create().get().onBind(intent));
        ControllerClient.bindControllerService(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Keys land by index: setKey(1, 2, 1) fills index 2 and setKey(1, 7, 200) fills index 7,
        // while the first two entries are expected at 128.
        CVControllerService.setConnection(1, 1);
        CVControllerService.setKey(1, 2, 1);
        CVControllerService.setKey(1, 7, 200);
        assertTrue(DeviceInformation.getControllerConnectionState(2));
        // Device 2 reads connected on this path while device 0 stays false.
        assertFalse(DeviceInformation.getControllerConnectionState(0));
        assertArrayEquals(new int[] {128, 128, 1, 0, 0, 0, 0, 200}, DeviceInformation.getControllerKeyEvent(2));
        // The pose returned for a seven-float input is expected to keep seven entries.
        assertEquals(7, DeviceInformation.getDevicePose(2, new float[] {0, 0, 0, 1, 0, 0, 0}, 0f).length);
    }
}
