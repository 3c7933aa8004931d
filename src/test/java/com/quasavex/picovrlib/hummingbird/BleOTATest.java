/*
 * Drives firmware upgrades of a simulated controller through the bound controller service and
 * checks what the service broadcasts about them. Before each test, the service is created in
 * Robolectric, bound through its AIDL stub and connected to a fresh simulated controller. image()
 * writes a temporary firmware file with a header and a version string. upgrade() points the
 * service at a path, starts the upgrade and collects the broadcasts until a success or an error
 * arrives. The tests then compare that list of broadcasts and the controller's block count with
 * what each image should produce.
 */
package com.quasavex.picovrlib.hummingbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quasavex.simulated.SimulatedController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firmware upgrades of a type-2 controller, through the controller service. */
@RunWith(RobolectricTestRunner.class)
public class BleOTATest {
    private Application app;
    private HummingBirdAIDLService hb;
    private SimulatedController controller;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        hb = HummingBirdAIDLService.Stub.asInterface(
                Robolectric.buildService(HummingBirdControllerService.class).create().get().onBind(new Intent()));
        controller = new SimulatedController("Finch2", "00:11:22:33:44:77");
        hb.connectHummingBird(controller.mac);
        settle(1000);
        // An upgrade needs a finished connection first, and 2 is the state the connect tests
        // expect once connected.
        assertEquals(2, hb.getConnectionState());
    }

    private static void settle(int millis) throws InterruptedException {
        // millis / 100 rounds, so 1000 gives ten rounds and anything under 100 gives none. Each
        // round advances the main looper by 100 ms of fake time and sleeps 100 ms of real time so
        // the service's own threads can run. The closing idle then runs whatever those threads
        // posted.
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An image of 200 blocks with the magic and the rom and app versions given. */
    private static String image(String magic, String rom, String app) throws Exception {
        byte[] image = new byte[9600];
        // Bytes 6 and 7 hold 800 little-endian: 800 is 0x320, so byte 6 is 0x20 and byte 7 is
        // 0x03.
        image[6] = (byte) (800 & 0xFF);
        image[7] = (byte) (800 >> 8);
        // Exactly four bytes are copied, so magic must have at least four ASCII characters or
        // arraycopy throws.
        System.arraycopy(magic.getBytes(StandardCharsets.US_ASCII), 0, image, 8, 4);
        // With rom 1.05 and app 2.04 this gives Finch2C_BK3431Q_st1.05_ap2.04, which is written at
        // offset 8448 inside the 9600-byte image.
        byte[] version = ("Finch2C_BK3431Q_st" + rom + "_ap" + app).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(version, 0, image, 8448, version.length);
        File file = File.createTempFile("controller", ".bin");
        Files.write(file.toPath(), image);
        return file.getPath();
    }

    /** Starts the upgrade and gives what was broadcast about it: progress, success or error code. */
    private List<String> upgrade(String path) throws Exception {
        List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other action can only be the failure action in the filter below, so it is
                // recorded with its error code, or 0 when the extra is absent.
                if (intent.getAction().endsWith("otaupgrade.progress")) {
                    heard.add("progress " + intent.getIntExtra("progress", -1));
                } else if (intent.getAction().endsWith("ota.success")) {
                    heard.add("success");
                } else {
                    heard.add("error " + intent.getIntExtra("erroCode", 0));
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.quasavex.wing.ble.broadcast.otaupgrade.progress");
        filter.addAction("com.quasavex.wing.ble.broadcast.ota.success");
        filter.addAction("com.quasavex.wing.ble.updatefailed");
        app.registerReceiver(receiver, filter);
        hb.setBinPath(path, false);
        assertTrue(hb.startUpgrade());
        // Polls at most 100 rounds of settle(100), about ten seconds of real sleep. It stops as
        // soon as the last entry is success or starts with error.
        for (int i = 0; i < 100 && (heard.isEmpty() || !heard.get(heard.size() - 1).matches("success|error.*")); i++) {
            settle(100);
        }
        // Unregistering keeps one call's receiver from adding to a later call's list in the same
        // test, which the single-entry asserts below rely on.
        app.unregisterReceiver(receiver);
        return heard;
    }

    @Test
    public void validImageIsSentBlockByBlockToSuccess() throws Exception {
        List<String> heard = upgrade(image("BBBB", "1.05", "2.04"));
        assertEquals("progress 0", heard.get(0));
        assertEquals("progress 100", heard.get(heard.size() - 2));
        assertEquals("success", heard.get(heard.size() - 1));
        // 200 is the block count that image() states for its 9600 bytes.
        assertEquals(200, controller.blocksReceived);
        // The static programming flag is expected back at false once the upgrade has succeeded.
        assertFalse(BleOTA.mProgramming);
    }

    @Test
    public void wrongMagicSameVersionOrMissingFileGiveTheirCodes() throws Exception {
        assertEquals(List.of("error 8"), upgrade(image("XXXX", "1.05", "2.04")));
        // 2.03 is the app version the simulated controller reports in the service test, so only
        // the same-version case changes here.
        assertEquals(List.of("error 10"), upgrade(image("BBBB", "1.05", "2.03")));
        // A rom version other than the controller's 1.05 gives its own code.
        assertEquals(List.of("error 11"), upgrade(image("BBBB", "1.06", "2.04")));
        assertEquals(List.of("error 12"), upgrade("/nonexistent/controller.bin"));
        // A directory path fails the same way as a missing file.
        assertEquals(List.of("error 12"), upgrade(System.getProperty("java.io.tmpdir")));
    }
}
