/*
 * Checks PvrClient with pvr.config.49 set to 2, bound to PvrService, covering tracking calls, key
 * events and status notifications. The Before method sets the property, builds the activity and
 * registers PvrService's binder for the service's explicit intent. It then builds the client,
 * idles the looper so the bind completes, and only after that calls setClientStatusCallback. Both
 * properties are cleared after every test.
 */
package com.brilerel.vrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.prilevik.pvrservice.PvrService;
import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** PvrClient in the Java-service config, bound to the tracking service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PvrClientTest {
    private UnityPlayerNativeActivityPico activity;
    private PvrClient client;

    @Before
    public void bind() {
        // Set before the activity and client are built so the config is in place when they read
        // it.
        System.setProperty("pvr.config.49", "2");
        activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        Intent intent = new Intent().setClassName("com.prilevik.pvrservice", "com.prilevik.pvrservice.PvrService");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), Robolectric.buildService(PvrService.class).create().get().onBind(intent));
        client = new PvrClient(activity);
        // The binding is delivered on the main looper; the callback is set only once it has
        // arrived.
        ShadowLooper.idleMainLooper();
        client.setClientStatusCallback();
    }

    @After
    public void clearSettings() {
        System.clearProperty("pvr.config.49");
        System.clearProperty("pvr.config.43");
    }

    @Test
    public void trackingCallsGoThroughTheBoundService() {
        assertEquals(0, client.startVRMode());
        // The timestamp passed in comes back in the tracking data: 8 in, 8 out.
        assertEquals(8L, client.getTrackingData(8L).getTimestamp());
        assertEquals(0, client.setThreadAffinity(1, 2, true));
    }

    @Test
    public void keyEventsChangeVolumeAndReachTheActivity() {
        // With pvr.config.43 set to 1, key events take effect; the test below shows them dropped
        // without it.
        System.setProperty("pvr.config.43", "1");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Key 3 with action 1 raises music volume from 5 to 6.
        client.dispatchKeyEvent(3, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Key 4 leaves volume at 6 when the third argument is 1, and lowers it to 5 when it is 3.
        client.dispatchKeyEvent(4, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        client.dispatchKeyEvent(4, 1, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Key 1 pressed and then released is expected to finish the activity once the looper runs.
        client.dispatchKeyEvent(1, 1, 0);
        client.dispatchKeyEvent(1, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyEventsOutsidePhoneHmdModeAreDropped() {
        client.dispatchKeyEvent(1, 1, 0);
        client.dispatchKeyEvent(1, 0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serviceStatusReachesTheClientAndUnity() throws Exception {
        // Checked without idling the looper, so the sensor status must be stored synchronously.
        PvrService.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_PSENSOR_EVENT, 1);
        assertEquals(1, PvrClient.getPSensorStatus());

        // Registers "Hmd" as the Unity object the captured message is addressed to; it is stopped
        // in finally.
        HomeKeyReceiver.Pvr_StartReceiver(activity, "Hmd");
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            PvrService.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_ORIENTATION_RESETTED, 0);
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(out);
            HomeKeyReceiver.Pvr_StopReceiver(activity);
        }
        assertEquals("UnitySendMessage Hmd.onHmdOrientationReseted()\n", sent.toString());

        // An external HMD disconnect is expected to finish the activity.
        PvrService.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
