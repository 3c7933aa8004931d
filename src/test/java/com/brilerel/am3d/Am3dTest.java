/*
 * Drives Am3d's static playback calls against Robolectric's shadow media player and checks that
 * each effect setting lands in the player's AudioEffect. The player and its effect are reached by
 * reflection, so the field names "player" and "effect" must stay in step with Am3d and
 * Am3dMediaPlayer. The single test walks the whole lifecycle in order: start, change settings,
 * stop, release.
 */
package com.brilerel.am3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.audiofx.AudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Am3dTest {

    /**
     * Reads one int back from the effect, keyed by a two-int array of setting and parameter; the
     * one-slot value array receives the result.
     */
    private static int parameter(AudioEffect effect, int setting, int param) {
        int[] value = new int[1];
        effect.getParameter(new int[] {setting, param}, value);
        return value[0];
    }

    @Test
    public void playsAndSendsEachSettingToTheEffect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No media info is registered for this path, so the player is expected not to be playing
        // afterwards.
        Am3d.Pvr_StartAudioEffect(activity, "/sdcard/missing.wav", false);
        Am3dMediaPlayer player = ReflectionHelpers.getStaticField(Am3d.class, "player");
        assertFalse(player.isPlaying());
        // Registering media info for the path, with a 1000 ms duration and no preparation delay,
        // is what lets the shadow player prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/sound.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Am3d.Pvr_StartAudioEffect(activity, "/sdcard/sound.wav", true);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        AudioEffect effect = ReflectionHelpers.getField(player, "effect");
        assertTrue(effect.getEnabled());

        Am3d.Pvr_CloseEffects();
        // Each Am3d call is checked by reading back the setting/parameter pair it is expected to
        // write.
        assertEquals(1, parameter(effect, 16385, 0));
        Am3d.Pvr_OpenEffects();
        assertEquals(0, parameter(effect, 16385, 0));
        Am3d.Pvr_CloseRoomcharacteristics();
        assertEquals(1, parameter(effect, 6, 13));
        Am3d.Pvr_EnableReverb();
        assertEquals(1, parameter(effect, 6, 3));
        Am3d.Pvr_EnableSurround();
        assertEquals(1, parameter(effect, 6, 0));
        Am3d.Pvr_SetSurroundroomType(3);
        assertEquals(5, parameter(effect, 6, 2));
        // Room types 3 and 4 both expect 5 in the same slot, so two inputs map to one stored
        // value.
        Am3d.Pvr_SetSurroundroomType(4);
        assertEquals(5, parameter(effect, 6, 2));

        Am3d.Pvr_StopAudioEffect();
        assertFalse(player.isPlaying());
        Am3d.Pvr_ReleaseAudio();
        // After release the player's effect field is expected to be null.
        assertNull(ReflectionHelpers.getField(player, "effect"));
    }
}
