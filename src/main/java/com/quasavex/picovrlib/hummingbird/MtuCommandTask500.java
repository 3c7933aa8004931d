package com.quasavex.picovrlib.hummingbird;

/**
 * Asks the controller for its own type (0x01), which the callback checks against the name.
 */
final class MtuCommandTask500 implements Runnable {
  private final HummingBirdGattCallback callback;

  MtuCommandTask500(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Throws if callback.service is still null when this task runs.
    callback.service.sendCommand(0x01);
  }
}
