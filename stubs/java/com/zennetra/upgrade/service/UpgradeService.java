// Stand-in for the vendor's firmware upgrade service (package com.zennetra.upgrade): there is no
// update server here. A check reads the update description file that the system property
// upgrade.description names, a Java properties file with version, description, force (0 or 1)
// and package (the update file on this machine). The version is new when it differs from the
// system's build id (ro.build.display.id). A download copies the package into the service's
// files, broadcasting its progress, then that it is ready for recovery; or that it failed.
package com.zennetra.upgrade.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;

import com.zennetra.upgrade.port.IUpgrade;
import com.zennetra.upgrade.port.UpgradeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class UpgradeService extends Service {
    private static final String TAG = "UpgradeService";
    public static final int ERROR_NO_UPDATE = 1;
    public static final int ERROR_DOWNLOAD = 2;
    private Properties description;
    private UpgradeInfo upgradeInfo = new UpgradeInfo();
    private boolean hasNewVersion;
    private boolean downloading;
    private boolean downloadFinished;

    private boolean check() {
        description = new Properties();
        try (InputStream in = new FileInputStream(String.valueOf(System.getProperty("upgrade.description")))) {
            description.load(in);
        } catch (IOException e) {
            Log.e(TAG, "no update description: " + e);
            hasNewVersion = false;
            return false;
        }
        String version = description.getProperty("version", "");
        File pkg = new File(description.getProperty("package", ""));
        hasNewVersion = !version.isEmpty() && !version.equals(SystemProperties.get("ro.build.display.id"));
        upgradeInfo = new UpgradeInfo(version, description.getProperty("description", ""), (int) pkg.length(),
                "1".equals(description.getProperty("force")));
        return true;
    }

    private Intent update(String action) {
        return new Intent(action).putExtra("description", upgradeInfo.getDescription())
                .putExtra("isforceupgrade", upgradeInfo.isForced() ? 1 : 0).putExtra("pkgversion", upgradeInfo.getVersion());
    }

    private void download() {
        if (!check() || !hasNewVersion) {
            sendBroadcast(new Intent("android.action.zennetra.ota.downloadfailed").putExtra("errcode", ERROR_NO_UPDATE));
            return;
        }
        downloading = true;
        File source = new File(description.getProperty("package", ""));
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(getFilesDir(), "update.zip"))) {
            byte[] buffer = new byte[Math.max(1, (int) (source.length() / 10))];
            long done = 0;
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                done += read;
                int progress = (int) (done * 100 / source.length());
                sendBroadcast(new Intent("android.action.zennetra.ota.downloadprocess").putExtra("progress", progress));
            }
            downloadFinished = true;
            sendBroadcast(update("android.action.zennetra.ota.hintreadyrecovery"));
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + e);
            sendBroadcast(new Intent("android.action.zennetra.ota.downloadfailed").putExtra("errcode", ERROR_DOWNLOAD));
        } finally {
            downloading = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IUpgrade.Stub() {
            public void startCheckUpgrade(int type) {
                if (type == 3) {
                    download();
                } else {
                    check();
                    sendBroadcast(update("android.action.zennetra.ota.checkupdate").putExtra("isnewversion", hasNewVersion ? 1 : 0)
                            .putExtra("pkgsize", upgradeInfo.getPkgSize()));
                }
            }

            public boolean isDownloading() { return downloading; }
            public boolean isDownloadFinished() { return downloadFinished; }
            public boolean hasNewVersion() { return hasNewVersion; }
            public UpgradeInfo getUpgradeInfo() { return upgradeInfo; }
            public void installPackage() { Log.i(TAG, "installPackage: recovery is not part of this machine"); }
        };
    }
}
