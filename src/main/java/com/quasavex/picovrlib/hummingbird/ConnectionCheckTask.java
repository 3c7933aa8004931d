package com.quasavex.picovrlib.hummingbird;

import android.bluetooth.BluetoothProfile;

import java.util.TimerTask;

/**
 * 400 ms after discovery: a link that still stands is announced as connected.
 */
final class ConnectionCheckTask extends TimerTask {
  private final HummingBirdGattCallback callback;

  ConnectionCheckTask(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // The link may have dropped during the delay, so both the GATT client and the state are
    // checked again.
    if (callback.service.bluetoothGatt != null && callback.service.connectionState == BluetoothProfile.STATE_CONNECTED) {
      callback.service.broadcastUpdate("com.quasavex.wing.ble.picobroadcast.connected");
    }
  }
}
