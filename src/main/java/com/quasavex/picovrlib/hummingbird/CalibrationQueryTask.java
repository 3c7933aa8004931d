package com.quasavex.picovrlib.hummingbird;

/**
 * After the version reply (0xF3): asks whether calibration is enabled (0xF1).
 */
final class CalibrationQueryTask implements Runnable {
  private final HummingBirdGattCallback callback;

  CalibrationQueryTask(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // No payload, so the frame is A8 02 F1.
    callback.service.sendCommand(0xF1);
  }
}
