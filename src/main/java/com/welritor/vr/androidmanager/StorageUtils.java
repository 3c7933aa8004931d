/*
 * Reports internal storage sizes in megabytes, read with StatFs on the data directory. It also
 * finds the second storage volume's path through a hidden StorageManager method, and passes insert
 * and remove events on to a listener set by the caller.
 */
package com.welritor.vr.androidmanager;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;

public class StorageUtils {
    private static final String TAG = "StorageUtils";
    private StorageListener mListener;
    private Application mApp;

    public interface StorageListener {
        void onSDCardInsert(String path);
        void onSDCardRemove();
    }

    public StorageUtils(Application app) {
        mApp = app;
    }

    /**
     * The path passed on can be null when no second volume is found.
     */
    public void onSdcardInsert() {
        if (mListener != null) {
            mListener.onSDCardInsert(getSDCardPath());
        }
    }

    public void onSdcardRemove() {
        if (mListener != null) {
            mListener.onSDCardRemove();
        }
    }

    public void setListener(StorageListener listener) {
        mListener = listener;
    }

    public int getTotalStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Shifting by 20 turns bytes into MiB. For example, 34359738368 bytes >> 20 gives 32768.
        long internalTotal = stat.getTotalBytes() >> 20;
        return (int)internalTotal;
    }

    public int getUsedStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long internalTotal = stat.getTotalBytes() >> 20;
        long internalFree = stat.getAvailableBytes() >> 20;
        // "Used" here is total minus available. Space reserved from apps therefore counts as used.
        return (int)internalTotal - (int)internalFree;
    }

    /**
     * 获取第二存储的路径
     */
    public String getSDCardPath() {
        try {
            StorageManager storageManager = (StorageManager) mApp.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is hidden, so it is reached through reflection. Any failure is logged
            // and returns null.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            String[] mountPoints = (String[]) getVolumePaths.invoke(storageManager);
            // The second entry is taken as the second volume. With one or no mount points the
            // result is null. A returned path always ends with a separator.
            if (mountPoints.length > 1) {
                return mountPoints[1].endsWith(File.separator) ? mountPoints[1] : mountPoints[1] + File.separator;
            }
        } catch (Exception e) {
            L.e(TAG,"getSecondaryStoragePath() failed", e);
            return null;
        }
        return null;
    }
}
