package com.quasavex.picovrlib.hummingbird;

import java.util.UUID;

/**
 * The controller's firmware-upgrade characteristics: identify (ffc1) and block (ffc2), in the OAD
 * service (ffc0).
 */
public class GattInfo {
  /**
   * 16-bit UUIDs expanded with the Bluetooth base UUID; only the ffcX part differs.
   */
  public static final UUID UUID_OAD_SERVICE = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
  public static final UUID UUID_IDENTFY = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");
  public static final UUID UUID_BLOCK = UUID.fromString("0000ffc2-0000-1000-8000-00805f9b34fb");
}
