package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: magnetometer calibration mode (9), read before the mag chunks are decoded.
 */
final class InitCommandTask100 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask100(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Throws if callback.service is still null when this task runs.
    callback.service.sendCommand(9);
  }
}
