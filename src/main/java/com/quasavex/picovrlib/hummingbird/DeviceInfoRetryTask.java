package com.quasavex.picovrlib.hummingbird;

import java.util.TimerTask;

/**
 * 600 ms after discovery: when the one-packet replies (0xF2, 0xF3) have not arrived, as with a
 * small MTU, the same data is asked for in chunks.
 */
final class DeviceInfoRetryTask extends TimerTask {
  private static final int[] CALIBRATION_COMMANDS = {2, 3, 4, 5, 7, 8, 9, 13, 14, 15, 16};
  private static final int[] VERSION_COMMANDS = {17, 18, 19, 20, 21, 22, 23};
  private final HummingBirdGattCallback callback;

  DeviceInfoRetryTask(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // The two flags are checked separately, so only the missing half is asked for again.
    if (!HummingBirdControllerService.calibrationDataReady) {
      for (int command : CALIBRATION_COMMANDS) {
        // sendCommand only queues, so these go out one after another, each after the previous
        // write.
        callback.service.sendCommand(command);
      }
    }
    if (!HummingBirdControllerService.versionDataReady) {
      for (int command : VERSION_COMMANDS) {
        callback.service.sendCommand(command);
      }
    }
  }
}
