/*
 * Runnable that, when run, sends command 4 through the service held by the callback it was built
 * with.
 */
package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: magnetometer chunk 2 (4).
 */
final class InitCommandTask400 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask400(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.service.sendCommand(4);
  }
}
