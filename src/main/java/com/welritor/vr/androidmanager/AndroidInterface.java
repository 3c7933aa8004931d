/*
 * Serves as the one entry point through which Unity reaches Android device features. init builds a
 * helper object per feature and hands each out through a getter. Package install and removal
 * results arrive through the OnPackageListener callbacks or through the system package broadcasts.
 * Both paths queue a message to a private HandlerThread, where AppUtils reloads, adds or removes
 * app entries one at a time. mCurrPackageName links the two paths so a package already reported by
 * a callback is not queued again when its broadcast arrives. Storage and volume broadcasts are
 * forwarded to StorageUtils and VolumeUtils, and release undoes the registrations made by init and
 * stops the worker thread.
 */
package com.welritor.vr.androidmanager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.OnPackageListener;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.welritor.vr.androidmanager.apk.ApkUtils;
import com.welritor.vr.androidmanager.app.AppUtils;
import com.welritor.vr.androidmanager.app.JAppInfo;
import com.welritor.vr.androidmanager.wifi.WifiUtils;
import com.unity3d.player.UnityPlayer;

public class AndroidInterface  implements OnPackageListener, AppUtils.OnAppChangedListener{

    private static final String TAG = "AndroidInterface";
    /**
     * Message codes handled by the worker-thread Handler: MSG_APP_LOAD_ALL carries no package
     * name, while MSG_APP_ADD and MSG_APP_REMOVE carry one in Message.obj.
     */
    private static final int MSG_APP_LOAD_ALL = 1;
    private static final int MSG_APP_ADD = 2;
    private static final int MSG_APP_REMOVE = 3;

    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * obtain an instance.
     */
    private static AndroidInterface mInstance;
    private Application mApp;

    private PackageManager mPackageManager;

    private HandlerThread mThread = null;//工作线程
    private Handler mHandler = null;//工作线程Handler

    private ApkUtils mApkUtils;//安装应用工具类
    private AppUtils mAppUtils;//获取所有应用信息工具类
    private BatteryUtils mBatteryUtils;//获取电量工具类
    private WifiUtils mWifiUtils;//WIFI相关功能
    private BrightnessUtils mBrightnessUtils;//亮度工具类
    private VolumeUtils mVolumeUtils;//音量工具类
    private TimeUtils mTimeUtils;//时间工具类
    private FotaUtils mFotaUtils;//升级工具类
    private WFDUtils mWFDUtils;
    private DeviceUtils mDeviceUtils;//设备工具类
    private StorageUtils mStorageUtils;//内存工具类

    /**
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static AndroidInterface getInstance(){
        if(mInstance == null){
            synchronized (AndroidInterface.class){
                if (mInstance == null){
                    mInstance = new AndroidInterface();
                }
            }
        }
        return mInstance;
    }

    private AndroidInterface(){

    }

    /**
     * 初始化 Application透传 自己没法拿到全局activity
     */
    public void init(Application app){

        L.d(TAG, "init " + (null != app));

        // A null argument falls back to the Application of Unity's current activity, so a caller
        // without its own Application reference can still initialise.
        if (null == app){
            mApp = UnityPlayer.currentActivity.getApplication();
        }else{
            mApp = app;
        }

        // Every helper is built before the worker thread starts and before any receiver is
        // registered, so a broadcast arriving at once finds mHandler, mStorageUtils and
        // mVolumeUtils ready.
        if(mApp != null){
            mPackageManager = mApp.getPackageManager();
            // ApkUtils and AppUtils receive this object, matching OnPackageListener and
            // AppUtils.OnAppChangedListener, the two interfaces this class implements.
            mApkUtils = new ApkUtils(mPackageManager, this);//apk安装Utils
            mAppUtils = new AppUtils(mApp.getApplicationContext(), this);//应用信息Utils
            mBatteryUtils = new BatteryUtils(mApp.getApplicationContext());//电量Utils
            mWifiUtils = new WifiUtils(mApp);//Wifi Utils
            mBrightnessUtils = new BrightnessUtils(mApp);//亮度Utils
            mVolumeUtils = new VolumeUtils(mApp);//音量Utils
            mTimeUtils = new TimeUtils();//时间Utils
            mFotaUtils = new FotaUtils(mApp);//升级Utils
            mWFDUtils = new WFDUtils(mApp);
            mDeviceUtils = new DeviceUtils(mApp);//设备Utils
            mStorageUtils = new StorageUtils(mApp);//内存Utils

            //开始工作线程
            startThread();
            //启动服务
            startControllerService();
            //注册安装广播
            registerInstallReceiver();
            //注册SDCard广播
            registerSdcardChangedReceiver();
            //注册音量广播
            registerVolumeChangeReceiver();

        }else{
            // No helper is created on this path; the exception is thrown and caught only to log a
            // stack trace, so every field keeps the value it had before.
            try {
                throw new Exception("Application is null.");
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "init-Application is null.");
            }
        }
    }

    /**
     * unity透传销毁通知
     */
    public void release(){
        //卸载安装广播
        unregisterInstallReceiver();
        //卸载SDCard广播
        unregisterSdcardChangedReceiver();
        //卸载音量广播
        unregisterVolumeChangeReceiver();

        // Receivers are unregistered first so broadcasts queue no new work; quitting the looper
        // then drops any reload, add or remove still waiting in the queue.
        mThread.quit();

        L.d(TAG, "release");

    }

    /**
     * 启动控制服务
     */
    private void startControllerService(){
        // Only fires a broadcast with this custom action; nothing here waits for or checks a
        // result.
        mApp.sendBroadcast(new Intent("com.welritor.start_controller_service"));
    }

    private void startThread(){


        // A single dedicated thread serialises all app-list work, so reload, add and remove never
        // overlap and stay off the caller's thread.
        mThread = new HandlerThread("android_unity");
        mThread.start();

        mHandler = new Handler(mThread.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes other than the three below are ignored.
                switch (msg.what){

                    case MSG_APP_LOAD_ALL:
                        mAppUtils.reloadAllApp();
                        break;
                    case MSG_APP_ADD:
                        mAppUtils.addApp((String) msg.obj);
                        break;
                    case MSG_APP_REMOVE:
                        mAppUtils.removeApp((String) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * obtainMessage takes a Message from the pool; strPkgName is null for MSG_APP_LOAD_ALL and is
     * cast back to String in handleMessage.
     */
    private void sendMsg(int msg, String strPkgName){
        Message message = mHandler.obtainMessage();
        message.what = msg;
        message.obj = strPkgName;
        mHandler.sendMessage(message);
    }

    @Override
    public void packageInstalled(String packageName, int returnCode) {

        L.d(TAG, "packageInstalled " + packageName + " " + (returnCode == PackageManager.INSTALL_SUCCEEDED ? "success" : "fail"));

        // On success the name is stored before the add is queued, so the ACTION_PACKAGE_ADDED
        // broadcast for the same package is skipped once rather than adding the app twice. On
        // failure nothing is queued and AppUtils gets the return code.
        if(returnCode == PackageManager.INSTALL_SUCCEEDED){
            mCurrPackageName = packageName;
            sendMsg(MSG_APP_ADD, packageName);
        }else{
            //安装应用失败
            mAppUtils.installError(packageName, returnCode);
        }
    }

    /**
     * Holds the package most recently reported by packageInstalled or packageDeleted until the
     * package receiver sees its broadcast and clears it. It has room for one name, so a second
     * success arriving before the first broadcast replaces the earlier name.
     */
    private String mCurrPackageName;

    @Override
    public void packageDeleted(String packageName, int returnCode) {

        L.d(TAG, "packageDeleted " + packageName + " " + (returnCode == PackageManager.DELETE_SUCCEEDED ? "success" : "fail"));

        // Uses the same de-duplication as packageInstalled, here for removals and
        // ACTION_PACKAGE_REMOVED.
        if(returnCode == PackageManager.DELETE_SUCCEEDED){
            mCurrPackageName = packageName;
            sendMsg(MSG_APP_REMOVE, packageName);
        }else{
            //卸载应用失败
            mAppUtils.deleteError(packageName, returnCode);
        }
    }

    /**
     * 应用安装/卸载成功
     */
    @Override
    public void onApkSuccess(int apkStatus, JAppInfo jAppInfo) {
        // Forwards directly to ApkUtils on the calling thread, without going through the worker
        // queue.
        mApkUtils.sendApkSuccess(apkStatus, jAppInfo);
    }

    /**
     * 应用安装/卸载失败
     */
    @Override
    public void onApkFailed(int apkStatus, String strMsg) {
        mApkUtils.sendAppFailed(apkStatus, strMsg);
    }

    @Override
    public void reloadAllApp() {
        // Runs the full reload on the worker thread, in order after any add or remove already
        // queued.
        sendMsg(MSG_APP_LOAD_ALL, null);
    }


    /**
     * This getter and the ones below return null until init has succeeded.
     */
    public ApkUtils getApkUtils(){
        return mApkUtils;
    }

    public AppUtils getAppUtils(){
        return mAppUtils;
    }

    public BatteryUtils getBatteryUtils(){
        return mBatteryUtils;
    }

    public WifiUtils getWifiUtils(){
        return mWifiUtils;
    }

    public BrightnessUtils getBrightnessUtils(){
        return mBrightnessUtils;
    }

    public VolumeUtils getVolumeUtils(){
        return mVolumeUtils;
    }

    public TimeUtils getTimeUtils(){
        return mTimeUtils;
    }

    public FotaUtils getFotaUtils(){
        return mFotaUtils;
    }

    public WFDUtils getWFDUtils(){
        return mWFDUtils;
    }

    public DeviceUtils getDeviceUtils(){
        return mDeviceUtils;
    }

    public StorageUtils getStorageUtils(){
        return mStorageUtils;
    }

    /** 安装应用广播*/
    private BroadcastReceiver mAppInstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
                // The data URI has the form package:com.example.app, so removing the prefix leaves
                // com.example.app.
                String pkg = intent.getData().toString().replace("package:","");//获取安装成功的应用包名

                // 已由packageInstalled处理过的包名不再重复通知
                if(mCurrPackageName != null && mCurrPackageName.equalsIgnoreCase(pkg)){
                    // A case-insensitive match means packageInstalled already queued this add;
                    // clearing the slot limits the skip to this one broadcast.
                    mCurrPackageName = null;
                }else{
                    L.d(TAG, "install " + pkg + " success");
                    // Packages installed without a packageInstalled callback reach AppUtils only
                    // through this branch.
                    sendMsg(MSG_APP_ADD, pkg);
                }

            }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                String pkg = intent.getData().toString().replace("package:","");//获取删除成功的应用包名

                // 已由packageDeleted处理过的包名不再重复通知
                if(mCurrPackageName != null &&  mCurrPackageName.equalsIgnoreCase(pkg)){
                    mCurrPackageName = null;
                }else{
                    L.d(TAG, "uninstall " + pkg + " success");
                    sendMsg(MSG_APP_REMOVE, pkg);
                }

            }
        }
    };

    private void registerInstallReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and an IntentFilter with actions but no
        // data scheme does not match intents that carry data, so this scheme is required.
        intentFilter.addDataScheme("package");
        mApp.registerReceiver(mAppInstallReceiver, intentFilter);

    }

    private void unregisterInstallReceiver(){
        if(mApp != null && mAppInstallReceiver != null){
            // Skipped when init never set mApp.
            mApp.unregisterReceiver(mAppInstallReceiver);
        }
    }

    /** 插拔SD卡广播*/
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            L.d(TAG, "BroadcastReceiver " + intent.getAction());

            // Only mount and eject are acted on; ACTION_MEDIA_EJECT arrives once removal of the
            // media is requested.
            switch (intent.getAction()) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    //插入sdcard卡
                    mStorageUtils.onSdcardInsert();
                    break;
                case Intent.ACTION_MEDIA_EJECT:
                    //移除sdcard卡
                    mStorageUtils.onSdcardRemove();
                    break;
                default:
                    break;
            }
        }
    };

    private void registerSdcardChangedReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: URI for the volume, so the filter needs this scheme for
        // them to match.
        intentFilter.addDataScheme("file");
        mApp.registerReceiver(mScanReceiver, intentFilter);

    }

    private void unregisterSdcardChangedReceiver(){
        if(mApp != null && mScanReceiver != null){
            mApp.unregisterReceiver(mScanReceiver);
        }
    }


    /** 音量改变广播*/
    private BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Three triggers lead to the same VolumeUtils.onVolumeChanged refresh: a volume
            // change, a Bluetooth headset connection change and a wired headset plug event.
            if(action.equals("android.media.VOLUME_CHANGED_ACTION")){

            if(mVolumeUtils != null){
                //音量发生改变
                mVolumeUtils.onVolumeChanged();
            }
            } else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)){

           BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

           // The state is read from the adapter rather than from the intent, and only the settled
           // connected and disconnected states cause a refresh; connecting and disconnecting
           // states pass without one.
           if(mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED || BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) ){

               if(mVolumeUtils != null){
                   //音量发生改变
                   mVolumeUtils.onVolumeChanged();
               }
           }


        } else if(Intent.ACTION_HEADSET_PLUG.equals(action)){

                // A wired plug event refreshes only when the intent carries the state extra.
                if (intent.hasExtra("state")){
                    if(mVolumeUtils != null){
                        //音量发生改变
                        mVolumeUtils.onVolumeChanged();
                    }
                }
            }

        }
    };

    /** 注册音量改变广播*/
    private void registerVolumeChangeReceiver(){

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mApp.registerReceiver(mVolumeChangedReceiver, intentFilter);

    }

    /** 解注册音量改变广播*/
    private void unregisterVolumeChangeReceiver(){
        if(mApp != null && mVolumeChangedReceiver != null){
            mApp.unregisterReceiver(mVolumeChangedReceiver);
        }
    }

}
