/*
 * Launches the Unity activity and checks the static fields that other Java code reads: the two
 * current-activity references, the presentation bypass flag, and the activated flag, which a pause
 * clears.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityPicoTest {

    @Test
    public void launchSetsTheFlagsThatTheJavaSideReads() {
        ActivityController<UnityPlayerNativeActivityPico> controller =
                Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        assertSame(controller.get(), UnityPlayerNativeActivityPico.activitypico);
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertEquals(0, UnityPlayerNativeActivityPico.bypass_presentation);
        assertTrue(UnityPlayerNativeActivityPico.isActivated);
        // Pausing alone is enough to clear isActivated.
        controller.pause();
        assertFalse(UnityPlayerNativeActivityPico.isActivated);
    }
}
