package com.quasavex.picovrlib.hummingbird;

/**
 * Sends the firmware blocks one after another while BleOTA is programming.
 */
final class ProgrammingTask implements Runnable {
  @Override
  public void run() {
    while (BleOTA.mProgramming) {
      BleOTA.programNextBlock();
      // Sleeps 1 ms only when no write is pending.
      if (!BleOTA.blockWritePending) {
        try {
          Thread.sleep(1L);
        } catch (InterruptedException e) {
          // An interrupt ends the loop even while programming is still on.
          return;
        }
      }
    }
  }
}
