/*
 * Exercises the static client API that Unity code uses to reach the controller service: binding,
 * broadcast receivers, controller calls and local device calls. Setup launches the Unity activity,
 * makes both ways of binding the service resolve to one real service instance, and records the
 * bind callbacks. Teardown stops both receivers and unbinds. Messages to Unity are read back from
 * the log under the Unity tag. Java-side callbacks go into the heard list, so each test checks
 * order as well as content.
 */
package com.quasavex.picovrlib.hummingbirdclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.quasavex.picovrlib.hummingbird.HummingBirdControllerService;
import com.quasavex.simulated.SimulatedController;
import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HbClientActivityTest {
    private UnityPlayerNativeActivityPico activity;
    private Application app;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void offerTheService() {
        activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        app = activity.getApplication();
        HummingBirdControllerService service = Robolectric.buildService(HummingBirdControllerService.class).create().get();
        // The client may bind by explicit class or by action plus service package, so both intents
        // are mapped to the same binder and either one reaches it.
        for (Intent intent : new Intent[] {new Intent(activity, HummingBirdControllerService.class),
                new Intent(HbClientActivity.ACTION_HB_SERVICE).setPackage(HbClientActivity.HB_SERVICE_PACKAGE_NAME)}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, HummingBirdControllerService.class), service.onBind(intent));
        }
        HbClientActivity.registerBindCallback(new BindCallback() {
            public void bindSuccess() { heard.add("bound"); }
            public void unbindSuccess() { heard.add("unbound"); }
        });
    }

    @After
    public void unbind() {
        // The receivers and the bind are made through static calls, so they are undone here to
        // keep one test's registrations out of the next.
        HbClientReceiver.stopReceiver(activity);
        HbClientReceiver.stopReceiverForJava(app);
        HbClientActivity.unbindHbService(activity);
    }

    private static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            // Each round advances 200 ms of fake time but sleeps only 100 ms; settle(100) is one
            // round and settle(1000) is ten.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each entry reads like "UnitySendMessage Obj.method(arg)".
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bindingReachesTheCallbackAndUnity() throws Exception {
        // Messages from this receiver go to the Unity object named here, Obj.
        HbClientReceiver.startReceiver(activity, "Obj");
        HbClientActivity.bindHbService(activity);
        settle(100);
        HbClientActivity.unbindHbService(activity);
        settle(100);
        assertEquals(List.of("bound", "unbound"), heard);
        assertEquals(List.of("UnitySendMessage Obj.setHbServiceBindState(1)", "UnitySendMessage Obj.setHbServiceBindState(0)"), unityMessages());
        // startPico2Service binds again after the unbind, so a third callback entry, bound,
        // follows.
        HbClientActivity.startPico2Service(activity);
        settle(100);
        assertEquals("bound", heard.get(2));
    }

    @Test
    public void receiversPassControllerEventsToUnityAndJava() throws Exception {
        HbClientReceiver.startReceiver(activity, "Obj");
        // A connected broadcast becomes setHbControllerConnectState(1), and the device-info extras
        // are joined as mac:rssi.
        app.sendBroadcast(new Intent(HbClientReceiver.ACTION_BLEPICO_CONNECTED));
        app.sendBroadcast(new Intent(HbClientReceiver.ACION_BLE_DEVICE_INFO).putExtra("DeviceMac", "00:11:22:33:44:55").putExtra("DeviceRssi", -40));
        app.sendBroadcast(new Intent(HbClientReceiver.ACTION_HB_NOTIFY_AUTO_CONNECT_STATE).putExtra("UnityObjName", "Obj").putExtra("AutoConnectState", 3));
        settle(100);
        assertEquals(List.of("UnitySendMessage Obj.setHbControllerConnectState(1)", "UnitySendMessage Obj.setHbControllerMac(00:11:22:33:44:55:-40)",
                "UnitySendMessage Obj.setHbAutoConnectState(3)"), unityMessages());
        // Stopping the Unity receiver here keeps the broadcasts below from adding Unity messages,
        // which the final count of 3 checks.
        HbClientReceiver.stopReceiver(activity);

        HbStatusCb.registerHbStateCallback(new HbStateCallback() {
            public void ConnectState(int state) { heard.add("connect " + state); }
            public void AutoConnectState(int state) { heard.add("auto " + state); }
            public void ServiceState(int stateCode) { heard.add("service " + stateCode); }
            public void DeviceInfo(String mac, int rssi) { heard.add("device " + mac + " " + rssi); }
        });
        // Once started, the Java receiver reports through the registered HbStateCallback; a
        // disconnect arrives as connect 0.
        HbClientReceiver.startReceiverForJava(app);
        app.sendBroadcast(new Intent(HbClientReceiver.ACTION_BLEPICO_DISCONNECTED));
        app.sendBroadcast(new Intent(HbClientReceiver.ACION_BLE_DEVICE_INFO).putExtra("DeviceMac", "00:11:22:33:44:55").putExtra("DeviceRssi", -40));
        app.sendBroadcast(new Intent(HbClientReceiver.ACTION_HB_NOTIFY_AUTO_CONNECT_STATE).putExtra("UnityObjName", "mPrivateUnityObjectName").putExtra("AutoConnectState", 1));
        settle(100);
        HbClientReceiver.stopReceiverForJava(app);
        // This is sent after the Java receiver has stopped, so no "connect 1" may appear in heard.
        app.sendBroadcast(new Intent(HbClientReceiver.ACTION_BLEPICO_CONNECTED));
        settle(100);
        assertEquals(List.of("connect 0", "device 00:11:22:33:44:55 -40", "auto 1"), heard);
        // Only the three messages from the first half remain, so the Java receiver sent nothing to
        // Unity.
        assertEquals(3, unityMessages().size());
    }

    @Test
    public void controllerCallsReachTheBoundService() throws Exception {
        SimulatedController controller = new SimulatedController("Finch2", "00:11:22:33:44:55").advertise();
        HbClientActivity.bindHbService(activity);
        settle(100);
        // Scanning first lets the advertising controller be found before the connect by MAC.
        HbClientActivity.scanHbDevice(true);
        HbClientActivity.connectHbController(controller.mac);
        // Ten settle rounds give the bind, the connection and the device information time to
        // arrive.
        settle(1000);
        // Through the client, the connected state reads 1.
        assertEquals(1, HbClientActivity.getHbConnectionState());
        assertEquals(3, HbClientActivity.getDeviceType());
        assertEquals("1.0.0", HbClientActivity.getHBServiceVersion());
        controller.sendKeys(10, 20, 4, 77);
        // The 10, 20 and 77 given to sendKeys land at the first, second and last positions.
        assertArrayEquals(new int[] {10, 20, 0, 0, 1, 0, 0, 77}, HbClientActivity.getHBKeyEvent());
        assertEquals(38, HbClientActivity.getHBKeyEventUnityExt().length);
        // The pose puts w last; the state is the service's w-first array.
        float[] pose = HbClientActivity.getHBSensorPose();
        JSONArray state = new JSONArray(HbClientActivity.getHBSensorState());
        assertEquals(pose[3], (float) state.getDouble(0), 0f);
        assertEquals(pose[0], (float) state.getDouble(1), 0f);
    }

    @Test
    public void localCallsChangeTheVolumeAndStartTheLauncher() {
        HbClientActivity.bindHbService(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Each call moves the music stream by one step: 5 to 6, then back to 5.
        HbClientActivity.turnUpVolume(activity);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        HbClientActivity.turnDownVolume(activity);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // startLauncher takes no context, yet the home intent is read from the activity built in
        // setup, so the client starts it from an activity it already holds.
        HbClientActivity.startLauncher();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.getBooleanExtra(HbClientActivity.EXTRA_FROM_HOME_KEY, false));
    }

    @Test
    public void callsWithoutAServiceGiveTheirDefaults() {
        // No bind was made in this test, so the call falls back to -1.
        assertEquals(-1, HbClientActivity.getHbConnectionState());
    }
}
