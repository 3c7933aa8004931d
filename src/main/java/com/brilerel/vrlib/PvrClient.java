/*
 * Connects a VR service manager, native code and the host Activity. The constructor stores the
 * context in a static field shared by every helper here and registers a disconnect receiver when
 * that context is a UnityPlayerNativeActivityPico. It obtains a PvrServiceManager only when
 * VRConfigUtils selects the Java service, and most instance methods forward to that manager.
 * Service status callbacks and key events become Messages for MessageHandler, which broadcasts
 * disconnects, notifies Unity of orientation resets, or runs handleKeyEvent to change volume, open
 * the VR launcher or inject Android key events. Two static threads poll in the background while
 * VRDataUtils reports a second screen.
 */
package com.brilerel.vrlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.brilerel.aosoperation.SysActivity;
import com.prilevik.pvrservice.BatteryInfo;
import com.prilevik.pvrservice.ClientStatusCallback;
import com.prilevik.pvrservice.DisplayInfo;
import com.prilevik.pvrservice.DisplayInterruptCallback;
import com.prilevik.pvrservice.LensParameters;
import com.prilevik.pvrservice.PvrServiceManager;
import com.prilevik.pvrservice.TrackingData;
import com.prilevik.pvrservice.VersionInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivityPico;

/**
 * This class contains all the java function wrapper, about PVR service connection, rendering,
 * tracking, sensor fusion.
 */

public class PvrClient implements ClientStatusCallback, DisplayInterruptCallback
{
    public static final String TAG = "PvrClient";

    /**
     * Status codes compared against cmd in onClientStatusChanged; some are reused as Message.what
     * values. Only 4, 11, 12 and 13 lead to any action or log beyond the first line.
     */
    public static final int PVR_CLIENT_STATUS_CONNECTED = 0;
    public static final int PVR_CLIENT_STATUS_DISCONNECTED = 1;
    public static final int PVR_CLIENT_STATUS_PERFORMACE_CHANGE = 2;
    public static final int PVR_CLIENT_STATUS_EXTERNAL_HMD_CONNECTED = 3;
    public static final int PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED = 4;
    public static final int PVR_CLIENT_STATUS_CONTROLLER_CONNECTED = 5;
    public static final int PVR_CLIENT_STATUS_CONTROLLER_DISCONNECTED = 6;
    public static final int PVR_CLIENT_STATUS_PLATFORM_DISPLAY_ON = 7;
    public static final int PVR_CLIENT_STATUS_PLATFORM_DISPLAY_OFF = 8;
    public static final int PVR_CLIENT_STATUS_PLATFORM_SYSTEM_WAKEUP = 9;
    public static final int PVR_CLIENT_STATUS_PLATFORM_SYSTEM_SLEEP = 10;
    public static final int PVR_CLIENT_STATUS_ORIENTATION_RESETTED = 11;
    public static final int PVR_CLIENT_STATUS_KEY_EVENT = 12;
    public static final int PVR_CLIENT_STATUS_PSENSOR_EVENT = 13;
    /**
     * Compared with VRDataUtils.getDisplayType results in getMainDisplayId to pick the launch
     * display.
     */
    public static final int DISPLAY_TYPE_BUILT_IN = 1;//内置屏幕

    /**
     * Lies outside 0 to 13, so key messages cannot collide with status codes forwarded as
     * Message.what to the same handler.
     */
    public static final int MSG_KEY_EVENT = 1000;

    /**
     * Action and package address the service started with the startBlackScreen extra when the home
     * key is released in bypass mode.
     */
    public static final String servicePackageName = "com.quasavex.hummingbirdsvc";
    public static final String serviceClassName = "com.quasavex.picovrlib.hummingbird.HummingBirdControllerService";
    public static final String serviceAction = "com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService";

    /**
     * Stays null unless VRConfigUtils.isJavaService() returned true at construction. The
     * forwarding methods below dereference it directly, while the getters catch the resulting
     * exception and return null.
     */
    public PvrServiceManager mManager = null;
    
    /**
     * Static and overwritten by every constructor call, so all instances, the receiver, the
     * handler and both threads act on the most recently supplied context.
     */
    static Context context;
    /**
     * Static so getPSensorStatus can be read without an instance; written from
     * onClientStatusChanged through setPSensorStatus.
     */
    private static int psensorStatus = 0;

    /**
     * Non-null only when the context is the Unity activity; onDestroy unregisters it under the
     * same check.
     */
    private PvrReceiver receiver = null;

    class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the handler's Looper thread, so activity and Unity calls below happen there
            // rather than on the thread that sent the message.
            switch(msg.what)
            {
                case MSG_KEY_EVENT:
                    PvrKeyEvent pke = (PvrKeyEvent)msg.obj;
                    handleKeyEvent(pke);
                    break;
                // Re-broadcasts the disconnect so that PvrReceiver, registered in the constructor,
                // finishes the Unity activity.
                case PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED:
                    if(context != null)
                    {
                        if(context instanceof UnityPlayerNativeActivityPico)
                        {
                            Log.d(TAG, "HMD_DISCONNECTED");
                            Intent intent = new Intent(QuasavexSDK.ACTION_HMD_DISCONNECTED);
                            context.sendBroadcast(intent);
                        }
                    }
                    break;
                case PVR_CLIENT_STATUS_ORIENTATION_RESETTED:
                    // Unity is messaged only when HomeKeyReceiver holds a target object name; null
                    // and empty names both count as unset.
                    if(context != null && HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals(""))
                    {
                        Log.d(TAG, "notify the orientation reseted");
                        UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "onHmdOrientationReseted", "");
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs
     * PvrClient; queued key events and startUVR run there.
     */
    MessageHandler handler = new MessageHandler();

    public PvrClient(Context context)
    {
        PvrClient.context = context;

        // Registers only for the Unity activity, matching the unregister check in onDestroy so the
        // two stay paired.
        if(!isNonUnityContext())
        {
            receiver = new PvrReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(QuasavexSDK.ACTION_HMD_DISCONNECTED);
            PvrClient.context.registerReceiver(receiver, filter);
        }

        // Without the Java service flag no manager is created, and every manager-backed method
        // here then depends on mManager being null.
        if(VRConfigUtils.isJavaService())
        {
            mManager = PvrServiceManager.getInstance(context, handler);
        }
    }

    public class PvrReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent)
        {
            Log.d(TAG, "onReceive = " + intent.getAction());
            if(intent.getAction().equals(QuasavexSDK.ACTION_HMD_DISCONNECTED))
            {
                if(context != null)
                {
                    if(context instanceof UnityPlayerNativeActivityPico)
                    {
                        ((Activity)context).finish();
                    }
                }
            }
        }
    }
    
    /**
     * Returns null when the manager call throws, which includes the case where mManager was never
     * created.
     */
    public DisplayInfo getDisplayInfo()
    {
        DisplayInfo displayInfo = null;

        try {
            displayInfo = mManager.getDisplayInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayInfo;
    }
    
    public LensParameters getLensInfo()
    {
        LensParameters lensInfo = null;

        try {
            lensInfo = mManager.getLensInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lensInfo;
    }

    /**
     * Decides receiver registration, which keys dispatchKeyEvent queues, and which key code the
     * confirm key injects.
     */
    private boolean isNonUnityContext()
    {
        return !((Activity)context instanceof UnityPlayerNativeActivityPico);
    }

    /**
     * Registers this object so onClientStatusChanged receives status codes; needs a manager, so it
     * only works after construction with the Java service.
     */
    public int setClientStatusCallback()
    {
        return mManager.setClientStatusCallback(this);
    }

    /**
     * After this registration, timestamps arrive in onDisplayInterrupt, which passes them to the
     * native displayInterrupt.
     */
    public int setDisplayInterruptCallback()
    {
        return mManager.setDisplayInterruptCallback(this);
    }
    
    public int setThreadPriority(int tid, int policy, int priority)
    {
        return mManager.setThreadPriority(tid, policy, priority);
    }

    public int setThreadAffinity(int tid, int core_mask, boolean is_main_thread)
    {
        return mManager.setThreadAffinity(tid, core_mask, is_main_thread);
    }
    
    public int startVRMode()
    {
        return mManager.startVRMode();
    }

    /**
     * Stop VR mode
     */
    public int stopVRMode()
    {
        return mManager.stopVRMode();
    }
    
    public int setTrackingMode(int mode)
    {
        return mManager.setTrackingMode(mode);
    }

    /**
     * reset to sensor center
     */
    public int resetTracking(int pos)
    {
        return mManager.resetTracking(pos);
    }

    /**
     * Implemented in native code loaded elsewhere; initNative and these methods need that library
     * loaded before they are called.
     */
    public native void clientStatusNotify(int cmd, int[] args, int len);
    
    public native void displayInterrupt(long timestamp);

    /**
     * Identical to getTrackingDataExt, including returning null when the manager call throws.
     */
    public TrackingData getTrackingData(long predict_time)
    {
        return getTrackingDataExt(predict_time);
    }

    public TrackingData getTrackingDataExt(long predict_time)
    {
        TrackingData trackingData = null;

        try {
            trackingData = mManager.getTrackingDataExt(predict_time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackingData;
    }

    public int setSensorEventCallback()
    {
        return 0;
    }
    @Override
    public void onClientStatusChanged(int cmd, int[] args)
    {
        Log.d(TAG, "args0 = " + cmd);
        switch (cmd)
        {
            // Work that touches the activity or Unity goes through handler; the p-sensor value is
            // stored at once on the calling thread.
            case PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED:
                handler.sendEmptyMessage(PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED);
                break;
            case PVR_CLIENT_STATUS_KEY_EVENT:
                // Reads args[0] and args[1], so key status events must carry at least two
                // arguments or this line throws.
                Log.d(TAG, "arg1[0] = " + args[0] + "arg1[1] = " + args[1]);
                break;
            case PVR_CLIENT_STATUS_PSENSOR_EVENT:
                Log.d(TAG,"psensor status callback: "+ args[0]);
                setPSensorStatus(args[0]);
                break;
            case PVR_CLIENT_STATUS_ORIENTATION_RESETTED:
                handler.sendEmptyMessage(PVR_CLIENT_STATUS_ORIENTATION_RESETTED);
                break;
            default:
                break;
        }
    }

    /**
     * Matched against the top activity's package and class in CheckThread to detect that the
     * permission dialog is showing.
     */
    static private String permissionInstallerPackage = "com.google.android.packageinstaller";
    static private String permissionActivityClassName = "com.android.packageinstaller.permission.ui.GrantPermissionsActivity";

    /**
     * Polls the top task while bypass_presentation is not 1 and a second screen exists. When the
     * permission dialog is on top, it reapplies brightness on the UI thread and starts the toast
     * activity, then blocks on lock. To end it, another thread sets needQuit and notifies lock.
     */
    public static class CheckThread extends Thread
    {
        private Context context = null;
        private Object lock = null;

        private boolean needQuit = false;
        private ComponentName topActivity = null;
        /**
         * Starts true; set to false, the loop polls again at once instead of waiting, and finding
         * the dialog sets it back to true.
         */
        private boolean needWait = true;
        public CheckThread(Context context, Object lock)
        {
            this.context = context;
            this.lock = lock;
        }

        @Override
        public void run()
        {
            if(UnityPlayerNativeActivityPico.bypass_presentation != 1)
            {
                if(VRDataUtils.isHDMISecondScreenExist(context))
                {
                    while(!needQuit)
                    {
                        // Null when the task query fails; the null check below then skips the
                        // dialog handling for this pass.
                        topActivity = PvrClient.getCurrentActivity(context);

                        if(topActivity != null && topActivity.getClassName().equals(permissionActivityClassName) && permissionInstallerPackage.equals(topActivity.getPackageName()))
                        {
                            if(UnityPlayerNativeActivityPico.activitypico != null)
                            {
                                UnityPlayerNativeActivityPico.activitypico.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // Reads the current system brightness and applies it
                                            // as the window brightness of the context activity.
                                            // This needs the context to be an Activity.
                                            int oldValue = SysActivity.Pvr_GetScreen_Brightness(context);
                                            SysActivity.Pvr_setAPPScreen_Brightness((Activity)context, oldValue);
                                        }
                                        catch (Exception e)
                                        {
                                            Log.d(TAG, e.toString());
                                        }
                                    }
                                });
                            }

                            UnityPlayerNativeActivityPico.startToastActivity((Activity)context, null, null, null, null);
                            Log.d(TAG, "go to toast");
                            needWait = true;
                        }

                        if(!needWait)
                        {
                            continue;
                        }

                        // wait must be called while holding lock's monitor. It returns on notify
                        // or on an interrupt, and the interrupt is swallowed here.
                        synchronized (lock)
                        {
                            try
                            {
                                Log.d(TAG, "wait start");
                                lock.wait();
                                Log.d(TAG, "wait end");
                            }
                            catch (InterruptedException e)
                            {
                                e.toString();
                            }
                        }

                        // Checked after waking, so a quit request paired with notify ends the loop
                        // before another poll.
                        if(needQuit)
                        {
                            Log.d(TAG, "go to quit");
                            break;
                        }
                    }

                    Log.d(TAG, "CheckThread exit");
                }
                else
                {
                    Log.d(TAG, "mirroring or not lg return");
                }
            }
            else
            {
                Log.d(TAG, "mirroring or not lg return");
            }
        }

        public void setNeedQuit(boolean flag)
        {
            needQuit = flag;
        }

        public void setNeedWait(boolean flag)
        {
            needWait = flag;
        }
    }

    /**
     * After an initial 4 s delay, polls the native battery level. Levels 1 to 5 while activated
     * and with a Unity target send hmdLowBatteryCallback with "5" and stretch the interval.
     */
    public static class HmdBatteryCheckThread extends Thread
    {
        public static final String TAG = "HmdBatteryCheckThread";
        private int intervalMs = 1000 * 4;
        /**
         * Checked once per loop, so a quit takes effect only after the current sleep, which can
         * last up to 60 s.
         */
        public boolean needQuit = false;
        public Context mContext = null;

        public HmdBatteryCheckThread(Context context)
        {
            mContext = context;
        }

        @Override
        public void run()
        {
            Log.d(TAG, TAG + " start");
            if(!VRDataUtils.isHDMISecondScreenExist(mContext))
            {
                Log.d(TAG, TAG + " return");
                return;
            }

            try
            {
                // Delays the first reading by the starting 4000 ms interval.
                Thread.sleep(intervalMs);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            Log.d(TAG, TAG + " start1");
            while(!needQuit)
            {
                int level = PvrClient.getHmdBatteryLevel();
                if(UnityPlayerNativeActivityPico.isActivated && level <= 5 && level > 0  && HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals(""))
                {
                    Log.d(TAG, "hmd battery level = " + level + " Unity = " + HomeKeyReceiver.unityObjectName);
                    UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "hmdLowBatteryCallback", "" + 5);
                    intervalMs = 60 * 1000;//低电量警报之后，下一次的检查时间设为60s
                }

                // Levels of 0 or below leave the interval unchanged. A reading of 3 alerts and
                // sets 60000 ms, a later 3 alerts again, and a reading of 40 returns it to 4000
                // ms.
                if(level > 5)
                {
                    intervalMs = 1000 * 4;
                }

                try
                {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, TAG + " exit");
        }

        public void setNeedQuit(boolean flag)
        {
            needQuit = flag;
        }
    }

    /**
     * Takes the first entry of getRunningTasks(1). An empty list or a failing call is caught and
     * gives null.
     */
    public static ComponentName getCurrentActivity(Context context)
    {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        try
        {
            return manager.getRunningTasks(1).get(0).topActivity;
        }
        catch (Exception e)
        {
            Log.d(TAG, "CheckThread " + e.toString());
        }

        return null;
    }

    public static boolean assertHmdConnect(Activity activity)
    {
        return true;
    }

    /**
     * Immutable carrier that lets dispatchKeyEvent pass the key fields through Message.obj to
     * handleKeyEvent.
     */
    public static class PvrKeyEvent
    {
        public final int keyValue;
        public final int keyAction;
        public final int repeatCount;

        public PvrKeyEvent(int keyValue, int keyAction, int repeatCount)
        {
            super();
            this.keyValue = keyValue;
            this.keyAction = keyAction;
            this.repeatCount = repeatCount;
        }
    }

    /**
     * Posted 400 ms after asking the service for a black screen. In bypass mode it starts the VR
     * launcher on the built-in display, then finishes the current activity even if the launch
     * threw.
     */
    public Runnable startUVR = new Runnable()
    {
        @Override
        public void run() {
            if(UnityPlayerNativeActivityPico.bypass_presentation == 1)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(QuasavexSDK.VR_LAUNCHER_PACKAGE_NAME, QuasavexSDK.VR_LAUNCHER_CLASS_NAME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                try {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    // ActivityOptions.setLaunchDisplayId needs API level 26 or higher.
                    options.setLaunchDisplayId(getMainDisplayId());
                    Log.d(TAG, "start launcher for mirroring");
                    context.startActivity(intent, options.toBundle());
                    Log.d(TAG, "mirroring - finish self");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                ((Activity)context).finish();
            }
        }
    };

    /**
     * Returns the id of the first display typed DISPLAY_TYPE_BUILT_IN. If none matches it returns
     * 0, which equals Display.DEFAULT_DISPLAY.
     */
    public int getMainDisplayId()
    {
        int mainDisplayId = 0;
        DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays();
        for(Display display : displays)
        {
            if(VRDataUtils.getDisplayType(display) == DISPLAY_TYPE_BUILT_IN)
            {
                mainDisplayId = display.getDisplayId();
                break;
            }
        }

        Log.d(TAG,"main display id is " + mainDisplayId);
        return mainDisplayId;
    }

    /**
     * Set when a long home press resets tracking, so the release that follows does not also open
     * the launcher; that release clears it.
     */
    public boolean reset = false;

    /**
     * Outside Unity only keyValue 2 is queued; inside Unity every key is queued, but only in phone
     * HMD mode.
     */
    public void dispatchKeyEvent(int keyValue, int keyAction, int repeatCount)
    {
        if((isNonUnityContext() && keyValue == 2) || (!isNonUnityContext() && VRConfigUtils.isPhoneHmdMode()))
        {
            Message msg = Message.obtain();
            msg.what = MSG_KEY_EVENT;
            msg.obj = new PvrKeyEvent(keyValue, keyAction, repeatCount);
            handler.sendMessage(msg);
        }
    }

    public void handleKeyEvent(PvrKeyEvent pke)
    {

        int keyValue = pke.keyValue;
        int keyAction = pke.keyAction;
        int repeatCount = pke.repeatCount;

        // key values: 0 home, 1 back, 2 confirm, 3 volume up, 4 volume down
        switch (keyValue)
        {
            case 3:
            case 4:
                // Only action 1 changes the volume. With the modulo below, repeats 0, 3 and 6
                // adjust it, while 1, 2, 4 and 5 do not.
                if(keyAction == 1)
                {
                    // Acting on every third repeat limits how fast the volume changes while a key
                    // is held.
                    if(repeatCount % 3 == 0)
                    {
                        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyValue == 3 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    }
                }
                break;
            case 0:
                if(keyAction == 1)
                {
                    // Fires once per hold, at the first event with ten or more repeats, because
                    // reset stays true until the matching action 0 event.
                    if(repeatCount >= 10 && !reset)
                    {
                        resetTrackingForHmd(1);
                        reset = true;
                    }
                }
                // A release after a completed reset only clears the flag; otherwise it opens the
                // launcher unless this app is the launcher.
                if(keyAction == 0)
                {
                    if(!reset)
                    {
                        if(context.getPackageName().equals(QuasavexSDK.VR_LAUNCHER_PACKAGE_NAME))
                        {
                            Log.d(TAG, "current is vr launcher,return");
                            return;
                        }

                        if(UnityPlayerNativeActivityPico.bypass_presentation == 1)
                        {
                            Intent intent = new Intent();
                            intent.setAction(serviceAction);
                            intent.setPackage(servicePackageName);
                            intent.putExtra("startBlackScreen", true);
                            context.startService(intent);

                            Log.d(TAG, "post startUVR");
                            // Removing first means repeated releases within 400 ms leave only the
                            // latest startUVR pending.
                            handler.removeCallbacks(startUVR);
                            handler.postDelayed(startUVR, 400);
                        }
                        else
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setClassName(QuasavexSDK.VR_LAUNCHER_PACKAGE_NAME, QuasavexSDK.VR_LAUNCHER_CLASS_NAME);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                            try {
                                Log.d(TAG, "start launcher");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        reset = false;
                    }
                }
                break;

            case 1:
            case 2:
            {
                // Swaps the codes: keyAction 1 becomes 0 (KeyEvent.ACTION_DOWN) and 0 becomes 1
                // (ACTION_UP), so action 1 means press here, as in the volume and home cases.
                int eventAction = (keyAction + 1) % 2;
                int keyCode = KeyEvent.KEYCODE_BACK;
                if(keyValue != 1)
                {
                    // The confirm key becomes BUTTON_A outside Unity and DPAD_CENTER inside it;
                    // the back key is always KEYCODE_BACK.
                    keyCode = isNonUnityContext() ? KeyEvent.KEYCODE_BUTTON_A : KeyEvent.KEYCODE_DPAD_CENTER;
                }
                // Built before the hop to the UI thread and captured as final, so the Runnable
                // dispatches exactly this event to the activity.
                final KeyEvent keyEvent = new KeyEvent(eventAction, keyCode);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).dispatchKeyEvent(keyEvent);
                    }
                });
            }
            break;
            default:

                break;
        }
    }

    public void onPause()
    {

    }

    public void onResume()
    {

    }

    /**
     * Unregisters under the same Unity check as the constructor, then releases the manager. An
     * exception at either step, including a null manager, is logged and skips the steps after it.
     */
    public void onDestroy()
    {
        Log.d(TAG, "PvrClient destroyed!");
        try
        {
            if(!isNonUnityContext())
            {
                Log.d(TAG, "PvrClient destroyed mReceiver!");
                context.unregisterReceiver(receiver);
            }

            mManager.onDestroy();
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.toString());
        }
    }

    public native void initNative();

    /**
     * Passes service display interrupts to native code on whatever thread delivers them.
     */
    @Override
    public void onDisplayInterrupt(long timestamp)
    {
        displayInterrupt(timestamp);
        return ;
    }
    
    
    /**
     * The toString log sits inside the try, so a null result from the manager is caught and also
     * returned as null.
     */
    public BatteryInfo getHmdBatteryInfo()
    {
        BatteryInfo mBatteryInfo = null;
        try {
            mBatteryInfo =  mManager.getBatteryInfo();
            Log.d(TAG, "getBatteryInfo " + mBatteryInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBatteryInfo;
    }
    
    public VersionInfo getVersionInfo()
    {
        VersionInfo mVersionInfo = null;

        try {
            mVersionInfo = mManager.getVersionInfo();
            Log.d(TAG, "getVersionInfo " + mVersionInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mVersionInfo;
    }

    /**
     * Static natives, so the static battery thread can call getHmdBatteryLevel without a PvrClient
     * instance.
     */
    public native static int getHmdBatteryStatus();

    public native static int getHmdBatteryLevel();

    public native static void resetTrackingForHmd(int pos);
    
    /**
     * Returns the last value from a status-13 callback, or 0 if none has arrived.
     */
    public static int getPSensorStatus()
    {
        return psensorStatus;
    }
    
    public void setPSensorStatus(int status)
    {
        psensorStatus = status;
    }

    /**
     * Like the other forwarding methods, it requires mManager, which exists only when the Java
     * service was selected.
     */
    public int hmdIsExist()
    {
        return mManager.hmdIsExist();
    }

    public int hmdSetScreenBrightness(int brightness)
    {
        return mManager.hmdSetScreenBrightness(brightness);
    }

    public int hmdGetScreenBrightness()
    {
        return mManager.hmdGetScreenBrightness();
    }


}
