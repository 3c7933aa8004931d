/*
 * Checks that AndroidKeyCode forwards only an Enter key-down to Unity as a
 * VideoSearchPanel.ConfirmKey message, and that SendData forwards a message of its own. It also
 * checks that SDKActivity's content view holds a single empty FrameLayout.
 */
package com.peldezo.confirkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerNativeActivityPico;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmKeyTest {

    /**
     * Returns the newest Unity-tagged log message, or null when nothing has been logged yet.
     */
    private static String lastUnityMessage() {
        int count = ShadowLog.getLogsForTag("Unity").size();
        return count == 0 ? null : ShadowLog.getLogsForTag("Unity").get(count - 1).msg;
    }

    @Test
    public void enterKeyDownConfirmsAndOtherKeysDoNot() {
        UnityPlayerNativeActivityPico activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        AndroidKeyCode keys = new AndroidKeyCode();
        keys.ConfirmKey(activity, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        keys.ConfirmKey(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Neither an Enter key-up nor a key-down of another key may log anything to Unity.
        assertEquals(0, ShadowLog.getLogsForTag("Unity").size());
        keys.ConfirmKey(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("UnitySendMessage VideoSearchPanel.ConfirmKey()", lastUnityMessage());
        keys.SendData();
        assertEquals("UnitySendMessage VideoSearchPanel.SendData()", lastUnityMessage());
    }

    @Test
    public void sdkScreenShowsItsLayout() {
        SDKActivity activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof android.widget.FrameLayout);
        // The FrameLayout itself is expected to have no children.
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }
}
