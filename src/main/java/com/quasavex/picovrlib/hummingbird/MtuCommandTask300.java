package com.quasavex.picovrlib.hummingbird;

/**
 * With the large MTU: asks for versions, temperature and gyro offsets in one reply (0xF3).
 */
final class MtuCommandTask300 implements Runnable {
  private final HummingBirdGattCallback callback;

  MtuCommandTask300(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Needs the MTU raised first, or the single reply cannot fit.
    callback.service.sendCommand(0xF3);
  }
}
