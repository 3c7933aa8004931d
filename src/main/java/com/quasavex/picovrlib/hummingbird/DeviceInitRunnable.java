/*
 * Runs with a HummingBirdGattCallback. It adds three requests to the service's request queue,
 * which queueRunnable carries out in order: enable notifications on identify, enable notifications
 * on block, then write a single zero byte to identify.
 */
package com.quasavex.picovrlib.hummingbird;

/**
 * Hummingbird: queues the OTA notifications (identify, block) and the image version query.
 */
final class DeviceInitRunnable implements Runnable {
  private final HummingBirdGattCallback callback;

  DeviceInitRunnable(HummingBirdGattCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    HummingBirdControllerService service = callback.service;
    // Both characteristics are set only by onDeviceConnected when the link has the OAD service;
    // until then nothing is queued.
    if (HummingBirdControllerService.mCharIdentify == null || HummingBirdControllerService.mCharBlock == null) {
      return;
    }
    service.addRequest(HummingBirdControllerService.mCharIdentify, true, null);
    service.addRequest(HummingBirdControllerService.mCharBlock, true, null);
    service.addRequest(HummingBirdControllerService.mCharIdentify, false, new byte[] {0});
  }
}
