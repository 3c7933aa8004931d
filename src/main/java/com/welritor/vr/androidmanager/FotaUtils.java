/*
 * Connects the app to a separate upgrade service in two ways: a bound AIDL interface for commands
 * and queries, and broadcasts for the results. resume() binds the service and registers the
 * receiver. Once the binding completes, a version check starts by itself. Check results, download
 * progress, download errors and download completion come back as broadcasts and are passed to the
 * FotaListener. checkStatus is shared between the commands and the receiver, so that a started
 * download stops later check broadcasts from reaching the listener. pause() undoes resume() and
 * must only follow it.
 */
package com.welritor.vr.androidmanager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zennetra.upgrade.port.IUpgrade;
import com.zennetra.upgrade.port.UpgradeInfo;

public class FotaUtils {
    private final static String TAG = FotaUtils.class.getSimpleName();
    /**
     * Null until onServiceConnected runs. Every method that calls the service checks it first.
     */
    private IUpgrade mIUpgrade;
    /**
     * These four actions make up the receiver's filter in resume(), and onReceive dispatches on
     * them.
     */
    private static final String CHECKUPDATE = "android.action.zennetra.ota.checkupdate";
    private static final String DOWNLOADPROCESS = "android.action.zennetra.ota.downloadprocess";
    private static final String DOWNLOADFAILED = "android.action.zennetra.ota.downloadfailed";
    private static final String HINTREADYRECOVERY = "android.action.zennetra.ota.hintreadyrecovery";
    private Application mApp;
    private FotaListener mFotaListener;
    /**
     * Set to 0 by checkUpdate and to 3 by goToDownload. While it is 3, CHECKUPDATE broadcasts are
     * ignored.
     */
    private int checkStatus = 0;
    /**
     * Taken from the last CHECKUPDATE broadcast, even one that reports no new version. It stays 0
     * until the first one arrives.
     */
    private int mPkgSize = 0;
    /**
     * Passed as both the description and the version in every "no new version" callback.
     */
    private String mEmptyStr = "";

    public FotaUtils(Application app) {
        mApp = app;
    }

    public void setListener(FotaListener listener) {
        mFotaListener = listener;
    }

    /**
     * Binding is asynchronous, so mIUpgrade can still be null for a short time after this returns.
     */
    public void resume() {
        bindAIDLService();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHECKUPDATE);
        filter.addAction(DOWNLOADPROCESS);
        filter.addAction(DOWNLOADFAILED);
        filter.addAction(HINTREADYRECOVERY);
        mApp.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Unbinds and unregisters without any checks. Android throws if the connection or receiver was
     * never registered, so call this only after resume().
     */
    public void pause() {
        mApp.unbindService(mServiceConnection);
        mApp.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The explicit component, together with the action, picks the exact service. BIND_AUTO_CREATE
     * starts that service if it is not running.
     */
    private void bindAIDLService() {
        ComponentName component = new ComponentName("com.zennetra.upgrade",
                "com.zennetra.upgrade.service.UpgradeService");
        Intent intent = new Intent("zennetra.intent.action.Upgrade_SERVICE");
        intent.setComponent(component);
        mApp.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The check runs right after every connection, so each resume() leads to a fresh
            // CHECKUPDATE broadcast.
            mIUpgrade = IUpgrade.Stub.asInterface(service);
            checkUpdate();
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(CHECKUPDATE)) {
                // A download was requested through goToDownload, so check results are dropped
                // until checkUpdate resets the status.
                if (checkStatus == 3) {
                    return;
                }
                // Only the value 1 counts as a new version. For example, isnewversion=1 and
                // isforceupgrade=1 give onVersion(true, true, desc, ver), while isnewversion=0
                // gives onVersion(false, false, "", "").
                int isnewversion = intent.getExtras().getInt("isnewversion", 0);
                String description = intent.getExtras().getString("description", "");
                //新版本强制升级标示，0--不强制，1--强制
                int isforceupgrade = intent.getExtras().getInt("isforceupgrade", 0);
                String pkgversion = intent.getExtras().getString("pkgversion", "");
                mPkgSize = intent.getExtras().getInt("pkgsize", 0);

                if (isnewversion == 1) {
                    if (mFotaListener != null) {
                        mFotaListener.onVersion(true, isforceupgrade == 1, description, pkgversion);
                    }
                } else {
                    if (mFotaListener != null) {
                        mFotaListener.onVersion(false, false, mEmptyStr, mEmptyStr);
                    }
                }
            } else if (intent.getAction().equals(DOWNLOADPROCESS)) {
                int progress = intent.getExtras().getInt("progress", 0);
                L.d(TAG, "progress:" + progress);
                if (mFotaListener != null) {
                    mFotaListener.onDownloadProgress(progress);
                }
            } else if (intent.getAction().equals(DOWNLOADFAILED)) {
                int errorcode = intent.getExtras().getInt("errcode", 0);
                L.d(TAG, "DOWNLOADFAILED:" + errorcode);
                if (mFotaListener != null) {
                    mFotaListener.onDownloadError(errorcode);
                }
            } else if (intent.getAction().equals(HINTREADYRECOVERY)) {
                String description = intent.getExtras().getString("description", "");
                int isforceupgrade = intent.getExtras().getInt("isforceupgrade", 0);
                String pkgversion = intent.getExtras().getString("pkgversion", "");
                L.d(TAG, "OnDownLoadFinish:");
                if (mFotaListener != null) {
                    mFotaListener.onDownloadFinish();
                }
            }
        }
    };

    /**
     * A successful call only starts the check, and the answer arrives later as a CHECKUPDATE
     * broadcast. No network, no binding and a remote failure each report "no new version" at once,
     * so the listener cannot tell these cases apart from an up-to-date device.
     */
    public void checkUpdate() {
        checkStatus = 0;
        if (!NetUtils.isNetworkAvailable(mApp)) {
            L.d(TAG, "没有网络");
            if (mFotaListener != null) {
                mFotaListener.onVersion(false, false, mEmptyStr, mEmptyStr);
            }
            return;
        }

        // Happens when this is called before the service has connected.
        if (mIUpgrade == null) {
            L.d(TAG, "mIUpgrade == null");
            if (mFotaListener != null) {
                mFotaListener.onVersion(false, false, mEmptyStr, mEmptyStr);
            }
            return;
        } else {
            try {
                mIUpgrade.startCheckUpgrade(0);
            } catch (RemoteException e) {
                if (mFotaListener != null) {
                    mFotaListener.onVersion(false, false, mEmptyStr, mEmptyStr);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * The status is set before the null check, so check broadcasts are ignored even when the
     * service is not bound. Progress, failure and completion arrive through the receiver.
     */
    public void goToDownload() {
        checkStatus = 3;
        if (mIUpgrade == null) {
            L.e(TAG, "mIUpgrade == null");
            return;
        }

        try {
            mIUpgrade.startCheckUpgrade(3);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the service is not bound or the call fails, so false does not prove that
     * no download is running. The two queries below behave the same way.
     */
    public boolean isDownloading() {//是否正在下载中
        boolean downloading = false;
        try {
            if(mIUpgrade != null) {
                downloading = mIUpgrade.isDownloading();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return downloading;
    }

    public boolean isDownloadingFinished() {//是否下载完成
        boolean downloadFinished = false;
        try {
            if(mIUpgrade != null) {
                downloadFinished = mIUpgrade.isDownloadFinished();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return downloadFinished;
    }

    public boolean hasNewVersion() {//是否有新版本
        boolean hasnew = false;
        if(mIUpgrade != null) {
            try {
                hasnew = mIUpgrade.hasNewVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        L.d(TAG, "HasNewVersion,"+hasnew);
        return hasnew;
    }

    /**
     * Returns null when the service is not bound or the remote call throws.
     */
    public UpgradeInfo getUpgradeInfo() {
        if(mIUpgrade == null) {
            return null;
        }
        UpgradeInfo info;
        try {
            info = mIUpgrade.getUpgradeInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    public int getPackageSize() {
        return mPkgSize;
    }

    /**
     * Does nothing when the service is not bound. A remote failure is only printed.
     */
    public void installPackage() {
        L.d(TAG, "installPackage");
        if(mIUpgrade == null) {
            return;
        }
        try {
            mIUpgrade.installPackage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is registered without a handler, so these callbacks arrive on the main thread.
     * The exception is checkUpdate's immediate onVersion calls, which run on the caller's thread.
     */
    public interface FotaListener {
        void onVersion(boolean newversion, boolean forced, String desc, String pkgversion);
        void onDownloadProgress(int progress);
        void onDownloadError(int errorcode);
        void onDownloadFinish();
    }
}
