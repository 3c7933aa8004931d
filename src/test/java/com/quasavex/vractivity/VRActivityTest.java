/*
 * Drives VRActivity through its lifecycle, surface callbacks and a render event, then reads back
 * the event log that stringFromJNI returns. Each event is appended as a word with a trailing
 * space, so the expected strings list the events in call order.
 */
package com.quasavex.vractivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VRActivityTest {

    @Test
    public void lifecycleSurfaceAndRenderEventsReachTheNativeSide() {
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        VRActivity activity = controller.get();
        assertEquals(1L, activity.nativePtr);
        SurfaceHolder holder = activity.MySurfaceView.getHolder();
        // The fake holder's callbacks are invoked by hand; 1920 and 1080 are passed as the width
        // and height.
        shadowOf(activity.MySurfaceView).getFakeSurfaceHolder().getCallbacks().forEach(callback -> {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1920, 1080);
        });
        activity.RenderEventPush(7);
        controller.pause().resume();
        shadowOf(activity.MySurfaceView).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceDestroyed(holder));
        String beforeDestroy = activity.stringFromJNI();
        // stop is not logged: only pause and destroy are added after the snapshot.
        controller.pause().stop().destroy();
        assertEquals("create resume surfaceCreated surfaceChanged event:7 pause resume surfaceDestroyed ", beforeDestroy);
        assertEquals(beforeDestroy + "pause destroy ", activity.stringFromJNI());
    }
}
