/*
 * Reads and writes screen brightness in system settings and switches the backlight through a
 * system property. The settings key is chosen once, when the object is created. Creating the
 * object also opens the write-settings permission screen if the app may not yet write system
 * settings.
 */
package com.welritor.vr.androidmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统亮度Utils
 */
public class BrightnessUtils {

    private Context mContext;
    private String brightnessKey;

    public BrightnessUtils(Context context){
        mContext = context;

        boolean settingsCanWrite = Settings.System.canWrite(mContext);
        if(!settingsCanWrite){
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            // A context that is not an Activity, such as the Application passed in by
            // AndroidInterface, needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }


        // A system property equal to 1 selects the separate VR brightness key; any other value,
        // including an unset property, uses the standard one.
        if (SystemPropertyUtils.get("ro.sys.vr.build", 0) == 1){
            brightnessKey = "screen_brightness_for_vr";
        }else{
            brightnessKey = Settings.System.SCREEN_BRIGHTNESS;
        }
    }

    /**
     * 获取当前亮度
     */
    public int getCurrentBrightness(){
        try {
            return Settings.System.getInt(mContext.getContentResolver(), brightnessKey);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // -1 tells the caller the setting was not found.
            return -1;
        }
    }

    /**
     * 获取亮度最大值
     */
    public int getMaxBrightness(){
        return 255;
    }

    /**
     * 设置亮度
     * @param brightness 亮度值
     */
    public void setBrightness(int brightness){
        // The value is written as given, without clamping to getMaxBrightness, and the write needs
        // the permission requested in the constructor.
        Settings.System.putInt(mContext.getContentResolver(), brightnessKey, brightness);
    }

    /**
     * 开关亮度
     * @param onOff 是否开启
     */
    public void openBrightness(boolean onOff){
        int value = onOff ? 1 : 0;
        SystemPropertyUtils.set("sys.bl_on", value+"");
    }
}
