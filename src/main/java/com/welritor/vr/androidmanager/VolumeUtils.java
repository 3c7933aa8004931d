/*
 * Reads and sets the music stream volume through AudioManager. onVolumeChanged does not detect
 * changes itself; the caller must invoke it. It then notifies the Java listener and, if one is
 * set, a Unity target.
 */
package com.welritor.vr.androidmanager;

import android.content.Context;
import android.media.AudioManager;

/**
 * 获取系统音量信息，监听音量变化
 */
public class VolumeUtils {
    private AudioManager mAudioManager;
    private UnityListener mUnityListener;
    private VolumeListener mListener;
    public interface VolumeListener {
        void onVolumeChanged();
    }

    public VolumeUtils(Context ctx) {
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolumeChangedListener(String objName, String funName) {
        mUnityListener = new UnityListener(objName, funName);
    }

    public void setListener(VolumeListener listener) {
        mListener = listener;
    }

    public void onVolumeChanged() {
        if (mListener != null) {
            mListener.onVolumeChanged();
        }
        if (mUnityListener != null) {
            // The message is empty, so the Unity side only learns that the volume changed and must
            // ask for the new value itself.
            mUnityListener.sendMsgToUnity("");
        }
    }

    public int getMaxVolume() {//最大音量
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {//当前音量
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int value) {//设置音量
        // Passes FLAG_VIBRATE without FLAG_SHOW_UI, so the system volume panel is not shown.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,value, AudioManager.FLAG_VIBRATE);
    }
}
