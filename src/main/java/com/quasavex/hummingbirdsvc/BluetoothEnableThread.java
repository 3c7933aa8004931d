/*
 * Checks Bluetooth once at start. If it is already on and auto-connect on boot is set, it starts
 * the service's auto-connect. If it is off, it turns it on, unless the switch status is "0" or the
 * factory test status is "1".
 */
package com.quasavex.hummingbirdsvc;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

final class BluetoothEnableThread
  extends Thread
{
  private AutoConnectServiceHolder service;
  private String factoryTestStatus;
  
  BluetoothEnableThread(AutoConnectServiceHolder service, String factoryTestStatus) {
    this.service = service;
    this.factoryTestStatus = factoryTestStatus;
  }
  
  @Override
  public final void run() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if(adapter != null) {
      if(adapter.isEnabled()) {
        if(AutoConnectService.isAutoConnectOnBoot()) {
          Log.d("AutoConnectService", "AutoConnectOnBoot is " + AutoConnectService.isAutoConnectOnBoot());
          this.service.autoConnectService.autoConnectHbController();  
        }
      } else {
        String switchStatus = this.service.autoConnectService.getHBSwitchStatus();
        Log.d("AutoConnectService", "switchStatus = " + switchStatus);
        // A null switch status counts as not switched off, so Bluetooth still gets enabled.
        if(switchStatus == null || !"0".equalsIgnoreCase(switchStatus)) {
          // A factory test status of "1" leaves Bluetooth off and returns without logging.
          if (this.factoryTestStatus != null && this.factoryTestStatus.equals("1")) {
            return;
          }
          Log.d("AutoConnectService", "Factory Test NOT Running.");
          // enable() only starts the power-up, so the adapter may not be on yet when this logs.
          if(adapter.enable()) {
            Log.d("AutoConnectService","BluetoothAdapter startup begin.");
          } else {
            Log.d("AutoConnectService","Turn on bluetooth failed.");
          }
        }
      }
    } else {
      Log.d("AutoConnectService","Bluetooth is not supported.");
    }
  }
}
