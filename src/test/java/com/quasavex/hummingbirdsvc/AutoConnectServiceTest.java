/*
 * Runs the controller auto-connect flow between the client, HummingBirdControllerService and
 * AutoConnectService against simulated controllers. Setup routes both bind intents to one
 * in-process controller binder. The first existence check finds nothing running and launches
 * TranslucentActivity; setup builds that activity, and the services it starts are reported as
 * running. The check then passes and the client binds. autoConnect() scans, asks for auto-connect,
 * hands the started Intent to AutoConnectService by hand and returns the last state sent to Unity.
 */
package com.quasavex.hummingbirdsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.quasavex.picovrlib.hummingbird.HummingBirdControllerService;
import com.quasavex.picovrlib.hummingbirdclient.HbClientActivity;
import com.quasavex.picovrlib.hummingbirdclient.HbClientReceiver;
import com.quasavex.simulated.SimulatedController;
import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectServiceTest {
    private UnityPlayerNativeActivityPico activity;
    private Application app;
    private ServiceController<AutoConnectService> autoConnect;

    @Before
    public void startServices() throws Exception {
        activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        app = activity.getApplication();
        // The factory test property is set before any service is built.
        SystemProperties.set("persist.sys.factory.test", "1");
        HummingBirdControllerService hbService = Robolectric.buildService(HummingBirdControllerService.class).create().get();
        // The explicit class Intent and the action-plus-package Intent both resolve to the same
        // binder, so every bind the client makes reaches hbService.
        for (Intent intent : new Intent[] {new Intent(app, HummingBirdControllerService.class),
                new Intent(HbClientActivity.ACTION_HB_SERVICE).setPackage(HbClientActivity.HB_SERVICE_PACKAGE_NAME)}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, HummingBirdControllerService.class), hbService.onBind(intent));
        }
        // The controller service app is installed; the client's check launches its activity, which
        // starts its services, and the system runs them under that app's package.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(HbClientActivity.HB_SERVICE_PACKAGE_NAME, HbClientActivity.HB_SERVICE_CLASS_NAME));
        HbClientReceiver.startReceiver(activity, "Obj");
        HbClientActivity.setPlatformType(0);
        // Nothing is running yet, so the check fails and launches an activity as a side effect.
        assertFalse(HbClientActivity.isHbServiceExisted(activity));
        // Builds the activity that the check started; its setup is what starts the controller
        // services.
        Robolectric.buildActivity(TranslucentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // Drains every service start recorded so far, stopping at the first null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(HbClientActivity.HB_SERVICE_PACKAGE_NAME, started.getComponent().getClassName());
            running.add(service);
        }
        // Once ActivityManager lists these services, the second check passes without launching
        // another activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        autoConnect = Robolectric.buildService(AutoConnectService.class).create();
        assertTrue(HbClientActivity.isHbServiceExisted(activity));
        assertNull(shadowOf(app).getNextStartedActivity());
        HbClientActivity.bindHbService(activity);
        settle(500);
    }

    @After
    public void stop() {
        HbClientReceiver.stopReceiver(activity);
        HbClientActivity.unbindHbService(activity);
    }

    /**
     * Each pass moves the main looper clock forward 200 ms and sleeps 100 ms of real time so work
     * on other threads can progress. settle(500) makes 5 passes: 1000 ms of looper time and about
     * 500 ms of wall time. Integer division means a value under 100 makes no pass.
     */
    private static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /**
     * Matching ".method(" keeps a method whose name merely contains another from being counted.
     */
    private static List<String> unityMessages(String method) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("." + method + "(")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /**
     * Unity's scan, then its auto-connect call, with the system starting the service it asks for.
     * Robolectric's clock lets the auto-connect scan end at once, so the devices in range are
     * those of the scan before it.
     */
    private String autoConnect() throws Exception {
        HbClientActivity.scanHbDevice(true);
        settle(300);
        HbClientActivity.scanHbDevice(false);
        HbClientActivity.autoConnectHbController(1000, "Obj");
        Intent started;
        // Skips unrelated service starts until the one carrying the AutoConnect extra, then
        // delivers it to AutoConnectService with startCommand, since Robolectric only records
        // started services.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.hasExtra("AutoConnect"));
        autoConnect.withIntent(started).startCommand(0, 1);
        settle(2500);
        List<String> states = unityMessages("setHbAutoConnectState");
        // Earlier autoConnect() calls in the same test also log states, so only the last one is
        // returned.
        return states.get(states.size() - 1);
    }

    @Test
    public void oneDeviceInRangeIsConnected() throws Exception {
        // A single advertised device gives state 1 and a live connection.
        new SimulatedController("Finch2", "00:11:22:33:44:01").advertise();
        assertEquals("UnitySendMessage Obj.setHbAutoConnectState(1)", autoConnect());
        assertEquals(1, HbClientActivity.getHbConnectionState());
    }

    @Test
    public void manyOrNoDevicesAreNotConnected() throws Exception {
        // With nothing in range the state is 0; with two devices and no remembered address it is
        // 2, and neither is connected.
        assertEquals("UnitySendMessage Obj.setHbAutoConnectState(0)", autoConnect());
        new SimulatedController("Finch2", "00:11:22:33:44:01").advertise();
        new SimulatedController("Finch2", "00:11:22:33:44:02").advertise();
        assertEquals("UnitySendMessage Obj.setHbAutoConnectState(2)", autoConnect());
        assertEquals(0, HbClientActivity.getHbConnectionState());
    }

    @Test
    public void theLastConnectedDeviceIsPreferred() throws Exception {
        // A remembered address in the HbServiceData preferences makes auto-connect pick that
        // device out of the two in range, giving state 3.
        app.getSharedPreferences("HbServiceData", 0).edit().putString("ConnectedMacAddress", "00:11:22:33:44:02").commit();
        new SimulatedController("Finch2", "00:11:22:33:44:01").advertise();
        new SimulatedController("Finch2", "00:11:22:33:44:02").advertise();
        assertEquals("UnitySendMessage Obj.setHbAutoConnectState(3)", autoConnect());
        assertEquals("00:11:22:33:44:02", HbClientActivity.getConnectedDeviceMac());
    }

    @Test
    public void bluetoothIsTurnedOnUnlessTheFactoryTestOrTheSwitchSaysNot() throws Exception {
        // run() is called directly, so each check finishes before the assertion. With "1" the
        // adapter stays off whatever the switch says; with "0" it follows
        // persist.pvrcon.hb.switch, staying off at 0 and turning on at 1.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        AutoConnectServiceHolder holder = new AutoConnectServiceHolder(autoConnect.get());
        new BluetoothEnableThread(holder, "1").run();
        assertFalse(adapter.isEnabled());
        SystemProperties.set("persist.pvrcon.hb.switch", "0");
        new BluetoothEnableThread(holder, "0").run();
        assertFalse(adapter.isEnabled());
        SystemProperties.set("persist.pvrcon.hb.switch", "1");
        new BluetoothEnableThread(holder, "0").run();
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void bootReceiverReconnectsWhenBluetoothTurnsOn() throws Exception {
        // This controller is created without advertise(); the test expects the connection after
        // the STATE_ON broadcast to come from the stored address.
        new SimulatedController("Finch2", "00:11:22:33:44:03");
        app.getSharedPreferences("HbServiceData", 0).edit().putString("ConnectedMacAddress", "00:11:22:33:44:03").commit();
        HbClientReceiver.startOnBootReceiver(activity);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        settle(1000);
        assertEquals(1, HbClientActivity.getHbConnectionState());
        HbClientReceiver.stopOnBootReceiver(activity);
    }

    @Test
    public void touchSwipesGiveTheirDirection() throws Exception {
        SimulatedController controller = new SimulatedController("Finch2", "00:11:22:33:44:04");
        HbClientActivity.connectHbController(controller.mac);
        settle(1000);
        // The key state is polled after every sample so that the client sees each one in turn.
        controller.sendKeys(0, 0, 0, 80);
        HbClientActivity.getHBKeyEventUnityExt();
        controller.sendKeys(50, 50, 0, 80);
        HbClientActivity.getHBKeyEventUnityExt();
        controller.sendKeys(200, 200, 0, 80);
        HbClientActivity.getHBKeyEventUnityExt();
        controller.sendKeys(0, 0, 0, 80);
        // A run moving from (50,50) to (200,200), framed by samples with zeros there, leaves 1 in
        // the second-to-last slot.
        int[] keys = HbClientActivity.getHBKeyEventUnityExt();
        assertEquals(1, keys[keys.length - 2]);
        controller.sendKeys(100, 50, 0, 80);
        HbClientActivity.getHBKeyEventUnityExt();
        controller.sendKeys(115, 200, 0, 80);
        HbClientActivity.getHBKeyEventUnityExt();
        controller.sendKeys(0, 0, 0, 80);
        keys = HbClientActivity.getHBKeyEventUnityExt();
        // The run from (100,50) to (115,200) leaves 4 in that slot instead.
        assertEquals(4, keys[keys.length - 2]);
    }
}
