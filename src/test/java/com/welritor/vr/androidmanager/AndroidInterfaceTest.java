/*
 * Checks the Unity-facing device bridge: package install and removal events, the installed-app
 * list, package size, battery, volume, brightness, eye protection and ping. Setup launches the
 * Unity activity, takes its application and initialises the bridge singleton, which teardown
 * releases. Results reach Unity as messages logged under the Unity tag. Many of them come from the
 * bridge's worker thread, so awaitUnityMessages polls while settle() idles every looper.
 */
package com.welritor.vr.androidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.OnPackageStatsListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.PackageStatsManager;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AndroidInterfaceTest {
    private AndroidInterface bridge;
    private Application app;

    @Before
    public void init() {
        // Launching the Unity activity sets the static activity references before the bridge is
        // initialised.
        app = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get().getApplication();
        bridge = AndroidInterface.getInstance();
        bridge.init(null);
    }

    @After
    public void release() {
        bridge.release();
    }

    /** Lets the main looper and the bridge's worker thread run. */
    private static void settle() {
        // Every looper is idled, not only the main one, so the worker thread's queue also runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits, up to two seconds, for the worker thread to send this many messages to Unity. */
    private static List<String> awaitUnityMessages(int count) throws InterruptedException {
        // The messages seen are returned even when fewer than count arrived, so a failing assert
        // shows the actual list.
        for (int i = 0; i < 200 && unityMessages().size() < count; i++) {
            Thread.sleep(10);
            settle();
        }
        return unityMessages();
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // versionName 1.2, an unset versionCode of 0 and no label are what the expected JSON below
        // shows, with appName equal to the package name.
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void installsAndRemovalsReachUnity() throws Exception {
        bridge.getApkUtils().setOnApkSuccessListener("Apps", "onSuccess");
        bridge.getApkUtils().setOnApkFailedListener("Apps", "onFailed");
        install("com.example.game");
        // From the prefixes below, event 1 is an install and event 2 a removal.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        awaitUnityMessages(1);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        awaitUnityMessages(2);
        // The silent install needs a legacy PackageManager method that API 35 lacks, so it takes
        // the error path; the uninstall is finished by the package manager.
        bridge.getApkUtils().installApk("/sdcard/game.apk");
        bridge.packageInstalled("com.example.other", -4);
        bridge.getApkUtils().uninstallApk("com.example.game");
        bridge.getApkUtils().uninstallApk("com.example.absent");
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        // Six messages: two from the broadcasts above and four from the calls that follow.
        List<String> messages = awaitUnityMessages(6);
        assertEquals("UnitySendMessage Apps.onSuccess(1;{\"packageName\":\"com.example.game\",\"appName\":\"com.example.game\",\"versionName\":\"1.2\",\"versionCode\":0})", messages.get(0));
        assertEquals("UnitySendMessage Apps.onSuccess(2;{\"packageName\":\"com.example.game\",\"appName\":\"com.example.game\",\"versionName\":\"1.2\",\"versionCode\":0})", messages.get(1));
        assertEquals("UnitySendMessage Apps.onFailed(1;/sdcard/game.apk:-110)", messages.get(2));
        assertEquals("UnitySendMessage Apps.onFailed(1;com.example.other:-4)", messages.get(3));
        // The failure is sent at once, the success from the worker thread.
        assertTrue(messages.contains("UnitySendMessage Apps.onFailed(2;com.example.absent:-1)"));
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("UnitySendMessage Apps.onSuccess(2;{\"packageName\":\"com.example.game\"")));
        // The pending uninstall callback really removed the package from the package manager.
        assertFalse(app.getPackageManager().getInstalledPackages(0).stream().anyMatch(info -> info.packageName.equals("com.example.game")));
    }

    @Test
    public void appListIsLoadedForUnity() throws Exception {
        bridge.getAppUtils().setAllAppListener("Apps", "onAll");
        bridge.getAppUtils().loadAllApp();
        // The list reaches Unity as a JSON array of objects, each beginning with packageName.
        assertTrue(awaitUnityMessages(1).get(0).startsWith("UnitySendMessage Apps.onAll([{\"packageName\":\"com.cmcc.iWatchVRCardboard\""));
    }

    @Test
    public void packageSizeReachesTheListener() throws Exception {
        List<Boolean> results = new ArrayList<>();
        OnPackageStatsListener listener = (PackageStats stats, boolean succeeded) -> results.add(succeeded);
        // storageSize reports through the listener, and settle() runs it, so exactly one result is
        // recorded.
        new PackageStatsManager(app.getPackageManager(), listener).storageSize(app.getPackageName());
        settle();
        assertEquals(1, results.size());
    }

    @Test
    public void batteryVolumeAndBrightness() {
        // The broadcast is sticky, so the battery utilities can read it after it was sent: level
        // 45, scale 50 and plugged 2 come back as current, max and status.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("plugged", 2));
        assertEquals(45, bridge.getBatteryUtils().getCurrentBattery());
        assertEquals(50, bridge.getBatteryUtils().getMaxBattery());
        assertEquals(2, bridge.getBatteryUtils().getBatteryStatus());

        VolumeUtils volume = bridge.getVolumeUtils();
        volume.setVolumeChangedListener("Sound", "onVolume");
        volume.setVolume(7);
        assertEquals(7, volume.getCurrentVolume());
        // A volume above the maximum is clamped: max + 5 reads back as max.
        volume.setVolume(volume.getMaxVolume() + 5);
        assertEquals(volume.getMaxVolume(), volume.getCurrentVolume());
        // These two broadcasts yield a single onVolume message with no argument.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        settle();
        assertEquals(List.of("UnitySendMessage Sound.onVolume()"), unityMessages());

        BrightnessUtils brightness = bridge.getBrightnessUtils();
        brightness.setBrightness(200);
        assertEquals(200, brightness.getCurrentBrightness());
        assertEquals(255, brightness.getMaxBrightness());
        brightness.openBrightness(false);
        // openBrightness(false) writes "0" to sys.bl_on; the empty default would show nothing was
        // written.
        assertEquals("0", SystemPropertyUtils.get("sys.bl_on", ""));
    }

    @Test
    public void eyeProtectionToggleIsKept() {
        DeviceUtils device = bridge.getDeviceUtils();
        assertFalse(device.isOpenEyeProtectionMode());
        device.openEyeProtectionMode(true);
        assertTrue(device.isOpenEyeProtectionMode());
    }

    @Test
    public void pingReachesTheHostThatTheSettingNames() {
        SystemPropertyUtils.set("persist.vr.ping.host", "127.0.0.1");
        assertTrue(NetUtils.ping());
        SystemPropertyUtils.set("persist.vr.ping.host", "256.0.0.1");
        assertFalse(NetUtils.ping());
    }
}
