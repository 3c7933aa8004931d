package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: magnetometer chunk 4 (6), after which the coefficients are decoded.
 */
final class InitCommandTask600 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask600(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Last chunk request; the coefficients are decoded only after this reply.
    callback.service.sendCommand(6);
  }
}
