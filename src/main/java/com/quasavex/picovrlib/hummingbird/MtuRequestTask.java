package com.quasavex.picovrlib.hummingbird;

/**
 * Asks for the large MTU (131) that the one-packet device info replies need.
 */
final class MtuRequestTask implements Runnable {
  private final HummingBirdGattCallback callback;

  MtuRequestTask(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Skipped when there is no GATT connection, so no request is made.
    if (callback.service.bluetoothGatt != null) {
      // The stack may grant less than 131, which is reported separately.
      callback.service.bluetoothGatt.requestMtu(131);
    }
  }
}
