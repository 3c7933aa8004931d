/*
 * Runs a firmware upload to a controller over Bluetooth LE through the stored controller service,
 * keeping all progress in static state. startOTA enables notifications, loads the image into a
 * shared buffer and compares its version tags with the controller's. If the upload is allowed,
 * startProgramming sends the image header and starts a worker thread, and programNextBlock sends
 * 16-byte blocks, each after its 2-byte index. getOTANotifyData and setBlockIndex move the current
 * block as the controller asks for blocks or reports writes, with progressLock guarding the block
 * position and the pending-write flag. setService and setFilePath must run before startOTA,
 * because startOTA calls the service without a null check.
 */
package com.quasavex.picovrlib.hummingbird;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleOTA {
   static HummingBirdControllerService bleService;
   private static String filePath = "";
   public static boolean mProgramming;
   public static final int HAL_FLASH_WORD_SIZE = 4;
   public static final int OAD_BLOCK_SIZE = 16;
   /**
    * Holds the whole image, and every offset indexes into it: header bytes 6 to 11, the version
    * text at 8448 or 131120, and block data at block times 16. Block requests past 16383 would
    * overrun it and are rejected.
    */
   static final byte[] fileBuffer = new byte[262144];
   /**
    * An 18-byte packet: the low and high byte of the block index, then the 16 data bytes.
    */
   static byte[] blockBuffer = new byte[18];
   /**
    * Set by startProgramming and setBlockIndex, and cleared only after writeOTABlock succeeds, so
    * a failed write is tried again on the next call.
    */
   static boolean blockWritePending;
   static int waitLimit = 2;
   /**
    * With sameBlockCount, detects programNextBlock running repeatedly for the same block without
    * the controller moving on.
    */
   static long lastBlockReq = 0L;
   static int sameBlockCount = 0;
   private static int otaType;
   private static String deviceVersion = null;
   private static String romVersion = null;
   private static String fileDeviceVersion = null;
   private static String fileRomVersion = null;
   static boolean firstBlockReceived = false;
   static int lastProgress = 0;
   /**
    * Guards progInfo.block, progInfo.offset and blockWritePending between the sending path and the
    * notification paths.
    */
   static final Lock progressLock = new ReentrantLock();
   static ProgInfo progInfo;
   private static ImgHdr imgHeader;
   static long otaEndTime;
   static long otaStartTime;
   static int initialWaitLimit = 5;
   static int retryCount = 0;

   static {
      progInfo = new ProgInfo();
      imgHeader = new ImgHdr();
      otaType = 0;
      otaEndTime = 0L;
      otaStartTime = 0L;
   }

   /**
    * Clears retryCount and returns 0 whatever the argument is.
    */
   static int resetRetryCount(int value) {
      retryCount = 0;
      return 0;
   }

   private static boolean loadFirmwareFile(String path) {
      try {
         File file = new File(path);
         if(!file.exists()) {
            broadcastOTAErrocode(12);
            return false;
         }

         InputStream stream = new FileInputStream(file);
         try {
            // A single read fills the buffer from the start, and a file longer than 262144 bytes
            // contributes only that many bytes.
            stream.read(fileBuffer, 0, fileBuffer.length);
         } finally {
            stream.close();
         }
      } catch (IOException e) {
         broadcastOTAErrocode(12);
         return false;
      }

      if(checkBinCorrect()) {
         // The value is used as a count of 4-byte words. startProgramming divides it by 4 to get
         // 16-byte blocks, so 4096 gives 1024 blocks.
         imgHeader.crc0 = Conversion.buildUint16(fileBuffer[7], fileBuffer[6]);
         Log.i("BleOTA", "mFileImgHdr.length = " + imgHeader.crc0 + ",mFileBuffer = " + fileBuffer[7] + "," + fileBuffer[6]);
         System.arraycopy(fileBuffer, 8, imgHeader.imgId, 0, 4);
         byte[] versionBytes = new byte[32];
         // The 29-byte version text sits at a different offset for each image type that
         // checkBinCorrect has just set.
         if(otaType == 1) {
            System.arraycopy(fileBuffer, 8448, versionBytes, 0, 29);
         } else if(otaType == 2) {
            System.arraycopy(fileBuffer, 131120, versionBytes, 0, 29);
         }

         StringBuilder builder = new StringBuilder(40);

         for(int index = 0; index < 29; ++index) {
            builder.append(Character.toString((char)(versionBytes[index] & 255)));
         }

         String versionString = builder.toString();
         // A tag mismatch returns false without broadcasting an error, so startOTA simply stops.
         // Otherwise characters 18 to 21 give the ROM version and characters 25 to 28 give the
         // device version.
         if(versionString.substring(0, 18).equals("Finch2C_BK3431Q_st")) {
            fileRomVersion = versionString.substring(18, 22);
            fileDeviceVersion = versionString.substring(25, 29);
            Log.i("BleOTA", "fileRomVersion = " + fileRomVersion + ",fileDeviceVersion = " + fileDeviceVersion + ",OTAType = " + otaType);
            return true;
         } else {
            return false;
         }
      } else {
         Log.i("BleOTA", "not valid file");
         return false;
      }
   }

   /**
    * Without a service the progress value is only logged and never reaches listeners.
    */
   static void broadcastOTAProgress(int progress) {
      Intent intent = new Intent("com.quasavex.wing.ble.broadcast.otaupgrade.progress");
      intent.putExtra("progress", progress);
      if(bleService != null) {
         bleService.sendBroadcast(intent);
      } else {
         Log.e("BleOTA", "mBluetoothLeService NULL");
      }

   }

   public static void broadcastOTAErrocode(int errorCode) {
      Intent intent = new Intent("com.quasavex.wing.ble.updatefailed");
      intent.putExtra("erroCode", errorCode);
      if(bleService != null) {
         bleService.sendBroadcast(intent);
      } else {
         Log.e("BleOTA", "mBluetoothLeService NULL");
      }

   }

   // Sends the current block to the controller and reports progress; ends programming when all blocks are done.
   static void programNextBlock() {
      if(mProgramming) {
         // blockCount must be non-zero here, or the long division throws. For example, block 37 of
         // 200 gives 3700 / 200 = 18, and progress is broadcast only when the value changes.
         short progress = (short)(progInfo.block * 100L / progInfo.blockCount);
         if(lastProgress != progress && progress <= 100) {
            broadcastOTAProgress(progress);
            lastProgress = progress;
         }

         if(progInfo.block < progInfo.blockCount) {
            // A new block resets the repeat count. From the fourth repeat on, each call also
            // sleeps 10 ms, which slows the loop while the controller has not moved on.
            if(progInfo.block != lastBlockReq) {
               sameBlockCount = 0;
               lastBlockReq = progInfo.block;
            } else if(++sameBlockCount > 3) {
               try {
                  Thread.sleep(10L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            // About 500 repeats of one block ends the upload with error 2.
            if(sameBlockCount > 500) {
               Log.i("BleOTA", "ota end because timeout");
               stopProgramming();
               broadcastOTAErrocode(2);
               return;
            }

            // The block is read, sent and marked sent under the lock that the controller's block
            // requests and write reports take, so none of them lands in between.
            progressLock.lock();
            long offset = progInfo.offset;
            // The lock is taken before the try, so this early return must release it itself.
            if(offset < 0L || offset + OAD_BLOCK_SIZE > fileBuffer.length) {
               progressLock.unlock();
               Log.e("BleOTA", "block offset out of range: " + offset);
               stopProgramming();
               broadcastOTAErrocode(5);
               return;
            }

            blockBuffer = new byte[18];
            blockBuffer[0] = Conversion.loUint16(progInfo.block);
            blockBuffer[1] = Conversion.hiUint16(progInfo.block);
            System.arraycopy(fileBuffer, (int)offset, blockBuffer, 2, OAD_BLOCK_SIZE);

            try {
               if(bleService != null) {
                  // A write is attempted only while one is pending, so calls between controller
                  // reports send nothing.
                  if(blockWritePending && bleService.writeOTABlock(blockBuffer)) {
                     blockWritePending = false;
                  }
               } else {
                  stopProgramming();
                  broadcastOTAErrocode(4);
               }
            } catch (NullPointerException e) {
               Log.e("BleOTA", "something wrong");
               stopProgramming();
               broadcastOTAErrocode(5);
               Log.e("BleOTA", e.toString());
            } finally {
               progressLock.unlock();
            }
            return;
         }

         // Reached once the block index reaches blockCount, and only while mProgramming is still
         // true.
         otaEndTime = System.currentTimeMillis();
         Log.i("BleOTA", "OTADone time = " + (otaEndTime - otaStartTime));
         stopProgramming();
         bleService.sendBroadcast(new Intent("com.quasavex.wing.ble.broadcast.ota.success"));
      }

   }

   /**
    * Sets otaType, which loadFirmwareFile uses to find the version text and startOTA uses to
    * choose its version rule.
    */
   public static boolean checkBinCorrect() {
      byte[] magic = new byte[4];
      System.arraycopy(fileBuffer, 8, magic, 0, 4);
      // Bytes 8..11 must be four identical bytes: 'B' marks type 1 and 'S' marks type 2; anything
      // else broadcasts error 8.
      if(magic[0] == 'B' && magic[1] == 'B' && magic[2] == 'B' && magic[3] == 'B') {
         otaType = 1;
         Log.i("BleOTA", "OTAType = " + otaType);
         return true;
      } else if(magic[0] == 'S' && magic[1] == 'S' && magic[2] == 'S' && magic[3] == 'S') {
         otaType = 2;
         Log.i("BleOTA", "OTAType = " + otaType);
         return true;
      } else {
         otaType = 0;
         Log.i("BleOTA", "OTAType = " + otaType);
         broadcastOTAErrocode(8);
         return false;
      }
   }

   /**
    * Each byte becomes two hex digits, high byte first, and the second character is then
    * overwritten with a dot. For example, data[1] = 0x10 and data[0] = 0x05 give "1005" and then
    * "1.05". data must hold at least 2 bytes.
    */
   public static void getDeviceVersion(byte[] data) {
      Log.i("BleOTA", "getDeviceVersion");
      StringBuilder builder = new StringBuilder(data.length);
      String high = String.format("%02X", data[1]);
      String low = String.format("%02X", data[0]);
      char[] versionChars = builder.append(high).append(low).toString().toCharArray();
      versionChars[1] = '.';
      deviceVersion = String.valueOf(versionChars);
      Log.i("BleOTA", "deviceVersion = " + deviceVersion);
      builder = new StringBuilder(data.length);
      char[] romChars;
      // The ROM version is read from bytes 9 and 8 only when the reply is exactly 10 bytes long,
      // and otherwise stays as it was.
      if(data.length == 10) {
         high = String.format("%02X", data[9]);
         low = String.format("%02X", data[8]);
         romChars = builder.append(high).append(low).toString().toCharArray();
         romChars[1] = '.';
         romVersion = String.valueOf(romChars);
         Log.i("BleOTA", "RomVersion = " + romVersion);
      }

   }

   public static void getOTANotifyData(byte[] data) {
      // data[1] and data[0] hold the block number the controller asks for next.
      long blockReq = Conversion.buildUint16(data[1], data[0]);
      Log.w("BleOTA", "get back data blockReq: " + blockReq + ", nBlocks:" + progInfo.blockCount);
      // A request for the block one past the last means the controller has everything. Programming
      // is stopped here, so programNextBlock sees mProgramming false and skips its success
      // broadcast.
      if(progInfo.blockCount == blockReq && mProgramming) {
         Log.i("BleOTA", "nBlock " + progInfo.blockCount + " iBlock " + progInfo.block + "ready to stop OTA");
         stopProgramming();
         return;
      } else if(blockReq > progInfo.blockCount || (blockReq << 4) + OAD_BLOCK_SIZE > fileBuffer.length) {
         Log.e("BleOTA", "blockReq out of range: " + blockReq);
         return;
      } else if(blockReq == 0L && !firstBlockReceived) {
         firstBlockReceived = true;
         progressLock.lock();
         progInfo.block = blockReq;
         // The byte offset is the block number times 16, so block 3 starts at byte 48.
         progInfo.offset = blockReq << 4;
      } else {
         progressLock.lock();
         progInfo.block = blockReq;
         progInfo.offset = blockReq << 4;
         if(waitLimit < 50) {
            waitLimit = 50;
         }
      }

      progressLock.unlock();
   }

   /**
    * Uses the same percentage as programNextBlock, and blockCount must be non-zero.
    */
   public static int getOTAProgress() {
      return (short)(progInfo.block * 100L / progInfo.blockCount);
   }

   private static void startProgramming() {
      Log.i("BleOTA", "startProgramming");
      mProgramming = true;
      waitLimit = initialWaitLimit;
      byte[] firstBlock = new byte[16];
      System.arraycopy(fileBuffer, 0, firstBlock, 0, 16);
      StringBuilder builder = new StringBuilder(16);

      for(int index = 0; index < 16; ++index) {
         builder.append(String.format("%02x ", firstBlock[index]));
      }

      Log.i("BleOTA", "first data for ffc1 " + builder.toString());
      progInfo.offset = 0L;
      progInfo.block = 0L;
      // The block count is computed fresh from the loaded header and truncated to 16 bits.
      progInfo.blockCount = (short)(imgHeader.crc0 / HAL_FLASH_WORD_SIZE);
      // The first 16 bytes of the image go to the identify characteristic, with one retry after 10
      // ms. The result is only logged, and programming continues either way.
      boolean written = bleService.writeOTAIdentfy(firstBlock);
      if(!written) {
         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         written = bleService.writeOTAIdentfy(firstBlock);
      }

      lastProgress = 0;
      broadcastOTAProgress(lastProgress);
      Log.i("BleOTA", "writeOTAIdentfy first package" + written);
      // Marks block 0 as pending so the first programNextBlock call sends it.
      blockWritePending = true;
      otaStartTime = System.currentTimeMillis();
      (new Thread(new ProgrammingTask())).start();
   }

   /**
    * Clears the type and all four version strings, so startOTA only ever compares values obtained
    * during the current attempt.
    */
   public static void initInfomation() {
      otaType = 0;
      romVersion = null;
      deviceVersion = null;
      fileRomVersion = null;
      fileDeviceVersion = null;
   }

   /**
    * A result of 1 confirms the block and moves on by one block and 16 bytes. A result of 2
    * re-arms the same block for resending, and other values are ignored.
    */
   public static void setBlockIndex(int result) {
      if(mProgramming) {
         try {
            if(result == 1) {
               progressLock.lock();
               blockWritePending = true;
               ++progInfo.block;
               progInfo.offset += OAD_BLOCK_SIZE;
               progressLock.unlock();
            } else if(result == 2) {
               progressLock.lock();
               blockWritePending = true;
               progressLock.unlock();
            }
         } catch (NullPointerException e) {
            Log.e("BleOTA", e.toString());
         }
      }

   }

   public static void setFilePath(String path) {
      filePath = path;
   }

   /**
    * Only the first service is kept, and later calls leave it unchanged. The argument must be a
    * HummingBirdControllerService or the cast throws.
    */
   public static void setService(Service service) {
      if(bleService == null) {
         bleService = (HummingBirdControllerService)service;
      }

   }

   public static void startOTA() {
      initInfomation();
      Log.i("BleOTA", "startOTA");
      // Enabling notifications is tried twice, 100 ms apart. The result is only logged, and the
      // upload goes on even if it failed.
      boolean notificationSet = bleService.setOTANotification();
      if(!notificationSet) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         notificationSet = bleService.setOTANotification();
      }

      try {
         Thread.sleep(300L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      Log.i("BleOTA", "setOTANotification  " + notificationSet);
      if(loadFirmwareFile(filePath)) {
         // A single zero byte is written, and the 300 ms waits follow. The device versions were
         // cleared by initInfomation, so they are non-null afterwards only if getDeviceVersion ran
         // during these waits.
         boolean identifyWritten = bleService.writeOTAIdentfy(new byte[]{0});
         Log.e("BleOTA", "writeOTAIdentfy version " + identifyWritten);
         if(identifyWritten) {
            try {
               Thread.sleep(300L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } else {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            Log.e("BleOTA", "writeOTAIdentfy version " + bleService.writeOTAIdentfy(new byte[]{0}));

            try {
               Thread.sleep(300L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         // Missing controller versions fall back to the service's static app and stack versions.
         // If those are missing too, error 6 ends the attempt.
         if(romVersion == null || deviceVersion == null) {
            Log.e("BleOTA", "get controller device version empty");
            if(HummingBirdControllerService.appVersion == null || HummingBirdControllerService.stackVersion == null) {
               broadcastOTAErrocode(6);
               Log.e("BleOTA", "Hbservice get controller device version empty");
               return;
            }

            romVersion = HummingBirdControllerService.stackVersion;
            deviceVersion = HummingBirdControllerService.appVersion;
         }

         if(fileRomVersion != null && fileDeviceVersion != null) {
            if(romVersion == null || fileRomVersion == null || deviceVersion == null || fileDeviceVersion == null) {
               return;
            }

            // A type 2 image is refused with error 9 when its ROM version equals the controller's,
            // and otherwise it is programmed.
            if(otaType == 2 && romVersion.equals(fileRomVersion)) {
               broadcastOTAErrocode(9);
               Log.e("BleOTA", "OTAType = 2,rom version the same");
            } else if(otaType == 1) {
               if(deviceVersion.equals(fileDeviceVersion)) {
                  broadcastOTAErrocode(10);
                  Log.e("BleOTA", "OTAType = 1,soft version the same");
               } else if(romVersion.equals(fileRomVersion)) {
                  startProgramming();
               } else {
                  broadcastOTAErrocode(11);
                  Log.e("BleOTA", "OTAType = 1,rom version not the same");
               }
            } else {
               startProgramming();
            }
         } else {
            broadcastOTAErrocode(7);
            Log.e("BleOTA", "OTA file version empty");
         }
      }

   }

   /**
    * Leaves progInfo.block, progInfo.offset and blockWritePending untouched. startProgramming
    * resets the position and the pending flag before the next upload.
    */
   public static void stopProgramming() {
      Log.i("BleOTA", "stopProgramming");
      lastProgress = 0;
      retryCount = 0;
      mProgramming = false;
      firstBlockReceived = false;
   }
}
