package com.quasavex.picovrlib.hummingbird;

/**
 * After the calibration and SN reply (0xF2): applies the calibration setting (0xF0).
 */
final class CalibrationSettingTask implements Runnable {
  private final HummingBirdGattCallback callback;

  CalibrationSettingTask(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // calibrationEnable is read when the task runs, not when it is queued; the frame is A8 03 F0
    // 01, or 00 when disabled.
    callback.service.sendCommand(0xF0, callback.service.calibrationEnable ? 1 : 0);
  }
}
