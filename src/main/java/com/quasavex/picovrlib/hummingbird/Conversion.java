/*
 * Splits and joins 16-bit values as two bytes. Masking with 0xFF stops a negative byte from
 * sign-extending; for example, buildUint16((byte) 0x80, 0x01) gives 0x8001.
 */
package com.quasavex.picovrlib.hummingbird;

/**
 * Little-endian 16-bit helpers for the OTA traffic.
 */
public class Conversion {
  public static int buildUint16(byte hi, byte lo) {
    return ((hi & 0xFF) << 8) | (lo & 0xFF);
  }

  public static byte loUint16(long value) {
    return (byte) (value & 0xFF);
  }

  public static byte hiUint16(long value) {
    return (byte) ((value >> 8) & 0xFF);
  }
}
