/*
 * Runnable that, when run, sends command 2 through the service held by the callback it was built
 * with.
 */
package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: gyro coefficients (2).
 */
final class InitCommandTask200 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask200(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.service.sendCommand(2);
  }
}
