/*
 * Runnable that, when run, sends command 5 through the service held by the callback it was built
 * with.
 */
package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: magnetometer chunk 3 (5).
 */
final class InitCommandTask500 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask500(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.service.sendCommand(5);
  }
}
