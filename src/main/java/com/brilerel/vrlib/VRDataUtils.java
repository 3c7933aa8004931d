/*
 * Static Android helpers for a VR runtime, grouped by what they query: the calling app's manifest
 * meta-data, system properties read by spawning getprop, DisplayManager and ActivityManager, and
 * the view hierarchy. Most reads catch their checked exceptions and fall back to a sentinel,
 * usually -1 or 0, so callers should read those values as "not configured" rather than as errors.
 * Actions go out as intents: the see-through settings screen is started as an activity, and toast
 * show and finish requests are sent as a service start to the agent package with a JSON payload
 * under one shared extra. Both toast calls do nothing in mirroring mode. The class holds no state
 * apart from its constants, and ScreenReceiver reuses setTopApp to bring the app's task forward
 * when the screen turns on.
 */
package com.brilerel.vrlib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VRDataUtils {
    public static final String TAG = "VRDataUtils";
    /**
     * Meta-data key whose integer value getLoadingImage returns as the loading image resource id.
     */
    public static final String META_DATA_NAME = "platform_logo";
    public static final String SINGLE_BUFFER_META_DATA = "platform_sbf";
    public static final String ENABLE_BOUNDARY_META_DATA = "enable_boundary";
    public static final String SHELL_MODE_META_DATA = "shell_mode";
    public static final String BYPASS_PRESENTATION_META_DATA = "bypass_presentation";
    public static final String FORCE_CANCEL_UNITY_PAUSE_META_DATA = "force_cancel_unity_pause";
    /**
     * Package and activity class that both Pvr_callSeeThroughSetting overloads target with an
     * explicit intent.
     */
    public static final String SEETHROUGH_SETTING_PACKAGE_NAME = "com.prilevik.seethrough.setting";
    public static final String SEETHROUGH_SETTING_CLASS_NAME = "com.prilevik.seethrough.setting.MainActivity";
    /**
     * startToastActivity and finishToastActivity address their requests by agentAction plus
     * agentPackageName.
     */
    public static final String agentPackageName = "com.prilevik.agent";
    public static final String agentClassName = "com.lg.uplus.agent.service.AgentService";
    public static final String agentAction = "com.lg.uplus.agent.service_action";
    public static final String VERIFY_SERVCIE_ACTION = "com.prilevik.verify.VERIFY_APP";
    public static final String VERIFY_SERVCIE_PKG = "com.prilevik.verify";

    /**
     * Class and package pair that isHbServiceExisted passes to isServiceExisted; both must match
     * the same running service.
     */
    public static final String HB_SERVICE_CLASS_NAME = "com.quasavex.picovrlib.hummingbird.HummingBirdControllerService";
    public static final String HB_SERVICE_PACKAGE_NAME = "com.quasavex.hummingbirdsvc";

    /**
     *  If an HDMI presentation display is existed
     *
     */
    public static boolean isHDMISecondScreenExist(Context context) {
        // Only presentation-category displays are checked, and a match is a substring test on
        // Display.toString(). That string includes the display name, so a display whose
        // description contains "HDMI" counts even if it is not otherwise identified.
        DisplayManager mDisplayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if(displays != null) {
            for(Display display:displays){
                if(display.toString().contains("HDMI")){
                    Log.d(TAG, "HMD exist");
                    return true;
                }
            }
        }
        Log.d(TAG, "HMD not exist");
        return false;
    }


    /**
     * Every display is scanned, not only presentation ones. A match needs both the type from
     * getDisplayType and this exact name, so a virtual display with any other name does not count.
     */
    public static boolean isVRShellDisplayExist(DisplayManager manager) {
        for (Display display : manager.getDisplays()) {
            // 5 is the virtual display type
            if (getDisplayType(display) == 5 && "PvrShellDisplay".equals(display.getName()))
                return true;
        }
        return false;
    }

    /**
     * Display.getType is not part of the public SDK, so it is called by reflection. Any failure in
     * the lookup, the call or the integer parse is logged and yields 0. Since 0 never equals 5,
     * isVRShellDisplayExist then reports false.
     */
    public static int getDisplayType(Display display) {
        int mDisplayType = 0;
        Class clazz = null;
        try {
            clazz = Class.forName("android.view.Display");
            Method method = clazz.getMethod("getType");
            mDisplayType = Integer.valueOf(String.valueOf(method.invoke(display)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDisplayType;
    }

    public static boolean isHbServiceExisted(Context context) {
        return isServiceExisted(context, HB_SERVICE_CLASS_NAME, HB_SERVICE_PACKAGE_NAME);

    }
/**
 * Walks the running-service list from ActivityManager and returns true on the first entry whose
 * ComponentName matches both className and packageName exactly. A matching class under a different
 * package is not enough.
 */
public static boolean isServiceExisted(Context context, String className,
                                            String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        // An empty list returns false before the loop, which leads to the same result as an empty
        // loop.
        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getClassName().equals(className)
                    && serviceName.getPackageName().equals(packageName)) {
                Log.d(TAG,"HB Service Class Name=" + serviceName.getClassName());
                Log.d(TAG,"HB Service Package Name=" + serviceName.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * Runs getprop as a child process and uses only the first line of its output. An unset
     * property prints an empty line, which falls through to -1, and an IOException from exec
     * leaves status null with the same result.
     */
    public static int getGlobalBoundaryEnableStatus() {
        String status = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + "persist.pvrcon.seethrough.enable");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            status = input.readLine();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // A non-numeric property value makes Integer.parseInt throw NumberFormatException, which
        // is not caught in this method.
        if (status != null && !status.isEmpty())
        {
            return  Integer.parseInt(status);
        }
       return -1;
    }

    /**
     * Same getprop flow as getGlobalBoundaryEnableStatus but for a different property key, again
     * with -1 for unset.
     */
    public static int get2BGlobalBoundaryEnableStatus() {
        String status = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + "pvr.config.seethrough.enable");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            status = input.readLine();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (status != null && !status.isEmpty())
        {
            return  Integer.parseInt(status);
        }
        return -1;
    }
    /**
     * Reads the enable_boundary integer from this app's own manifest meta-data. It gives -1 when
     * the key is absent, when the app has no meta-data, or when the package lookup fails.
     * Bundle.getInt also returns the default if the value was declared as a non-integer type, such
     * as a boolean.
     */
    public static int getAppBoundaryEnableStatus(Context context)  {
        int status = -1;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                status = app_info.metaData.getInt(ENABLE_BOUNDARY_META_DATA, -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  status;
    }

    /**
     * Same meta-data read as getAppBoundaryEnableStatus for the shell_mode key, with -1 when
     * absent.
     */
    public static int getShellMode(Context context)  {
        int status = -1;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                status = app_info.metaData.getInt(SHELL_MODE_META_DATA, -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  status;
    }

    /**
     * Same meta-data read for the platform_sbf key, with -1 when absent.
     */
    public static int getSingleBufferFlag(Context context)  {
        int status = -1;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                status = app_info.metaData.getInt(SINGLE_BUFFER_META_DATA, -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  status;
    }

    /**
     * Unlike the neighbouring readers, this uses getInt without a default, so a missing key gives
     * 0, not -1.
     */
    public static int getHighStatus(Context context)  {
        int status = 0;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                status = app_info.metaData.getInt("platform_high");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  status;
    }

    /**
     * Only an explicit value of 1 counts. A missing key (-1), 0 or any other number means not
     * mirroring.
     */
    public static boolean isMirroringMode(Context context) {
        int bypassPresentation = getBypassPresentationStatus(context);
        return bypassPresentation == 1;
    }

    public static int getBypassPresentationStatus(Context context)  {
        int status = -1;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                status = app_info.metaData.getInt(BYPASS_PRESENTATION_META_DATA, -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  status;
    }

    public static int getForceCancelUnityPauseStatus(Context context)  {
        int status = -1;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                status = app_info.metaData.getInt(FORCE_CANCEL_UNITY_PAUSE_META_DATA, -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  status;
    }

    /**
     * "" is returned when the package lookup fails or the app has no meta-data. If the key is
     * absent, Bundle.getString gives null instead.
     */
    public static String getStringManifestData(Context context,String name)
    {
       String result = "";
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                result = app_info.metaData.getString(name);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing key or a lookup failure gives 0, so a caller cannot tell a stored 0 from an absent
     * key.
     */
    public static int getIntManifestData(Context context,String name)
    {
        int result = 0;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                result = app_info.metaData.getInt(name);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The meta-data value is read first, but phone HMD mode overrides it. When
     * VRConfigUtils.isPhoneHmdMode() is true the result is 0 whatever the manifest says, and 0 is
     * also the result when the key is missing.
     */
    public static int getLoadingImage(Context context){
        int loadingId = 0;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if (app_info.metaData != null)
                loadingId = app_info.metaData.getInt(META_DATA_NAME);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        if (VRConfigUtils.isPhoneHmdMode())
        {
            Log.d(TAG,"lg,no 2d loading");
            return 0;
        }
        return loadingId;

    }

    /**
     * Decodes a fixed file on the device. A missing file raises FileNotFoundException, which is
     * caught as an IOException and yields null. BitmapFactory.decodeStream also returns null for
     * data it cannot decode.
     */
    public static Bitmap getLoacalBitmap() {
        try {
            Log.d(TAG, "get local bitmap");
            FileInputStream fis = new FileInputStream("/product/etc/screensaverhint.png");
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            Log.d(TAG, "get local bitmap fail");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stream is buffered into a byte array because it can be read only once, while the
     * two-pass decode needs the data twice. The first pass only fills options with the image
     * bounds and allocates no pixels.
     */
    public static Bitmap getFitSampleBitmap(InputStream inputStream) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] bytes = readStream(inputStream);
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // The sample size is fixed at 2 and does not depend on the bounds just measured, so each
        // side is halved. For example, a 2000x1000 image decodes to 1000x500.
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then returns all bytes. The
     * whole content is held in memory, twice briefly, during toByteArray.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        // The caller's stream is closed here, so it must not be reused after this call.
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Same getprop pattern as the boundary readers, but the fallback for an unset property is 0
     * rather than -1.
     */
    public static int get2DLoadingStatus() {
        String status = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + "persist.pvr.loadanim");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            status = input.readLine();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (status != null && !status.isEmpty())
        {
            return  Integer.parseInt(status);
        }
        return 0;
    }

    /**
     * Same getprop pattern, also with 0 for an unset property.
     */
    public static int getWFDEnableStatus() {
        String status = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + "persist.pvr.wfd.enable");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            status = input.readLine();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (status != null && !status.isEmpty())
        {
            return  Integer.parseInt(status);
        }
        return 0;
    }

    /**
     * Maps the MSAA level to one fixed option word before the native init. For example, msaa 4
     * gives 0x10400. Any value other than 0, 2, 4 or 8, such as 1 or 16, is logged as an error and
     * the native call is skipped entirely.
     */
    public static void initPortalSdk(int msaa){
        Log.d(TAG,"initPortalSdk enter " + msaa);
        int sdk_options;

        // SDK config option flags combined with the MSAA level
        if (msaa == 0)
            sdk_options = 0x10000;
        else if (msaa == 2)
            sdk_options = 0x10200;
        else if (msaa == 4)
            sdk_options = 0x10400;
        else if(msaa == 8)
            sdk_options = 0x10800;
        else
        {
            Log.e(TAG, "msaa is " + msaa);
            return;
        }
        QuasavexSDK.nativeInitPortalSdk(sdk_options);
    }

    /**
     * True when the property has any non-empty value; the path text itself is not checked or
     * returned.
     */
    public static boolean getSeeThroughSettingExist() {
        String status = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + "sys.pxr.boundary_path");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            status = input.readLine();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return (status != null && !status.isEmpty());
    }

/**
 * Sends -1 as the extra type to mean no key. The overload below rejects negative codes, so only
 * this version sends -1. No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
 */
public static void Pvr_callSeeThroughSetting(Context context){
        Log.i("Boundary", "Pvr_callSeeThroughSetting(). extra_type = " + "nothing");
        Intent intent = new Intent();
        intent.setClassName(SEETHROUGH_SETTING_PACKAGE_NAME,SEETHROUGH_SETTING_CLASS_NAME);
        intent.putExtra("intent_extra_type", -1);
        context.startActivity(intent);
    }

    /**
     * Negative key codes are dropped with a log line, and no activity is started.
     */
    public static void Pvr_callSeeThroughSetting(Context context, int keyCode){
        if (keyCode < 0) {
            Log.i(TAG, "Boundary wrong key code, donot call seethrough setting");
            return;
        }
        Log.i("Boundary", "Pvr_callSeeThroughSetting(). extra_type = " + keyCode);
        Intent intent = new Intent();
        intent.setClassName(SEETHROUGH_SETTING_PACKAGE_NAME,SEETHROUGH_SETTING_CLASS_NAME);
        intent.putExtra("intent_extra_type", keyCode);
        context.startActivity(intent);
    }

    /**
     * Builds the toast request and sends it as a service start to the agent package. In mirroring
     * mode it returns before doing anything. A null text picks a default message by the default
     * locale's language, and empty colour or size strings get defaults.
     */
    public static void startToastActivity(Activity activity, String text, String textColor, String textSize, String backColorString)
    {
        if(isMirroringMode(activity))
        {
            Log.d(TAG,"mirroring return");
            return;
        }
        if (text == null)
        {
            String language = Locale.getDefault().getLanguage();
            // Each comparison code is taken from a Locale so that it has the same normalised form
            // that Locale.getDefault().getLanguage() returns.
            String  zh = new Locale("zh").getLanguage();
            String  ja = new Locale("ja").getLanguage();
            String  en = new Locale("en").getLanguage();
            if (en.equals(language))
            {
                text = "U+VR can be used normally only\n through permissions on the smartphone";
                // Only the English default overrides textSize, even one the caller passed. The
                // other languages keep the caller's size, or "13" when it is empty.
                textSize = "12";
            }else if (zh.equals(language))
            {
                text = "需要在手机上通过\n权限才能正常使用U+VR.";
            }
            else if (ja.equals(language))
            {
                text = "スマートホンで権限許可\nしてから、U+VRをご使用ください";
            }
            else
            {
                text = "휴대폰에서 접근 권한을 허용해야\n U+VR을 정상적으로 이용할 수 있습니다.";
            }
        }
        // Colours are passed as hex strings without a leading #, the same format as these
        // defaults.
        if(textColor==null||"".equals(textColor)){
            textColor="ffffff";
        }
        if(backColorString==null||"".equals(backColorString)){
            backColorString="111111";
        }
        if(textSize==null||"".equals(textSize)){
            textSize="13";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("textColor",textColor);
            jsonObject.put("textSize",textSize);
            jsonObject.put("text",text );
            jsonObject.put("backgroundColor",backColorString );
            // "screen" is always "portrait"; callers cannot change it.
            jsonObject.put("screen", "portrait");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent toastIntent = new Intent();
        toastIntent.setAction(agentAction);
        toastIntent.setPackage(agentPackageName);
        toastIntent.putExtra("toast_flag", jsonObject.toString());
        Log.d(TAG,"start the toast fore");
        // This is a service start, not an activity start, so the agent package decides how the
        // toast is shown. finishToastActivity uses the same action, package and toast_flag extra
        // to close it.
        activity.startService(toastIntent);
    }

    /**
     * Sends {"finish":"finish"} on the same channel as startToastActivity. Like that method, it is
     * skipped in mirroring mode, so both calls behave the same way for a given manifest.
     */
    public static void finishToastActivity(Activity activity)
    {
        if(isMirroringMode(activity))
        {
            Log.d(TAG,"mirroring return");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("finish", "finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent toastIntent = new Intent();
        toastIntent.setAction(agentAction);
        toastIntent.setPackage(agentPackageName);
        toastIntent.putExtra("toast_flag", jsonObject.toString());
        Log.d(TAG,"finish the toast fore");
        activity.startService(toastIntent);
    }

    /**
     * Returns the child index of view. If view is not a direct child, the loop runs to the end and
     * the result is parent.getChildCount(), not -1.
     */
    public static int indexOfViewInParent(View view, ViewGroup parent) {
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view)
                break;
        }
        return index;
    }

    /**
     * First requires the whole measured size to be on screen. It then climbs the parent chain: a
     * parent that is not VISIBLE, or any later sibling at some level whose visible rect intersects
     * the view, counts as covered. Reaching a parent that is not a ViewGroup (the view root)
     * without a hit means not covered.
     */
    public static boolean isViewCovered(final View view) {
        View currentView = view;
        Rect currentViewRect = new Rect();
        boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);
        // getGlobalVisibleRect gives only the clipped, visible part. For example, a 100x50 view
        // showing only 100x30 fails the height test and is reported as covered.
        boolean totalViewVisible = currentViewRect.bottom - currentViewRect.top >= view.getMeasuredHeight()
                && currentViewRect.right - currentViewRect.left >= view.getMeasuredWidth();
        if (!partVisible || !totalViewVisible) {
            return true;
        }
        while (currentView.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) currentView.getParent();
            if (currentParent.getVisibility() != View.VISIBLE) {
                return true;
            }
            // siblings drawn after the current view may overlap it
            int start = indexOfViewInParent(currentView, currentParent) + 1;
            // Only children after the current view are checked, since they are drawn on top. The
            // view's own rect is compared at every level, not the ancestor's, so an overlap
            // anywhere in a later subtree counts.
            for (int i = start; i < currentParent.getChildCount(); i++) {
                Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                View otherView = currentParent.getChildAt(i);
                Rect otherViewRect = new Rect();
                otherView.getGlobalVisibleRect(otherViewRect);
                if (Rect.intersects(viewRect, otherViewRect)) {
                    return true;
                }
            }
            // Moving up one level means the next pass compares the view against the siblings of
            // its ancestor.
            currentView = currentParent;
        }
        return false;
    }
    /**
     * Asks for READ_EXTERNAL_STORAGE at runtime on API 23 and above when it is not granted, using
     * request code 0. The outcome arrives later in the activity's onRequestPermissionsResult, not
     * here.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG,"To request permission");
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to Settings.System, which needs the WRITE_SETTINGS permission; without it putInt
     * throws a SecurityException that is not caught here. The change is system-wide, not limited
     * to this app.
     */
    public static void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

    }
    // open auto adjust brightness
    public static void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    // set brightness
    public static void setBrightness(Activity context, int brightness) {

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Maps a 0-255 level to the window's 0-1 range. For example, 128 gives about 0.502 and 255
        // gives 1.0. The value affects only this activity's window.
        lp.screenBrightness = brightness * (1f / 255f);
        Log.d(TAG, "set  lp.screenBrightness == " + lp.screenBrightness);
        context.getWindow().setAttributes(lp);

    }

    /**
     * Below API 23 storage permission is granted at install time, so the method returns true
     * without checking.
     */
    public static boolean hasStoragePermission(Activity activity)
    {
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

 /**
  * Finds this app's task among the running tasks and asks ActivityManager to move it to the front.
  * moveTaskToFront needs the REORDER_TASKS permission.
  */
 public static void setTopApp(Context context) {
        Log.i(TAG, "Shell setTopApp moveTaskToFront");
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are looked at. The first task whose top activity belongs to this
        // package is moved and the loop stops, so any later task of the same package is left in
        // place.
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(100);
         for (ActivityManager.RunningTaskInfo task : tasks) {
             if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                 mActivityManager.moveTaskToFront(task.id, 0);
                 break;
             }
         }
    }

    /**
     * Reacts to screen power broadcasts. Only screen-on does anything: it brings the app back to
     * the front through setTopApp. Screen-off is only logged.
     */
    public static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.i(TAG, "Shell MyBroadcastReceiver onReceive screen on");
                setTopApp(context);

            } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.i(TAG, "Shell MyBroadcastReceiver onReceive screen off");
            }
        }
    }

}
