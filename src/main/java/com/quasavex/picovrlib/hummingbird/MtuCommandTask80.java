package com.quasavex.picovrlib.hummingbird;

/**
 * With the large MTU: asks for calibration data and SN in one reply (0xF2).
 */
final class MtuCommandTask80 implements Runnable {
  private final HummingBirdGattCallback callback;

  MtuCommandTask80(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Send only once the larger MTU is in place.
    callback.service.sendCommand(0xF2);
  }
}
