package com.quasavex.picovrlib.hummingbird;

/**
 * The controller link's last connection state: 0 disconnected, 2 connected.
 */
public class LarkStatus {
  /**
   * Starts at 0, so the link reads as disconnected until set.
   */
  public static int connectStatus = 0;
}
