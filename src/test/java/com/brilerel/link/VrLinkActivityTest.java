/*
 * Checks how VrLinkActivity chooses between BluetoothLeService and LarkConnectService, and how its
 * BLE search behaves. The device type is read from another installed package's SharedPreferences.
 * The helper therefore installs that package with a temporary data directory and writes the
 * preference through createPackageContext. When nothing is stored the type reads 0 and
 * BluetoothLeService is started; type 2 starts LarkConnectService.
 */
package com.brilerel.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brilerel.link.ble.BluetoothLeService;
import com.brilerel.link.spp.LarkConnectService;
import com.quasavex.simulated.SimulatedController;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VrLinkActivityTest {
    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void wingDeviceType(int type) throws Exception {
        PackageInfo wing = new PackageInfo();
        wing.packageName = "com.quasavex.wing";
        wing.applicationInfo = new ApplicationInfo();
        wing.applicationInfo.packageName = wing.packageName;
        wing.applicationInfo.targetSdkVersion = 23;
        // A real data directory is needed so createPackageContext can open the package's
        // SharedPreferences file.
        wing.applicationInfo.dataDir = Files.createTempDirectory("wing").toString();
        shadowOf(activity.getPackageManager()).installPackage(wing);
        // commit writes synchronously, so the value is in place before VrLinkActivity reads it.
        activity.createPackageContext(wing.packageName, 0).getSharedPreferences("bluetooth", 0).edit()
                .putInt("last_connect_device_type", type).commit();
    }

    @Test
    public void eachDeviceTypeStartsAndStopsItsOwnService() throws Exception {
        // With the package not yet installed, the type reads 0.
        assertEquals(0, VrLinkActivity.Pvr_ReadDeviceTypeFromWing(activity));
        VrLinkActivity.Pvr_StartLarkConnectService(activity, "Obj");
        assertEquals(BluetoothLeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("Obj", VrLinkActivity.unityObjectName);
        VrLinkActivity.Pvr_StopLarkConnectService(activity);
        assertEquals(BluetoothLeService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        // Installing the package with type 2 switches the next start and stop to
        // LarkConnectService.
        wingDeviceType(2);
        assertEquals(2, VrLinkActivity.Pvr_ReadDeviceTypeFromWing(activity));
        VrLinkActivity.Pvr_StartLarkConnectService(activity, "Obj");
        assertEquals(LarkConnectService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        VrLinkActivity.Pvr_StopLarkConnectService(activity);
        assertEquals(LarkConnectService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bleSearchScansOnlyForThePico1sConfigAndConnects() throws Exception {
        // Created here so the test can write into its files directory and destroy it at the end.
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class).create();
        VrLinkActivity.Pvr_StartLarkConnectService(activity, "Obj");
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());

        SimulatedController simulated = new SimulatedController("Finch2", "00:11:22:33:44:55").advertise();
        BluetoothDevice controller = adapter.getRemoteDevice(simulated.mac);
        VrLinkActivity.Pvr_StartBleDeviceSearch(activity);
        // The controller is advertising, yet no GATT connection is opened because no config file
        // exists yet.
        assertTrue(shadowOf(controller).getBluetoothGatts().isEmpty());

        // A config file holding this line is what lets the second search connect; it goes in the
        // service's own files directory.
        Files.write(new File(service.get().getFilesDir(), "config").toPath(), "pico_1s\n".getBytes());
        VrLinkActivity.Pvr_StartBleDeviceSearch(activity);
        // After a match, scanning stops and exactly one GATT connection is opened to that
        // controller.
        assertTrue(scanner.getActiveScans().isEmpty());
        assertEquals(1, shadowOf(controller).getBluetoothGatts().size());
        // The connection is reported only after the main looper runs its callbacks.
        assertFalse(VrLinkActivity.Pvr_IsBLEConnected(activity));
        ShadowLooper.idleMainLooper();
        assertTrue(VrLinkActivity.Pvr_IsBLEConnected(activity));
        // Destroying the service clears the connected state.
        service.destroy();
        assertFalse(VrLinkActivity.Pvr_IsBLEConnected(activity));
    }
}
