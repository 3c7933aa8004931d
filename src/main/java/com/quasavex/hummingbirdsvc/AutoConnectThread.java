/*
 * Runs one timed BLE scan through the owning service's hbService and then picks at most one device
 * to connect to. The choice goes in priority order: first the MAC last saved in shared
 * preferences, then the service's factoryDefaultMac, then a lone scanned device whose RSSI lies
 * between minRssi and zero. The thread reads and writes fields on AutoConnectService directly: the
 * scanned and invalid device lists, connectedMacAddress and the static connectResult. It ends by
 * broadcasting connectResult under broadcastKey.
 */
package com.quasavex.hummingbirdsvc;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

final class AutoConnectThread
  extends Thread
{
  /**
   * Owning service, whose fields this thread reads and overwrites without copying them.
   */
  private AutoConnectService service;
  /**
   * Time the thread blocks between starting and stopping the scan.
   */
  private int scanDurationMs;
  private String broadcastKey;

  AutoConnectThread(AutoConnectService service, int scanDurationMs, String broadcastKey) {
    this.service = service;
    this.scanDurationMs = scanDurationMs;
    this.broadcastKey = broadcastKey;
  }

  @Override
  public final void run() {
    if(this.service.hbService != null) {
      try {
        // A failed remote call is only printed, so the thread still sleeps, stops the scan and
        // goes on to choose a device.
        this.service.hbService.scanBleDevice(true);
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      // SystemClock.sleep does not throw when interrupted, so the full scan window always passes.
      SystemClock.sleep(this.scanDurationMs);

      try {
        this.service.hbService.scanBleDevice(false);
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      SharedPreferences preferences = this.service.getSharedPreferences("HbServiceData", 0);
      // When no MAC has been stored, "NA" is used, so no device is taken as last connected unless
      // a scanned MAC equals that text.
      this.service.connectedMacAddress = preferences.getString("ConnectedMacAddress", "NA");
      // Invalid MACs are removed before the choice, so they can neither be picked nor counted in
      // the size checks below.
      this.service.removeInvalidDevice(this.service.mScannedHbDeviceList, this.service.invalidMacList);
      Log.d("AutoConnectService", "ScannedHbDeviceList Size=" + this.service.mScannedHbDeviceList.size());
      String macAddressConnected = null;
      String macAddressFactoryDefault = null;

      for(int i = 0; i < this.service.mScannedHbDeviceList.size(); ++i) {
        Log.d("AutoConnectService", "Scanned Device #" + i + ": Name=" + this.service.mScannedHbDeviceList.get(i).getDeviceName() + ",MAC=" + this.service.mScannedHbDeviceList.get(i).getDeviceMacAddress() + ",RSSI=" + this.service.mScannedHbDeviceList.get(i).getDeviceRssi());
        // The else-if means a MAC equal to both saved values counts only as last connected.
        if(this.service.mScannedHbDeviceList.get(i).getDeviceMacAddress().equals(this.service.connectedMacAddress)) {
          macAddressConnected = this.service.mScannedHbDeviceList.get(i).getDeviceMacAddress();
        } else if(this.service.mScannedHbDeviceList.get(i).getDeviceMacAddress().equals(this.service.factoryDefaultMac)) {
          macAddressFactoryDefault = this.service.mScannedHbDeviceList.get(i).getDeviceMacAddress();
        }
      }

      // The last connected device wins even when the factory default device and other devices were
      // also scanned.
      if(macAddressConnected != null) {
        try {
          this.service.hbService.connectHummingBird(macAddressConnected);
        } catch (RemoteException ex) {
          ex.printStackTrace();
        }

        Log.d("AutoConnectService", "Connect the last connected device.");
        AutoConnectService.connectResult = AutoConnectService.STATE_LAST_CONNECTED;
      } else if(macAddressFactoryDefault != null) {
        try {
          this.service.hbService.connectHummingBird(macAddressFactoryDefault);
        } catch (RemoteException e) {
          e.printStackTrace();
        }

        Log.d("AutoConnectService", "Connect the factory default device.");
        AutoConnectService.connectResult = AutoConnectService.STATE_FACTORY_DEFAULT;
      } else if(this.service.mScannedHbDeviceList.size() == 1 && this.service.mScannedHbDeviceList.get(0).getDeviceRssi() > this.service.minRssi && this.service.mScannedHbDeviceList.get(0).getDeviceRssi() < 0) {
        try {
          this.service.hbService.connectHummingBird(this.service.mScannedHbDeviceList.get(0).getDeviceMacAddress());
        } catch (RemoteException e) {
          e.printStackTrace();
        }

        Log.d("AutoConnectService", "Only one device available, connect it.");
        AutoConnectService.connectResult = AutoConnectService.STATE_ONE_DEVICE;
      } else {
        // Neither size branch matches a single device that fails the RSSI check, so connectResult
        // then keeps its earlier value.
        if(this.service.mScannedHbDeviceList.size() == 0) {
          Log.d("AutoConnectService", "No device scanned.");
          AutoConnectService.connectResult = AutoConnectService.STATE_NO_DEVICE;
        } else if(this.service.mScannedHbDeviceList.size() > 1) {
          Log.d("AutoConnectService", "More than one device scanned.");
          AutoConnectService.connectResult = AutoConnectService.STATE_MULTIPLE_DEVICES;
        }
        Log.d("AutoConnectService", "No device was connected automaticly.");
      }
    } else {
      Log.d("AutoConnectService", "autoConnectThread, HbService is null");
    }

    // Sent on every path, including a null hbService, in which case connectResult is whatever it
    // held before.
    this.service.sendAutoConnectStateBroadcast(this.broadcastKey, AutoConnectService.connectResult);
  }
}
