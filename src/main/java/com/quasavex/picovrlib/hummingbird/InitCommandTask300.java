/*
 * Runnable that, when run, sends command 3 through the service held by the callback it was built
 * with.
 */
package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: magnetometer chunk 1 (3).
 */
final class InitCommandTask300 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask300(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.service.sendCommand(3);
  }
}
