package com.quasavex.picovrlib.hummingbird;

/**
 * After the version reply (0xF3): asks whether calibration is enabled (0xF1).
 */
final class DelayedStartTask10Alt implements Runnable {
  private final HummingBirdGattCallback callback;

  DelayedStartTask10Alt(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.service.sendCommand(0xF1);
  }
}
