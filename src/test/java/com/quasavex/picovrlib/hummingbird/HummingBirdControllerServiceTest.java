/*
 * Checks the controller service against a simulated controller: scanning, connecting, reading
 * device information, key frames and disconnection. Each test binds a new service instance through
 * its AIDL stub. connect() makes the controller advertise, scans, connects by MAC, then settles.
 * settle() lets the link's timed work finish before the assertions run. broadcasts() flattens the
 * intents the application has sent into strings, so the tests can look for them by action, MAC and
 * signal strength.
 */
package com.quasavex.picovrlib.hummingbird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quasavex.simulated.SimulatedController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HummingBirdControllerServiceTest {
    private Application app;
    private HummingBirdAIDLService hb;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        hb = HummingBirdAIDLService.Stub.asInterface(
                Robolectric.buildService(HummingBirdControllerService.class).create().get().onBind(new Intent()));
    }

    /** Lets the link's timed work run: main-looper posts and the service's timers. */
    private static void settle() throws InterruptedException {
        // Eight rounds, each advancing 200 ms of fake time and sleeping 100 ms of real time: 1.6 s
        // of main-looper time and 0.8 s for the service's threads.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Intents that carry a MAC get " mac:rssi" appended, with rssi 0 if absent; the
            // device-info broadcast, for example, becomes "...device.info 00:11:22:33:44:55:-50".
            actions.add(intent.getAction() + (intent.hasExtra("DeviceMac") ? " " + intent.getStringExtra("DeviceMac") + ":" + intent.getIntExtra("DeviceRssi", 0) : ""));
        }
        return actions;
    }

    private SimulatedController connect(String name) throws Exception {
        // advertise() comes before the scan so the scan has a controller to report.
        SimulatedController controller = new SimulatedController(name, "00:11:22:33:44:55").advertise();
        hb.scanBleDevice(true);
        hb.connectHummingBird(controller.mac);
        settle();
        return controller;
    }

    @Test
    public void scanFindsTheControllerAndConnectsIt() throws Exception {
        connect("Finch2");
        assertEquals(2, hb.getConnectionState());
        List<String> actions = broadcasts();
        assertTrue(actions.contains("com.quasavex.wing.ble.lark2.broadcast.device.info 00:11:22:33:44:55:-50"));
        assertTrue(actions.contains("com.quasavex.wing.ble.picobroadcast.connected"));
        assertEquals("00:11:22:33:44:55", hb.getConnectDeviceMac());
        // The connected MAC is also kept in the HbServiceData preferences; "NA" would mean nothing
        // was stored.
        assertEquals("00:11:22:33:44:55", app.getSharedPreferences("HbServiceData", 0).getString("ConnectedMacAddress", "NA"));
    }

    @Test
    public void deviceInfoComesFromTheController() throws Exception {
        SimulatedController controller = connect("Finch2");
        assertEquals(2, hb.getDeviceType());
        assertEquals(controller.sn, hb.getHummingBird2SN());
        assertEquals("1.05,2.03", hb.getControllerVersion());
        assertEquals(35, hb.getTemperature());
        assertTrue(hb.isEnbleTrigger());
    }

    @Test
    public void smallMtuGetsTheDeviceInfoInChunks() throws Exception {
        // There is no scan here; the connection is made by MAC alone.
        SimulatedController controller = new SimulatedController("Finch2C", "00:11:22:33:44:66").advertise();
        // An MTU of 23 with a 17-character serial means the device information does not fit in one
        // packet, yet the serial and version must still come back whole.
        controller.mtu = 23;
        controller.sn = "SN0000000000000XY";
        hb.connectHummingBird(controller.mac);
        settle();
        assertEquals("SN0000000000000XY", hb.getHummingBird2SN());
        assertEquals("1.05,2.03", hb.getControllerVersion());
    }

    @Test
    public void hummingbirdGivesItsImageVersionAndKeys() throws Exception {
        SimulatedController controller = connect("Hummingbird");
        assertEquals(3, hb.getBLEVersion());
        assertEquals("b", hb.getBLEImageType());
        // The expected key event keeps the 1, 2 and 70 passed here at its first, second and last
        // positions.
        controller.sendFrame(new int[3], new int[3], 1, 2, 8, 70);
        assertArrayEquals(new int[] {1, 2, 0, 0, 0, 1, 0, 70}, hb.getHBKeyEvent());
    }

    @Test
    public void disconnectOrADroppedLinkIsBroadcast() throws Exception {
        SimulatedController controller = connect("Finch2");
        hb.disconnectHummingBird();
        settle();
        assertEquals(0, hb.getConnectionState());
        assertTrue(broadcasts().contains("com.quasavex.wing.ble.picobroadcast.disconnected"));

        hb.connectHummingBird(controller.mac);
        settle();
        assertEquals(2, hb.getConnectionState());
        // drop() ends the link from the controller side, unlike disconnectHummingBird().
        // Afterwards, device type and version must also fall back to 0 and "0.0,0.0".
        controller.drop();
        settle();
        assertEquals(0, hb.getConnectionState());
        assertEquals(0, hb.getDeviceType());
        assertEquals("0.0,0.0", hb.getControllerVersion());
    }
}
