/*
 * A static facade over one shared Am3dMediaPlayer. It plays, stops and releases a sound file, and
 * it toggles audio effects. Each effect method sends a fixed setting, parameter and value triple
 * through applyAudioSetting to the player's setAudioType.
 */
package com.brilerel.am3d;

import android.content.Context;
import android.util.Log;

public class Am3d {
  /**
   * Created once when the class loads, so every static method below acts on this same player
   * instance.
   */
  private static Am3dMediaPlayer player = new Am3dMediaPlayer();
  
  public static void Pvr_CloseEffects(){
    applyAudioSetting(16385,0,1);
  }
  
  public static void Pvr_OpenEffects(){
    applyAudioSetting(16385,0,0);
  }
  
  public static void Pvr_OpenRoomcharacteristics(){
    applyAudioSetting(6,13,0);
  }
  
  public static void Pvr_CloseRoomcharacteristics(){
    applyAudioSetting(6,13,1);
  }
  
  public static void Pvr_EnableReverb(){
    applyAudioSetting(6,3,1);
  }
  
  public static void Pvr_EnableSurround(){
    applyAudioSetting(6,0,1);
  }
  
  /**
   * Room types 1, 2 and 3 send the values 1, 3 and 5 for the same setting and parameter. Any other
   * roomType sends nothing.
   */
  public static void Pvr_SetSurroundroomType(int roomType){
    if (roomType == 1)
      applyAudioSetting(6, 2, 1);
    else if (roomType == 2)
      applyAudioSetting(6, 2, 3);
    else if (roomType == 3)
      applyAudioSetting(6, 2, 5);
  }
  
  public static void Pvr_ReleaseAudio() {
    player.ReleaseSound();
  }

  public static void Pvr_StartAudioEffect(Context cxt, String path,boolean isLooping) {
    Log.i("berton", "===startAudioEffect===" + path);
    player.PlaySound(cxt, path,isLooping);
  }

  public static void Pvr_StopAudioEffect() {
    player.StopSound();
  }
  
  /**
   * Every effect toggle above goes through this one method, so the player receives all effect
   * changes as setAudioType calls.
   */
  private static void applyAudioSetting(int settingID, int param, int value) {
    player.setAudioType(settingID, param, value);
  }
}
