package com.quasavex.picovrlib.hummingbird;

/**
 * Progress of a firmware upgrade, counted in 16-byte blocks: BleOTA's block, block count and byte
 * offset, and the service's own iBlocks, nBlocks and iBytes.
 */
public class ProgInfo {
  long block;
  long blockCount;
  long offset;
  long iBlocks;
  long nBlocks;
  /**
   * iBytes counts bytes, while iBlocks and nBlocks count blocks.
   */
  long iBytes;
}
