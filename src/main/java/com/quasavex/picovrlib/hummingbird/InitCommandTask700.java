package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird init: firmware version and image type (8).
 */
final class InitCommandTask700 implements Runnable {
  private final HummingBirdGattCallback callback;

  InitCommandTask700(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Throws if callback.service is not yet set when this runs.
    callback.service.sendCommand(8);
  }
}
