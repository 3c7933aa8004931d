/*
 * Runnable that, when run, sends command 1 through the service held by the callback it was built
 * with.
 */
package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: the controller's type (1).
 */
final class InitCommandTask800 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask800(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.service.sendCommand(1);
  }
}
