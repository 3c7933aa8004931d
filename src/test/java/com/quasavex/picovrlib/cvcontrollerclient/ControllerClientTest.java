/*
 * Checks ControllerClient against an in-process CVControllerService bound through a shadow bind
 * mapping. Setup registers a callback that records bind and unbind in heard, binds, idles the main
 * looper so the connection is delivered, and then marks controller 0 as connected through the
 * service's static setter. Each test drives the service's static state and reads it back through
 * the client's static methods. unbind() undoes the binding after each test.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quasavex.picovrlib.cvcontrollerlib.CVControllerService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerClientTest {
    private Application app;
    /**
     * Holds bind events and the calls caught by recorder() in arrival order, so "bound" always
     * comes first.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ControllerClient.ACTION_CONTROLLER_SERVICE).setPackage(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME, ControllerClient.CONTROLLER_SERVICE_CLASS_NAME),
                Robolectric.buildService(CVControllerService.class).create().get().onBind(intent));
        ControllerClient.registerBindCallback(new BindControllerCallback() {
            public void bindSuccess() { heard.add("bound"); }
            public void unbindSuccess() { heard.add("unbound"); }
        });
        ControllerClient.bindControllerService(app);
        // Robolectric delivers the service connection on the main looper, so idling is what makes
        // "bound" arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // Set after binding; controller 1 is never set, so it reads 0.
        CVControllerService.setConnection(0, 1);
    }

    @After
    public void unbind() {
        // bindingReachesTheServiceAndIsUndone unbinds once itself, so this call runs a second time
        // in that test.
        ControllerClient.unbindControllerService(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindingReachesTheServiceAndIsUndone() {
        assertEquals(List.of("bound"), heard);
        // The first broadcast sent is the bound notice.
        assertEquals(ControllerClient.ACION_CONTROLLER_SERVICE_BINDED, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(1, ControllerClient.getControllerConnectionState(0));
        assertEquals(0, ControllerClient.getControllerConnectionState(1));
        assertEquals(1, ControllerClient.getControllerBindingState(0));
        ControllerClient.unbindControllerService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("bound", "unbound"), heard);
        assertFalse(ControllerClient.msIsBinded);
        // After unbinding, the connection state reads -1 rather than the service's value.
        assertEquals(-1, ControllerClient.getControllerConnectionState(0));
    }

    @Test
    public void poseReachesTheClient() {
        CVControllerService.setPose(0, 0, 0, 0.6f, 0.8f, 0.1f, 0.2f, 0.3f);
        // The first argument picks controller 0; the other seven values come back unchanged and in
        // the same order.
        assertArrayEquals(new float[] {0, 0, 0.6f, 0.8f, 0.1f, 0.2f, 0.3f}, ControllerClient.getControllerSensorState(0), 0f);
    }

    @Test
    public void keysGiveDownUpLongPressAndSwipe() throws Exception {
        // The plain key event has 9 ints; the extended one has 54, with four slots per key
        // starting at key times 4.
        assertEquals(9, ControllerClient.getControllerKeyEvent(0).length);
        CVControllerService.setKey(0, 2, 1);
        int[] keys = ControllerClient.getControllerKeyEventUnityExt(0);
        assertEquals(54, keys.length);
        // Right after key 2 goes down, slots +0 and +1 are both 1.
        assertEquals(1, keys[2 * 4]);
        assertEquals(1, keys[2 * 4 + 1]);
        Thread.sleep(510);
        keys = ControllerClient.getControllerKeyEventUnityExt(0);
        // After 510 ms held, slot +1 falls back to 0 and slot +3 becomes 1.
        assertEquals(0, keys[2 * 4 + 1]);
        assertEquals(1, keys[2 * 4 + 3]);
        CVControllerService.setKey(0, 2, 0);
        keys = ControllerClient.getControllerKeyEventUnityExt(0);
        // Releasing after that long press leaves slot +2 at 0, while a short press and release of
        // key 3 sets its slot +2 to 1.
        assertEquals(0, keys[2 * 4 + 2]);
        CVControllerService.setKey(0, 3, 1);
        ControllerClient.getControllerKeyEventUnityExt(0);
        CVControllerService.setKey(0, 3, 0);
        keys = ControllerClient.getControllerKeyEventUnityExt(0);
        assertEquals(1, keys[3 * 4 + 2]);

        // The swipe result comes back only when the touch returns: 128 to 250 on the first axis
        // and back gives 1.
        assertEquals(0, ControllerClient.getControllerSwipeEvent(128, 128, 0));
        ControllerClient.getControllerSwipeEvent(250, 128, 0);
        assertEquals(1, ControllerClient.getControllerSwipeEvent(128, 128, 0));
    }

    @Test
    public void channelIsSetOnTheService() {
        // Setting returns 0, and the channel then reads back as 5.
        assertEquals(0, ControllerClient.setControllerChannel(0, 5));
        assertEquals(5, ControllerClient.getControllerChannel(0));
    }

    @Test
    public void pairingManagementAsyncInfoAndOtaReachTheService() {
        ControllerClient.startCV2PairingMode(1);
        assertEquals(1, ControllerClient.getStationPairState());
        ControllerClient.stopCV2PairingMode(1);
        assertEquals(0, ControllerClient.getStationPairState());
        ControllerClient.setControllerUnbind(0);
        assertEquals(0, ControllerClient.getControllerBindingState(0));
        ControllerClient.setControllerShutdown(0);
        assertEquals(0, ControllerClient.getControllerConnectionState(0));
        // Clearing first means the list holds only the calls below, in call order with their
        // arguments.
        CVControllerService.requests.clear();
        ControllerClient.setStationRestart();
        ControllerClient.getControllerSnCode(1);
        ControllerClient.getControllerVersionAndSN(0);
        ControllerClient.startControllerOtaUpdate(0, 2);
        ControllerClient.startCV2StationOtaUpdate("/sdcard/station.bin");
        assertEquals(List.of("setStationRestart()", "getControllerSn(1)", "queryControllerVersionSN(0)", "startControllerOtaUpdate(0,2)",
                "startCV2StationOtaUpdate(/sdcard/station.bin)"), CVControllerService.requests);

        // The static callback entry points are invoked directly; each recorded line is the method
        // name with its arguments.
        CvStateCb.registerCVStateCallback(recorder(CvStateCallback.class));
        CvStateCb.ControllerSN(1, "SN1");
        CvOTACb.registerCvOTACallback(recorder(CvOTACallback.class));
        CvOTACb.ControllerOTAProgress(0, 2, 55);
        assertEquals(List.of("bound", "ControllerSN[1, SN1]", "ControllerOTAProgress[0, 2, 55]"), heard);
    }

    /** A callback that records each call it gets. */
    private <T> T recorder(Class<T> type) {
        // Every interface method call lands in the lambda, which records it and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            heard.add(method.getName() + Arrays.toString(args));
            return null;
        }));
    }

    @Test
    public void vibrationReachesTheService() {
        ControllerClient.vibrateControllerStrength(100, 200);
        // Both strengths are expected to reach the service joined by a comma.
        assertEquals("100,200", CVControllerService.lastVibration);
    }
}
