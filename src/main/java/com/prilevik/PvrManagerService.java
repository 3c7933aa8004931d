/*
 * A Binder service that does four jobs. It keeps three registries of callbacks keyed by caller and
 * broadcasts string messages to them. It maps display-specific brightness tables onto discrete
 * brightness levels stored in system settings. It applies a country code to Wi‑Fi, locale and time
 * zone once, and it forwards feature changes to SurfaceFlinger or to system properties. The
 * constructor runs the user-setting step before the screen setup, so hmdType and defaultBrightness
 * are still unset while the country code is applied. The brightness methods share cached fields:
 * getScreenBrightnessLevel fills brightnessLevels, and setCurrentScreenBrightnessLevel then reads
 * the total and current level from it. The callback methods are synchronized on the service; the
 * brightness and settings methods are not.
 */
package com.prilevik;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.LocalePicker;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PvrManagerService extends IPvrManagerService.Stub {
    private static final String TAG = "PvrManagerService";
    private Context context;
    private PowerManager powerManager;
    private String hmdType;
    /**
     * One map per callback type, each keyed by the caller's key string; removePvrCallback deletes
     * a key only from the first map holding it, checked in the order all, box, hmd.
     */
    private HashMap<String, IPvrCallback> allCallbacks = new HashMap<>();
    private HashMap<String, IPvrCallback> boxCallbacks = new HashMap<>();
    private HashMap<String, IPvrCallback> hmdCallbacks = new HashMap<>();
    /**
     * Table last chosen by getLevelsForHmdType; hmdLevels is set to the same array during level
     * calculation.
     */
    private int[] selectedLevels;
    private int defaultBrightness;
    /**
     * Cached output of calculateBrightnessLevels in the layout described there;
     * setCurrentScreenBrightnessLevel reads indexes 0 and 1 right after refreshing it.
     */
    private int[] brightnessLevels;
    private int totalLevel;
    private int currentLevel;
    private int currentBrightness;
    private int settingBrightness;
    private Uri brightnessUri;

    /**
     * Ascending brightness values, one per level, where level n maps to entry n-1; this four-entry
     * table serves two named display types and any unrecognized or missing type.
     */
    private int[] defaultLevels = {
            1,
            43,
            128,
            213
    };

    /**
     * Seven-level table chosen for a single hmdType value.
     */
    private int[] boeLevels = {
            1,
            55,
            92,
            128,
            164,
            201,
            237
    };

    /**
     * Ten-level table shared by two hmdType values.
     */
    private int[] samsungLevels = {
            1,
            26,
            52,
            78,
            103,
            129,
            154,
            180,
            205,
            230
    };

    private int[] hmdLevels;

    public PvrManagerService(Context context) {
        this.context = context;
        initialize();
    }

    private void initialize() {
        initUserSettings();
        initScreenSettings();
    }

    /**
     * Keeps the first callback registered under a key; a second add with the same key is logged
     * and dropped, not replaced.
     */
    private void putCallback(HashMap<String, IPvrCallback> callbackMap,String key, IPvrCallback callback) {
        if(!callbackMap.containsKey(key)) {
            callbackMap.put(key, callback);
        } else {
            Log.e(TAG, key + " has added already.");
        }
    }

    @Override
    public synchronized void addPvrCallback(String key, IPvrCallback pvrCallback, int type) {
        HashMap<String,IPvrCallback> callbackMap;
        switch (type) {
            case PvrManager.PVR_CALLBACK_TYPE_ALL:
                callbackMap = allCallbacks;
                break;
            case PvrManager.PVR_CALLBACK_TYPE_BOX:
                callbackMap = boxCallbacks;
                break;
            case PvrManager.PVR_CALLBACK_TYPE_HMD:
                callbackMap = hmdCallbacks;
                break;
            // An unknown type leaves callbackMap null, so the registration is ignored without an
            // error to the caller.
            default:
                callbackMap = null;
                break;
        }
        if(callbackMap != null) {
            putCallback(callbackMap,key,pvrCallback);
        }
    }

    @Override
    public synchronized void removePvrCallback(String key) {
        HashMap<String,IPvrCallback> callbackMap;
         if(allCallbacks.containsKey(key)) {
             callbackMap = allCallbacks;
         } else if(boxCallbacks.containsKey(key)) {
             callbackMap = boxCallbacks;
         } else if (hmdCallbacks.containsKey(key)) {
             callbackMap = hmdCallbacks;
         } else {
             callbackMap = null;
             Log.e(TAG,"Could not find :" + key + " in callback map when try to remove it.");
         }
         if(callbackMap != null ) {
             callbackMap.remove(key);
         }
    }

    private void sendMessageToCallbacks(HashMap<String,IPvrCallback> callbackMap,String key,String message) {
        // Every callback receives the same one-entry Bundle, keyed by the app type string with the
        // message as its value.
        Bundle data = new Bundle();
        data.putString(key,message);
        if(callbackMap.size() > 0) {
            for (IPvrCallback callback : callbackMap.values()) {
                try{
                    callback.onEventChanged(data);
                } catch (RemoteException e) {
                    Log.e(TAG,"Exception occured when sendPvrMessageFromMap :" + e.toString());
                }
            }
        }
    }

    @Override
    public synchronized void sendPvrMessage(String appType, String value, int type) {
        HashMap<String, IPvrCallback> callbackMap;
        // Exactly one map is chosen, so a message of type ALL reaches only callbacks registered as
        // ALL, not the box or hmd ones.
        switch (type) {
            case PvrManager.PVR_CALLBACK_TYPE_ALL:
                callbackMap = allCallbacks;
                break;
            case PvrManager.PVR_CALLBACK_TYPE_BOX:
                callbackMap = boxCallbacks;
                break;
            case PvrManager.PVR_CALLBACK_TYPE_HMD:
                callbackMap = hmdCallbacks;
                break;
            default:
                callbackMap = null;
                break;
        }
        if(callbackMap != null) {
            sendMessageToCallbacks(callbackMap,appType,value);
        }
    }

    ////Screen Settings---------------------------------//
    private void initScreenSettings() {
        powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        defaultBrightness = powerManager.getDefaultScreenBrightnessSetting();
        // A missing property reads as "none", which falls through to the default table.
        hmdType = SystemProperties.get("ro.quasavex.hmd.type", "none");
        Log.i(TAG, ">>initScreenSettings mHmdType is " + hmdType);
        brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    }

    @Override
    public int[] getScreenBrightnessLevel() {
        return calculateBrightnessLevels(getLevelsForHmdType());
    }

    private int[] getLevelsForHmdType() {
        // hmdType is normally set by initScreenSettings; this reload covers a call made before
        // that.
        if (hmdType == null) {
            hmdType = SystemProperties.get("ro.quasavex.hmd.type", "none");
        }
        int[] displayLevels;

        // Matching ignores case and checks the types in this order; anything unmatched gets the
        // default table.
        if (hmdType.equalsIgnoreCase("Tianma2K") || hmdType.equalsIgnoreCase("Tianma")) {
            displayLevels = defaultLevels;
        } else if (hmdType.equalsIgnoreCase("BOE")) {
            displayLevels = boeLevels;
        } else if (hmdType.equalsIgnoreCase("Samsung") || hmdType.equalsIgnoreCase("AUO")) {
            displayLevels = samsungLevels;
        } else {
            displayLevels = defaultLevels;
        }
        selectedLevels = displayLevels;
        return selectedLevels;
    }

    // Result layout: [0] number of levels, [1] current level, then the brightness values
    private int[] calculateBrightnessLevels(int[] brightnesses) {

        brightnessLevels = new int[brightnesses.length + 2];

        settingBrightness = Settings.System
                .getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        defaultBrightness);
        Log.i(TAG, "PvrManagerService >>calculatorScreenBrightnessLevel mSettingBrightnessValue = "
                + settingBrightness);
        // The current level is the 0-based index of the first table value above the setting, or
        // the table length once the setting reaches the top value. With {1,43,128,213}, a setting
        // of 100 finds 128 at index 2, giving [4,2,1,43,128,213]; 213 or more gives level 4, and 0
        // gives level 0.
        if (settingBrightness < brightnesses[brightnesses.length - 1]) {
            for (int i = 0; i < brightnesses.length; i++) {
                if (settingBrightness < brightnesses[i]) {
                    brightnessLevels[1] = i;
                    break;
                }
            }
        } else {
            brightnessLevels[1] = brightnesses.length;
        }

        brightnessLevels[0] = brightnesses.length;
        System.arraycopy(brightnesses, 0, brightnessLevels, 2, brightnesses.length);
        Log.i(TAG, "brightnell level ayyay = " + Arrays.toString(brightnessLevels));
        return brightnessLevels;
    }

    @Override
    public void setCurrentScreenBrightnessLevel(int brightnessMode, int setLevel) {

        Log.i(TAG, ">>setCurrentScreenBrightnessLevel setLevel = " + setLevel);
        // refreshes brightnessLevels so that total and current level can be read from it
        getScreenBrightnessLevel();
        totalLevel = brightnessLevels[0];
        currentLevel = brightnessLevels[1];
        switch (brightnessMode) {
            case 0:
                // Zero is only warned about; it is still written below.
                if (setLevel == 0) {
                    Log.w(TAG, ">>setCurrentScreenBrightnessLevel setvalue 0,so screen will turned off ");
                }
                currentBrightness = setLevel;
                break;
            case 1:
                switch (setLevel) {
                    case PvrManager.VR_BRIGHTNESS_LEVEL_SCREEN_OFF:
                        currentBrightness = 0;
                        break;
                    case PvrManager.VR_BRIGHTNESS_LEVEL_MIN:
                        // MIN and MAX resolve to the first and last table entries through the same
                        // lookup.
                        currentBrightness = calculateScreenBrightnessForSetting(totalLevel, 1);
                        break;
                    case PvrManager.VR_BRIGHTNESS_LEVEL_MAX:
                        currentBrightness = calculateScreenBrightnessForSetting(totalLevel, totalLevel);
                        break;
                    case PvrManager.VR_BRIGHTNESS_LEVEL_UP:
                        // With the four-entry table and current level 2, UP requests level 3 and
                        // writes 128; at level 4 the request for 5 is clamped back to 4, so 213 is
                        // written again.
                        currentBrightness = calculateScreenBrightnessForSetting(totalLevel, currentLevel + 1);
                        break;
                    case PvrManager.VR_BRIGHTNESS_LEVEL_DOWN:
                        // DOWN stops at level 1 and returns without writing anything, so it never
                        // turns the screen off by stepping down.
                        if (currentLevel <= 1) {
                            Log.w(TAG,">>setBrightnessLevelDown but CurrentScreenBrightnessLevel is " + currentLevel + ",so not set success");
                            return;
                        }
                        currentBrightness = calculateScreenBrightnessForSetting(totalLevel, currentLevel - 1);
                        break;
                    default:
                        // Any other value is taken as a level number: 0 yields brightness 0, and
                        // values above the total are clamped to the top level.
                        currentBrightness = calculateScreenBrightnessForSetting(totalLevel, setLevel);
                        break;
                }
                break;
            default:
                currentBrightness = defaultBrightness;
                Log.e(TAG, "brightness mode is error, so value will reset default.the value must 0 or 1,0 is setting-brightness mode,1 is vr-brightness mode");
                break;
        }

        // Clearing the caller identity makes the settings write and change notification run as
        // this service, not as the binder caller; the finally block restores it even if the write
        // throws.
        long identity = Binder.clearCallingIdentity();
        try {
            if (brightnessUri == null)
                brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
            // Observers of the brightness URI are notified explicitly after the new value is
            // stored.
            this.context.getContentResolver().notifyChange(brightnessUri, null);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Clamps level to totalLevel, then returns table entry level-1. It returns defaultBrightness
     * when totalLevel differs from the freshly chosen table's length, and 0 for level 0.
     */
    private int calculateScreenBrightnessForSetting(int totalLevel, int level) {
        hmdLevels = getLevelsForHmdType();
        if (totalLevel < level) {
            level = totalLevel;
        }
        // totalLevel must equal getScreenBrightnessLevel()[0] for the current table;
        // setCurrentScreenBrightnessLevel takes it from there, so the two agree on that path.
        if (hmdLevels.length != totalLevel) {
            Log.e(TAG,"please check totalLevel is right,the value should be from getScreenBrightnessLevel()[0]");
            return defaultBrightness;
        }
        if (level == 0) {
            Log.w(TAG,">>calculatorScreenBrightnForSetting setLevel 0,so screen will turned off ");
            return 0;
        }
        Log.i(TAG, ">>calculatorScreenBrightnForSetting value = " + hmdLevels[level - 1]);
        return hmdLevels[level - 1];
    }

    //UserSetting------------------------------------//
    @Override
    public void updateUserSettings(String countryCode) {
        String info = null;
        // Validation comes before the stored-code comparison, so an invalid code returns with only
        // a warning and changes nothing.
        if (!isValidCountryCode(countryCode)) {
            Log.w(TAG, "CountryCode " + countryCode + " is invalid.Please check it!");
            return;
        }
        String initialized = Settings.Global.getString(context.getContentResolver(),
                "user_settings_initialized");
        if (TextUtils.isEmpty(countryCode)) {
            info = "updateUserSettings: countryCode passed in is null or empty, do nothing!";
        } else if (countryCode.equals(initialized)) {
            info = "updateUserSettings: country code has no change, do nothing!";
        } else {
            try {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                // "EU" is handed to Wi‑Fi as "GB"; other codes go upper-cased.
                wifiManager.setOverrideCountryCode("EU".equals(countryCode) ? "GB" : countryCode.toUpperCase());
                // The locale and time zone lookups use the code as given, so for "EU" they succeed
                // only if the Constants table lists "EU" itself.
                Locale locale = getLocaleForCountryCode(countryCode);
                if (null != locale) {
                    LocalePicker.updateLocale(locale);
                } else {
                    Log.i(TAG, "Could not find any locale correspond to countryCode:" + countryCode + ", do not update locale info.");
                }
                AlarmManager alarm = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                String timeZone = getTimeZoneForCountryCode(countryCode);
                if (!TextUtils.isEmpty(timeZone)) {
                    alarm.setTimeZone(timeZone);
                } else {
                    Log.i(TAG, "Could not find any time zone info correspond to countrycode:" + countryCode + ", do not update time zone info.");
                }
                // Written last, only after every earlier step returned normally; if a step throws,
                // the stored code stays as it was, so an empty marker makes initUserSettings try
                // again at the next construction.
                Settings.Global.putString(context.getContentResolver(),
                        "user_settings_initialized",
                        countryCode);
            } catch (IllegalStateException e) {
                Log.e(TAG, "updateUserSettings:Exception occured when setTimeZone:", e);
            } catch (Exception e) {
                Log.e(TAG, "updateUserSettings:Exception occured when updateUserSettings:", e);
            }
            return;
        }

        Log.w(TAG, info);
    }


    /**
     * Only when the global marker is empty does it read the country code file and pass its trimmed
     * contents to updateUserSettings; otherwise it just logs.
     */
    private void initUserSettings() {
        String initialized = Settings.Global.getString(context.getContentResolver(),
                "user_settings_initialized");
        if (TextUtils.isEmpty(initialized)) {
            File file = new File("/persist/picoconfig/countryCode");
            if (file.exists() && file.canRead()) {
                String countryCode = "";
                try {
                    FileReader countryCodefp = new FileReader("/persist/picoconfig/countryCode");
                    int data;
                    // Reads one character at a time; if reading throws, the characters read so far
                    // are still passed on and must pass isValidCountryCode.
                    while ((data = countryCodefp.read()) != -1) {
                        countryCode += (char) data;
                    }
                    countryCodefp.close();
                    Log.v(TAG, "countryCode read from file:" + countryCode);
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurs when initUserSettings:", e);
                }

                // trim drops surrounding whitespace such as a trailing newline, which would
                // otherwise fail the exact-match validation.
                updateUserSettings(countryCode.trim());
            } else {
                Log.w(TAG, "Please make sure /persist/picoconfig/countryCode" +
                        " exists and you have right access to read it");
            }
        } else {
            Log.i(TAG, "User Settings has been initialized,do not do it again.");
        }
    }

    /**
     * The Constants arrays are parallel: index i of COUNTRY_CODE_ARRAY matches TIME_ZONE_ARRAY and
     * LOCALE_ARRAY. "" is returned when no code matches, and the caller treats that as no time
     * zone.
     */
    private String getTimeZoneForCountryCode(String countryCode) {
        String result = "";
        for (int i = 0; i < Constants.COUNTRY_CODE_ARRAY.length; i++) {
            if (Constants.COUNTRY_CODE_ARRAY[i].equals(countryCode)) {
                result = Constants.TIME_ZONE_ARRAY[i];
                Log.v(TAG, "time zone id correspond to countrycode:" + countryCode + " is:" + result);
                break;
            }

        }
        return result;
    }

    /**
     * Returns null when the code isn't listed, and Locale.US when the listed locale isn't among
     * the system's asset locales.
     */
    private Locale getLocaleForCountryCode(String countryCode) {
        Locale locale = null;
        for (int i = 0; i < Constants.COUNTRY_CODE_ARRAY.length; i++) {
            if (Constants.COUNTRY_CODE_ARRAY[i].equals(countryCode)) {
                // Each entry is split on "_" into language and country, so "en_GB" becomes new
                // Locale("en", "GB").
                String[] languageAndCountry = Constants.LOCALE_ARRAY[i].split("_");
                locale = new Locale(languageAndCountry[0], languageAndCountry[1]);
                Log.v(TAG, "Locale correspond to countrycode:" + countryCode + " is:" + locale);
                if (!isLocaleSupported(locale)) {
                    // Locale(Language) is not supported by system at the moment,we set it to en_US
                    Log.v(TAG, "Locale(Language):" + locale + " is not supported by system,so we set it to en_US");
                    locale = Locale.US;
                }

                break;
            }

        }
        return locale;
    }

    /**
     * Accepts "EU" plus exact, case-sensitive matches against Locale.getISOCountries(), which are
     * uppercase two-letter codes, so "DE" passes and "de" is rejected.
     */
    private boolean isValidCountryCode(String countryCode) {
        if ("EU".equals(countryCode)) {
            return true;
        }
        for (String isoCountry : Locale.getISOCountries()) {
            if (isoCountry.equals(countryCode)) return true;
        }
        return false;
    }

    /**
     * Supported means equal, language and country alike, to a locale from LocalePicker's asset
     * locale list.
     */
    private boolean isLocaleSupported(Locale locale) {
        List<LocalePicker.LocaleInfo> list = LocalePicker.getAllAssetLocales(context, false);
        for (LocalePicker.LocaleInfo info : list) {
            Locale checkLocale = info.getLocale();
            if (locale.equals(checkLocale)) {
                return true;
            }
        }
        return false;
    }

    ////SystemSettings--------------------------------//
    @Override
    public boolean addSystemService(String name, IBinder service, IBinder permissions) {
        Log.d(TAG, "addSystemService name is " + name + " binde is " + service);
        // enforceCallingOrSelfPermission throws SecurityException when the caller lacks
        // WRITE_SECURE_SETTINGS, so the registration below runs only for callers holding it.
        context.enforceCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS, "addSystemService");

        // Returns true whenever addService returns; any exception it throws propagates to the
        // caller.
        ServiceManager.addService(name, service);
        return true;
    }

    @Override
    public boolean setSystemFeatures(int featureId, String featureValue, IBinder permissions) {
        Log.d(TAG, "setSystemFeatures featureId is " + featureId + " featureValue is " + featureValue);
        // The same permission check guards every featureId, including ones that end up returning
        // false.
        context.enforceCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS, "setSystemFeatures");
        // featureId selects the SurfaceFlinger transaction code and how featureValue is parsed
        switch (featureId) {
            case PvrManager.SURFACEVIEW_VRMODE_CHANGE:
                return sendTwoPartsToSurfaceFlinger(2004, featureValue);
            case PvrManager.SURFACEVIEW_ORIENTATION_CHANGE:
                return sendTwoPartsToSurfaceFlinger(2005, featureValue);
            case PvrManager.SF_WORLD_BACKGROUND_CHANGE:
                return sendThreePartsToSurfaceFlinger(2008, featureValue);
            case PvrManager.SF_CROSSHAIR_VISABLE_CHANGE:
                return sendIntToSurfaceFlinger(2003, featureValue);
            case PvrManager.SF_LOCKSCREEN_STATE_CHANGE:
                return sendIntToSurfaceFlinger(2007, featureValue);
            case 100:
                // featureValue is "propertyName,value", split on the comma and passed to
                // SystemProperties.set.
                String[] property = featureValue.split(",");
                SystemProperties.set(property[0], property[1]);
                return true;
            // Unknown feature ids return false without side effects.
            default:
                return false;
        }
    }

    @Override
    public String getSystemFeatures(int featureId, IBinder permissions) {
        // Returns "" for every featureId.
        return "";
    }

    /**
     * Sends "int,string" in a transaction with the given code, the ISurfaceComposer interface
     * token, no reply parcel and flags 0. Returns true only when the SurfaceFlinger binder was
     * found and transact did not throw RemoteException.
     */
    private boolean sendTwoPartsToSurfaceFlinger(int type, String featureValue) {
        if (featureValue != null) {
            // String.split drops trailing empty parts, so "1," yields one part and returns false,
            // as does null or any count other than two.
            String[] values = featureValue.split(",");
            if (values != null && values.length == 2) {
                try {
                    IBinder flinger = ServiceManager.getService("SurfaceFlinger");
                    if (flinger != null) {
                        Parcel data = Parcel.obtain();
                        data.writeInterfaceToken("android.ui.ISurfaceComposer");
                        // Integer.valueOf throws NumberFormatException for a non-numeric first
                        // part; only RemoteException is caught here, so it reaches the
                        // setSystemFeatures caller.
                        data.writeInt(Integer.valueOf(values[0]));
                        data.writeString(values[1]);
                        flinger.transact(type, data, null, 0);
                        data.recycle();
                        return true;
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "sendDatatoSurfaceFligner error");
                }
            }
        }
        return false;
    }

    /**
     * Writes the whole featureValue as a single int, for example "1" as 1; null returns false.
     */
    private boolean sendIntToSurfaceFlinger(int type, String featureValue) {
        if (featureValue != null) {
            try {
                IBinder flinger = ServiceManager.getService("SurfaceFlinger");
                if (flinger != null) {
                    Parcel data = Parcel.obtain();
                    data.writeInterfaceToken("android.ui.ISurfaceComposer");
                    data.writeInt(Integer.valueOf(featureValue));
                    flinger.transact(type, data, null, 0);
                    data.recycle();
                    return true;
                }
            } catch (RemoteException ex) {
                Log.e(TAG, "sendDatatoSurfaceFligner error");
            }
        }
        return false;
    }

    /**
     * Three-part form "int,string,string", for example "1,abc,xyz"; any other part count returns
     * false before SurfaceFlinger is looked up.
     */
    private boolean sendThreePartsToSurfaceFlinger(int type, String featureValue) {
        if (featureValue != null) {
            String[] values = featureValue.split(",");
            if (values != null && values.length == 3) {
                try {
                    IBinder flinger = ServiceManager.getService("SurfaceFlinger");
                    if (flinger != null) {
                        Parcel data = Parcel.obtain();
                        data.writeInterfaceToken("android.ui.ISurfaceComposer");
                        data.writeInt(Integer.valueOf(values[0]));
                        data.writeString(values[1]);
                        data.writeString(values[2].equals("")?"default":values[2]);
                        flinger.transact(type, data, null, 0);
                        data.recycle();
                        return true;
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "sendDatatoSurfaceFligner error");
                }
            }
        }
        return false;
    }
}
