package com.zennetra.upgrade.port;

parcelable UpgradeInfo;
