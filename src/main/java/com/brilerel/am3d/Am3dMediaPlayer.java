/*
 * Plays one sound file at a time through the platform MediaPlayer and attaches an audio effect,
 * chosen by its implementation UUID, to the player's own session; setAudioType sends settings to
 * it. When the effect cannot be created it stays null, and setting and release skip it.
 */
package com.brilerel.am3d;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.util.Log;

import java.util.UUID;

/**
 * A MediaPlayer with the 3D audio effect on its session. A setting reaches the effect as the
 * parameter {setting, param} with the given value.
 */
public class Am3dMediaPlayer extends android.media.MediaPlayer {
  private static final String TAG = "Am3dMediaPlayer";
  private static final UUID AM3D_EFFECT = UUID.fromString("3d3d3d3d-0000-11e5-8000-0002a5d5c51b");
  private AudioEffect effect;

  public Am3dMediaPlayer() {
    try {
      // Priority 0 on this player's session id; EFFECT_TYPE_NULL with a UUID selects the effect by
      // implementation rather than by type.
      effect = new AudioEffect(AudioEffect.EFFECT_TYPE_NULL, AM3D_EFFECT, 0, getAudioSessionId());
      effect.setEnabled(true);
    } catch (RuntimeException e) {
      Log.e(TAG, "no 3D audio effect: " + e);
    }
  }

  public void PlaySound(Context context, String path, boolean isLooping) {
    try {
      // reset() returns the player to idle from any state, so PlaySound can be called again to
      // switch files; prepare() runs synchronously, and failures are only logged.
      reset();
      setDataSource(path);
      setLooping(isLooping);
      prepare();
      start();
    } catch (Exception e) {
      Log.e(TAG, "PlaySound " + path + ": " + e);
    }
  }

  public void StopSound() {
    if (isPlaying()) {
      stop();
    }
  }

  public void ReleaseSound() {
    if (effect != null) {
      effect.release();
      effect = null;
    }
    release();
  }

  public void setAudioType(int settingID, int param, int value) {
    if (effect != null) {
      effect.setParameter(new int[] {settingID, param}, new int[] {value});
    }
  }
}
