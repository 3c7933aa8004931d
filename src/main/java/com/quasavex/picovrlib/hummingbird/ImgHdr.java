package com.quasavex.picovrlib.hummingbird;

/**
 * A firmware image header: version (its low bit the image type 'a' or 'b'), length, the length
 * word that BleOTA reads as crc0, and the 4-byte image id.
 */
public class ImgHdr {
  int ver;
  char imgType;
  int len;
  int crc0;
  /**
   * Allocated with four bytes, so a new header never has a null id.
   */
  byte[] imgId = new byte[4];
}
