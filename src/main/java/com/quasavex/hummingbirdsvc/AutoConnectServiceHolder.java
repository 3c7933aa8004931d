package com.quasavex.hummingbirdsvc;

/**
 * Hands the auto-connect service to BluetoothEnableThread.
 */
final class AutoConnectServiceHolder {
    /**
     * Set once at construction and never replaced.
     */
    final AutoConnectService autoConnectService;

    AutoConnectServiceHolder(AutoConnectService autoConnectService) {
        this.autoConnectService = autoConnectService;
    }
}
