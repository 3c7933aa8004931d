package com.zennetra.upgrade.port;

import com.zennetra.upgrade.port.UpgradeInfo;

interface IUpgrade {
    void startCheckUpgrade(int type);
    boolean isDownloading();
    boolean isDownloadFinished();
    boolean hasNewVersion();
    UpgradeInfo getUpgradeInfo();
    void installPackage();
}
