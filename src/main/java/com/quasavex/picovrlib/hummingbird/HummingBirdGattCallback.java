/*
 * Receives GATT events for one controller connection and routes each one by the static deviceType.
 * Type 1 handles image-header and block requests for OTA, a request queue, and 20-byte sensor
 * packets. Type 2 hands OTA characteristics to BleOTA, parses command replies that start with 168
 * into the service's magData, gyroData, snData and versionData buffers, and forwards each fff1
 * notification of at least 20 bytes to nativeBleData. A connect sets deviceType from the device
 * name and starts service discovery. Discovery then enables fff1 notifications, finds the fff2
 * write characteristic and schedules delayed setup tasks. Multi-part data is assembled in the
 * shared buffers in arrival order, and a disconnect resets the shared state.
 */
package com.quasavex.picovrlib.hummingbird;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * Keeps no state of its own beyond the owning service, so every callback reads and writes that
 * service's fields and the static fields of HummingBirdControllerService.
 */
final class HummingBirdGattCallback extends BluetoothGattCallback {

  final HummingBirdControllerService service;

  HummingBirdGattCallback(HummingBirdControllerService controllerService) {
    this.service = controllerService;
  }

  // copies up to len payload bytes (starting at src[3]) into dst at dstOffset, within both arrays
  private static void copyPayload(byte[] src, int len, byte[] dst, int dstOffset) {
    // The count is the smallest of three values: the requested length, the bytes left after the
    // 3-byte header, and the room in dst. Example: a 20-byte src with len 18 into a 64-byte dst at
    // offset 48 gives min(18, min(17, 16)) = 16 bytes. A negative len, as from a length byte below
    // 2, copies nothing.
    int count = Math.min(len, Math.min(src.length - 3, dst.length - dstOffset));
    for (int i = 0; i < count; i = i + 1) {
      dst[(i + dstOffset)] = src[(i + 3)];
    }
  }

  // infoType 0: calibration data and SN, infoType 1: version, gyro offsets and calibration flag
  private void parseDeviceInfo(byte[] value, int infoType) {
    // The combined calibration reply uses fixed offsets: 64 bytes from value[7], 36 from value[71]
    // and 17 from value[107]. The highest index read is 123, which is why the caller only passes
    // packets longer than 123 bytes.
    if (infoType == 0) {
      for (int i = 0; i < 64; i = i + 1) {
        service.magData[i] = value[(i + 7)];
      }
      // Each coefficient comes from 4 bytes at offset i << 2, which is 0, 4, …, 60, so the 16
      // floats span the 64 bytes just copied.
      float[] coefficients = new float[16];
      for (int i = 0; i < 16; i = i + 1) {
        coefficients[i] = HummingBirdControllerService.byte2float(service.magData, i << 2);
      }
      HummingBirdControllerService.DecodeMagCalibrationCoefficient2(coefficients);
      for (int i = 0; i < 36; i = i + 1) {
        service.gyroData[i] = value[(i + 71)];
      }
      for (int i = 0; i < 17; i = i + 1) {
        service.snData[i] = value[(i + 107)];
      }
      StringBuilder snBuilder = new StringBuilder("");
      boolean snFlag = true;
      for (int i = 0; i < service.snData.length; i = i + 1) {
        // Masking makes the byte unsigned, so values above 127 fall in 128..255 and fail the range
        // test instead of turning negative.
        int j = service.snData[i] & 0xFF;
        // the SN may only contain digits and letters
        if ((48 > j || j > 57) && (65 > j || j > 90) && (97 > j || j > 122)) {
          snFlag = false;
          break;
        }
        snBuilder.append(Character.toString((char) j));
      }
      // The fixed string "0123456789" is stored whenever any SN byte is not a digit or letter.
      // setFinch2SN receives whichever string was chosen.
      if (snFlag) {
        HummingBirdControllerService.finch2SN = snBuilder.toString();
        Log.d("boot", "SN" + HummingBirdControllerService.finch2SN);
      } else {
        HummingBirdControllerService.finch2SN = "0123456789";
        Log.d("boot", "SN is null");
      }
      HummingBirdControllerService.setFinch2SN(HummingBirdControllerService.finch2SN);
    } else if (infoType == 1) {
      // The version reply reads 29 characters from value[3], temperatures and offsets from bytes
      // 32..59, and the flag from byte 67. The caller requires more than 120 bytes.
      for (int i = 0; i < 29; i = i + 1) {
        service.versionData[i] = value[(i + 3)];
      }
      StringBuilder versionBuilder = new StringBuilder("");
      for (int i = 0; i < 29; i = i + 1) {
        versionBuilder.append(Character.toString((char) (service.versionData[i] & 0xFF)));
      }
      // Each byte becomes one char, so these are characters 18..21 and 25..28 of the 29-character
      // string.
      HummingBirdControllerService.stackVersion = versionBuilder.substring(18, 22);
      HummingBirdControllerService.appVersion = versionBuilder.substring(25, 29);
      Log.d("boot", "version" + versionBuilder.toString());
      // The raw reading is a little-endian 16-bit value with value[32] low, cast to short so it is
      // signed, then divided by 326.8 and offset by 25. Example: bytes C4 0C give 3268, which
      // yields 10 + 25 = 35.0.
      float temperature = (short) ((value[33] & 0xFF) << 8 | value[32] & 0xFF) / 326.8F + 25.0F;
      // The high byte is not masked, but its sign extension above bit 15 is removed by the short
      // cast. Example: a low byte of 0x10 and a high byte of 0 give 16 × 0.061035156 ≈ 0.977.
      float gyroOffsetX = (short) (value[41] << 8 | value[40] & 0xFF) * 0.061035156F;
      float gyroOffsetY = (short) (value[43] << 8 | value[42] & 0xFF) * 0.061035156F;
      float gyroOffsetZ = (short) (value[45] << 8 | value[44] & 0xFF) * 0.061035156F;
      HummingBirdControllerService.SetGyroYoffSet(temperature, gyroOffsetX, gyroOffsetY, gyroOffsetZ);
      Log.i("boot", "temperature1 = " + temperature + ",GyrooffSet =" + gyroOffsetX + "," + gyroOffsetY + "," + gyroOffsetZ);
      // The second reading set, at bytes 46/47 and 54..59, goes to SetGyroYoffSet as a second call
      // after the first set.
      temperature = (short) ((value[47] & 0xFF) << 8 | value[46] & 0xFF) / 326.8F + 25.0F;
      gyroOffsetX = (short) (value[55] << 8 | value[54] & 0xFF) * 0.061035156F;
      gyroOffsetY = (short) (value[57] << 8 | value[56] & 0xFF) * 0.061035156F;
      gyroOffsetZ = (short) (value[59] << 8 | value[58] & 0xFF) * 0.061035156F;
      HummingBirdControllerService.SetGyroYoffSet(temperature, gyroOffsetX, gyroOffsetY, gyroOffsetZ);
      Log.i("boot", "temperature2 = " + temperature + ",GyrooffSet =" + gyroOffsetX + "," + gyroOffsetY + "," + gyroOffsetZ);
      boolean flag = true;
      // The flag is true only when byte 67 equals exactly 1; any other value, including 0xFF,
      // clears it.
      if ((value[67] & 0xFF) != 1) {
        flag = false;
      }
      HummingBirdControllerService.FactoryCalibrationFlag(flag);
      Log.i("boot", "calibrationFlag =" + flag);
      float[] gyroCoefficients = new float[9];
      for (int i = 0; i < 9; i = i + 1) {
        // This decodes gyroData as it stands now. That array was filled by an earlier infoType-0
        // packet, so the calibration packet must arrive before the version packet for these
        // coefficients to be current.
        gyroCoefficients[i] = HummingBirdControllerService.byte2float(service.gyroData, i << 2);
      }
      // Nine floats from the first 36 gyroData bytes, at offsets 0, 4, …, 32.
      HummingBirdControllerService.DecodeGyroCoefficient2(gyroCoefficients);
    }
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
    // The value is read once for the OTA and identify routing below; the fff1 handling reads
    // getValue again.
    byte[] value = chara.getValue();
    String charUUID = chara.getUuid().toString();

    // The type-2 path. The OTA routing and the fff1 check are separate if chains, so the fff1
    // check runs even after a BleOTA hand-off.
    if (HummingBirdControllerService.deviceType == 2) {
      if (charUUID.equals(GattInfo.UUID_BLOCK.toString())) {
        BleOTA.getOTANotifyData(value);
      } else if (charUUID.equals(GattInfo.UUID_IDENTFY.toString())) {
        BleOTA.getDeviceVersion(value);
      }
      if (charUUID.equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
        // The count goes up before the length check, so short packets that are dropped below still
        // count toward the 5-second total.
        service.receivedPackageCount = service.receivedPackageCount + 1;
        HummingBirdControllerService.lastReceiveTime = System.currentTimeMillis();
        // lastCountTime is first set in onServicesDiscovered. Once more than 5000 ms have passed
        // since then, the count is logged and reset, and the window restarts at this packet's
        // time.
        if (HummingBirdControllerService.lastReceiveTime - HummingBirdControllerService.lastCountTime > 5000L) {
          HummingBirdControllerService.lastCountTime = HummingBirdControllerService.lastReceiveTime;
          Log.d("BLE", "5s receive package number : " + service.receivedPackageCount);
          service.setPackageCount(0);
        }
        byte[] data = chara.getValue();
        int i = 0;
        // Packets shorter than 20 bytes are dropped before parsing and never reach nativeBleData.
        if (data == null || data.length < 20) {
          Log.e("HummingBirdControllerService", "data missed!");
          return;
        }
        i = data[0] & 0xff;
        // Only packets whose first byte, read unsigned, is 168 go through the command switch.
        // Every packet, command or not, still reaches nativeBleData afterward, because each case
        // leaves only the switch.
        if (168 == i) {
          // data[2] is a signed byte, so codes from 0xF0 upward match as -16, -15, -14 and -13.
          switch (data[2]) {
            case -16:
              Log.i("boot", " 0xF0");
              Log.i("boot", "calibrationEnabledret = " + data[3]);
              break;
            case -15:
              Log.i("boot", " 0xF1");
              Log.i("boot", "calibrationIsEnabled = " + data[3]);
              break;
            case -14:
              Log.i("boot", "0xF2");
              // The ready flag and the 10 ms CalibrationSettingTask are set for every 0xF2 reply.
              // The bulk parse runs only when byte 123 is present.
              HummingBirdControllerService.calibrationDataReady = true;
              service.handler.postDelayed(new CalibrationSettingTask(this), 10L);
              if (data.length > 123) {
                parseDeviceInfo(data, 0);
              }
              break;
            case -13:
              Log.i("boot", "0xF3");
              // The 10 ms CalibrationQueryTask and the ready flag do not depend on length. The
              // version parse needs more than 120 bytes, and it reads gyroData left by an earlier
              // 0xF2 parse.
              service.handler.postDelayed(new CalibrationQueryTask(this), 10L);
              HummingBirdControllerService.versionDataReady = true;
              if (data.length > 120) {
                parseDeviceInfo(data, 1);
              }
              break;
            case 1:
              Log.i("boot", " 0x01" + " = " + data[3]);
              // A reported type that differs from the current deviceType of 2 tears the link down.
              // deviceType then becomes 0, so later notifications match neither type-specific
              // branch.
              if (HummingBirdControllerService.deviceType != data[3]) {
                service.disconnect();
                service.close();
                service.setConnectedDevice(null);
                HummingBirdControllerService.deviceType = 0;
              }
              break;
            case 2: {
              Log.i("boot", " 0x02 ");
              // data[1] is a signed length byte, and the payload is taken as data[1] - 2 bytes.
              // Cases 2 to 5 fill magData in 16-byte slots at offsets 0, 16, 32 and 48.
              int len = data[1];
              copyPayload(data, len - 2, service.magData, 0);
              StringBuilder hexBuilder = new StringBuilder("");
              // This builds a log-only hex dump with two lowercase digits per byte, zero-padded so
              // that 0x0A prints as "0a". It reuses i, which no longer holds the header byte.
              for (i = 0; i < data.length; i = i + 1) {
                String hex = Integer.toHexString(data[i] & 0xff);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("boot", hexBuilder.toString());
              break;
            }
            case 3: {
              Log.i("boot", " 0x03");
              int len = data[1];
              copyPayload(data, len - 2, service.magData, 16);
              StringBuilder hexBuilder = new StringBuilder("");
              for (i = 0; i < data.length; i = i + 1) {
                String hex = Integer.toHexString(data[i] & 0xff);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("boot", hexBuilder.toString());
              break;
            }
            case 4: {
              Log.i("boot", " 0x04");
              int len = data[1];
              copyPayload(data, len - 2, service.magData, 32);
              StringBuilder hexBuilder = new StringBuilder("");
              for (i = 0; i < data.length; i = i + 1) {
                String hex = Integer.toHexString(data[i] & 0xff);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("boot", hexBuilder.toString());
              break;
            }
            case 5: {
              Log.i("boot", " 0x05");
              int len = data[1];
              copyPayload(data, len - 2, service.magData, 48);
              StringBuilder hexBuilder = new StringBuilder("");
              for (i = 0; i < data.length; i = i + 1) {
                String hex = Integer.toHexString(data[i] & 0xff);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("boot", "" + hexBuilder.toString());
              StringBuilder magBuilder = new StringBuilder("");
              for (i = 0; i < service.magData.length; i = i + 1) {
                String hex = Integer.toHexString(service.magData[i] & 0xff);
                if (hex.length() < 2) {
                  magBuilder.append(0);
                }
                magBuilder.append(hex);
              }
              Log.d("boot", "magData = " + magBuilder.toString());
              // Decoding waits for the fourth part and is skipped when the first magData byte is
              // 0xFF (-1 as a signed byte). Parts 2 to 4 must arrive first, or older bytes in
              // those slots are decoded.
              if (service.magData[0] != -1) {
                float[] coefficients = new float[16];
                for (i = 0; i < 16; i = i + 1) {
                  coefficients[i] = HummingBirdControllerService.byte2float(service.magData, i << 2);
                }
                HummingBirdControllerService.DecodeMagCalibrationCoefficient2(coefficients);
              } else {
                Log.d("JJJJ6", "mag ff data");
                break;
              }
              break;
            }
            case 6:
              Log.i("boot", " 0x06");
              break;
            case 7: {
              Log.i("boot", " 0x07");
              int len = data[1];
              // Cases 7, 8 and 9 fill gyroData at offsets 0, 16 and 32. Only case 9 decodes, using
              // 36 bytes as nine 4-byte floats.
              copyPayload(data, len - 2, service.gyroData, 0);
              break;
            }
            case 8: {
              Log.i("boot", " 0x08");
              int len = data[1];
              copyPayload(data, len - 2, service.gyroData, 16);
              break;
            }
            case 9: {
              Log.i("boot", " 0x09");
              int len = data[1];
              copyPayload(data, len - 2, service.gyroData, 32);
              StringBuilder hexBuilder = new StringBuilder("");
              for (i = 0; i < service.gyroData.length; i = i + 1) {
                String hex = Integer.toHexString(service.gyroData[i] & 0xff);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("boot", "mgsensor = " + hexBuilder.toString());
              // A first byte of 0xFF skips decoding and leaves the earlier gyro coefficients in
              // effect.
              if (service.gyroData[0] == -1) {
                Log.d("JJJJ6", "mgsensor ff data");
                break;
              } else {
                float[] coefficients = new float[9];
                for (i = 0; i < 9; i = i + 1)
                  coefficients[i] = HummingBirdControllerService.byte2float(service.gyroData, i << 2);
                HummingBirdControllerService.DecodeGyroCoefficient2(coefficients);
              }
              break;
            }
            case 13: {
              Log.i("boot", " 0x0D");
              // The MAC length is clamped between 0 and the number of bytes after the 3-byte
              // header, so a short or negative length byte gives an empty address.
              int len = Math.max(0, Math.min(data[1] - 2, data.length - 3));
              byte[] mac = new byte[len];
              for (i = 0; i < len; i = i + 1)
                mac[i] = data[(i + 3)];
              // the MAC address is sent in reverse byte order
              StringBuilder macBuilder = new StringBuilder("");
              // Example: payload bytes 11 22 33 44 55 66 are logged as "665544332211".
              for (i = mac.length - 1; i >= 0; i = i + -1) {
                String hex = Integer.toHexString(mac[i] & 0xff);
                if (hex.length() < 2) {
                  macBuilder.append(0);
                }
                macBuilder.append(hex);
              }
              Log.d("boot", "Mac" + macBuilder.toString());
              break;
            }
            case 14: {
              Log.i("boot", " 0x0E");
              int len = data[1];
              // Case 14 fills snData from index 0, and case 15 then stores the last byte at index
              // 16 and checks the whole buffer. For the SN to be complete, 14 must arrive before
              // 15.
              copyPayload(data, len - 2, service.snData, 0);
              break;
            }
            case 15: {
              Log.i("boot", " 0x0F");

              service.snData[16] = data[3];
              StringBuilder snBuilder = new StringBuilder("");
              boolean matched = true;
              for (i = 0; i < service.snData.length; i = i + 1) {
                int ch = service.snData[i] & 0xFF;
                // the SN may only contain digits and letters
                if ((48 > ch || ch > 57) && (65 > ch || ch > 90) && (97 > ch || ch > 122)) {
                  matched = false;
                  break;
                }
                snBuilder.append(Character.toString((char) ch));
              }
              if (matched) {
                HummingBirdControllerService.finch2SN = snBuilder.toString();
                Log.d("boot", "SN" + HummingBirdControllerService.finch2SN);
              } else {
                HummingBirdControllerService.finch2SN = "0123456789";
                Log.d("boot", "SN is null");
              }
              HummingBirdControllerService.setFinch2SN(HummingBirdControllerService.finch2SN);
              break;
            }
            case 16: {
              Log.i("boot", " 0x10");
              boolean calibrationFlag = true;
              // True only when data[3] is exactly 1.
              if ((data[3] & 0xFF) != 1) {
                calibrationFlag = false;
              }
              HummingBirdControllerService.FactoryCalibrationFlag(calibrationFlag);
              Log.i("boot", "calibrationFlag =" + calibrationFlag);
              break;
            }
            case 17: {
              Log.i("boot", " 0x11");
              // Unlike the other temperature readings, this one is big-endian, with data[3] as the
              // high byte, and is not cast to short, so it stays unsigned. Example: 0C C4 gives
              // 3268, which yields 35.0. It is only logged.
              int rawTemperature = (data[3] & 0xFF) << 8 | data[4] & 0xFF;
              float temperature = rawTemperature / 326.8F + 25.0F;
              Log.i("boot", "temperature =" + temperature);
              break;
            }
            case 18:
              Log.i("boot", " 0x12");
              // Case 18 fills versionData from index 0, and case 19 continues at index 16.
              copyPayload(data, data[1] - 2, service.versionData, 0);
              break;
            case 19: {
              Log.i("boot", " 0x13");
              int len = data[1];
              copyPayload(data, len - 2, service.versionData, 16);
              StringBuilder versionBuilder = new StringBuilder("");
              // data[1] + 14 characters are taken, capped at the buffer length. Example: a length
              // byte of 15 gives 29 characters, enough for the substrings below. A shorter string
              // logs but leaves the stored versions unchanged.
              int versionLength = Math.min(data[1] + 16 - 2, service.versionData.length);
              for (i = 0; i < versionLength; i = i + 1)
                versionBuilder.append(Character.toString((char) (service.versionData[i] & 0xff)));
              if (versionBuilder.length() >= 29) {
                HummingBirdControllerService.stackVersion = versionBuilder.substring(18, 22);
                HummingBirdControllerService.appVersion = versionBuilder.substring(25, 29);
              }
              Log.d("boot", "version" + versionBuilder.toString());
              break;
            }
            case 20:
              Log.i("boot", " 0x14");
              Log.i("boot", "dof =" + (data[3] & 0xff));
              break;
            case 21: {
              Log.i("boot", " 0x15");
              // A first payload byte of 0xFF means no data, and nothing is stored.
              if (data[3] == -1) {
                Log.d("boot", "mag ff data");
                break;
              }
              // This temperature is little-endian and unsigned, since there is no short cast. The
              // offsets at bytes 11..16 are signed. Case 21 supplies the first SetGyroYoffSet call
              // and case 22 the second, as in parseDeviceInfo.
              float temperature = ((data[4] & 0xFF) << 8 | data[3] & 0xFF) / 326.8F + 25.0F;
              float gyroOffsetX = (short) (data[12] << 8 | data[11] & 0xFF) * 0.061035156F;
              float gyroOffsetY = (short) (data[14] << 8 | data[13] & 0xFF) * 0.061035156F;
              float gyroOffsetZ = (short) (data[16] << 8 | data[15] & 0xFF) * 0.061035156F;
              HummingBirdControllerService.SetGyroYoffSet(temperature, gyroOffsetX, gyroOffsetY, gyroOffsetZ);
              Log.i("boot", "temperature1 = " + temperature + ",GyrooffSet =" + gyroOffsetX + "," + gyroOffsetY + "," + gyroOffsetZ);
              break;
            }
            case 22: {
              Log.i("boot", " 0x16");
              if (data[3] == -1) {
                Log.d("boot", "mag ff data");
                break;
              }
              int rawTemperature = (data[4] & 0xFF) << 8 | data[3] & 0xFF;
              float temperature = rawTemperature / 326.8F + 25.0F;
              float gyroOffsetX = (short) (data[12] << 8 | data[11] & 0xFF) * 0.061035156F;
              float gyroOffsetY = (short) (data[14] << 8 | data[13] & 0xFF) * 0.061035156F;
              float gyroOffsetZ = (short) (data[16] << 8 | data[15] & 0xFF) * 0.061035156F;
              HummingBirdControllerService.SetGyroYoffSet(temperature, gyroOffsetX, gyroOffsetY, gyroOffsetZ);
              Log.i("boot", "temperature2 = " + temperature + ",GyrooffSet2 =" + gyroOffsetX + "," + gyroOffsetY + "," + gyroOffsetZ);
              break;
            }
            case 23: {
              Log.i("boot", " 0x17");
              Log.i("boot", "HardWareVersion = " + data[3]);
              StringBuilder productBuilder = new StringBuilder("");
              // Five product characters come from data[4..8], one char per unsigned byte.
              for (i = 0; i < 5; i = i + 1)
                productBuilder.append(Character.toString((char) (data[(i + 4)] & 0xff)));
              Log.i("boot", "Product = " + productBuilder);
              break;
            }
            default:
              break;
          }
        }
        // Every fff1 packet of 20 bytes or more is forwarded unchanged, including command replies
        // already handled above.
        HummingBirdControllerService.nativeBleData(chara.getValue());

      }

    }

    // Checked after the type-2 block. Since that block can only change deviceType to 0, at most
    // one of the two paths handles a given notification.
    if (HummingBirdControllerService.deviceType == 1) {
      if (charUUID.equals(HummingBirdControllerService.mCharIdentify.getUuid().toString())) {
        service.mTargImgHdr.ver = Conversion.buildUint16(value[1], value[0]);
        // The lowest bit of ver selects image type 'b' when set and 'a' when clear. onImageVersion
        // gets ver shifted right one place. Example: ver 7 gives type 'b' and version 3.
        service.mTargImgHdr.imgType = ((service.mTargImgHdr.ver & 0x1L) == 1L ? 'b' : 'a');
        service.mTargImgHdr.len = Conversion.buildUint16(value[3], value[2]);
        service.onImageVersion(service.mTargImgHdr.ver >> 1);
      } else if (charUUID.equals(HummingBirdControllerService.mCharBlock.getUuid().toString())) {
        long blockReq = Conversion.buildUint16(value[1], value[0]);
        Log.e("HummingBirdControllerService", "get back data blockReq: " + blockReq + ", nBlocks:" + service.programInfo.nBlocks);
        // A request for block nBlocks during programming ends the OTA transfer instead of being
        // treated as a retry.
        if ((service.programInfo.nBlocks == blockReq) && (service.programming)) {
          Log.e("HummingBirdControllerService", "nBlock " + service.programInfo.nBlocks + " iBlock " + service.programInfo.iBlocks + "ready to stop OTA");
          service.stopOTA();
        } else {
          service.otaLock.lock();
          // the same block requested again counts as a retry
          if (blockReq == service.lastBlockRequest) {
            // On the third repeat of the same request, retryBlockIndex drops to one block before
            // the requested one, so the rewind condition below becomes true.
            service.blockRepeatCount += 1;
            if (service.blockRepeatCount >= 3)
              service.retryBlockIndex = (blockReq - 1L);
          } else {
            // A new block number becomes the reference for later repeats, and the service's wait
            // counter is cleared.
            service.lastBlockRequest = blockReq;
            service.setBlockWaitCount(0);
          }
          service.otaLock.unlock();
          // The transfer rewinds after repeated requests, or near the end after any repeat.
          // Example: block 40 requested three times sets retryBlockIndex to 39. Since 40 > 39,
          // iBlocks becomes 39, iBytes becomes 39 << 4 = 624, and retryBlockIndex becomes 40.
          if (((service.blockRepeatCount >= 3) && (blockReq > service.retryBlockIndex)) || ((service.programInfo.nBlocks - blockReq < 3L) && (service.blockRepeatCount > 0))) {
            service.otaLock.lock();
            // Block 0 cannot step back one, so it rewinds to 0 rather than -1.
            if (blockReq != 0L) {
              service.programInfo.iBlocks = (blockReq - 1L);
              service.programInfo.iBytes = (service.programInfo.iBlocks << 4);
            } else {
              service.programInfo.iBlocks = blockReq;
              service.programInfo.iBytes = (blockReq << 4);
            }
            // Setting retryBlockIndex to the requested block makes blockReq > retryBlockIndex
            // false for the next identical request.
            service.retryBlockIndex = blockReq;
            service.setBlockWaitCount(0);
            service.otaLock.unlock();
          }
        }
      }
      // lastReceiveTime is updated for every fff1 packet, commands and duplicates alike, before
      // any filtering.
      if (chara.getUuid().equals(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))) {
        HummingBirdControllerService.lastReceiveTime = System.currentTimeMillis();
        byte[] packet = chara.getValue();
        int data = packet[0] & 0xFF;

        // Every command reply ends in a return, so no 168-prefixed packet reaches the sensor
        // handling below.
        if (168 == data) {
          Log.d("HummingBirdControllerService", "received commands from HB");
          switch (packet[2]) {
            case 2: {
              // The payload length is clamped to the bytes after the header. The bytes are copied
              // into a new array that DecodeGyroCoefficient receives whole.
              data = Math.max(0, Math.min(packet[1] - 2, packet.length - 3));
              byte[] gyroBytes = new byte[data];
              for (int i = 0; i < data; i = i + 1) {
                gyroBytes[i] = packet[(i + 3)];
              }
              StringBuilder hexBuilder = new StringBuilder("");
              for (int i = 0; i < packet.length; i = i + 1) {
                String hex = Integer.toHexString(packet[i] & 0xFF);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("HummingBirdControllerService", "" + hexBuilder.toString());
              // An empty payload or a leading 0xFF skips decoding.
              if (gyroBytes.length == 0 || gyroBytes[0] == -1) {
                Log.d("HummingBirdControllerService", "gyro ff data");
                return;
              } else {
                HummingBirdControllerService.DecodeGyroCoefficient(gyroBytes);
              }
              break;
            }
            case 3: {
              data = packet[1];
              // Cases 3 to 6 fill magData in 16-byte slots at offsets 0, 16, 32 and 48, and only
              // case 6 decodes.
              copyPayload(packet, data - 2, service.magData, 0);
              StringBuilder hexBuilder = new StringBuilder("");
              for (int i = 0; i < packet.length; i = i + 1) {
                String hex = Integer.toHexString(packet[i] & 0xFF);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("HummingBirdControllerService", "" + hexBuilder.toString());
              return;
            }
            case 4: {
              data = packet[1];
              copyPayload(packet, data - 2, service.magData, 16);
              StringBuilder hexBuilder = new StringBuilder("");
              for (int i = 0; i < packet.length; i = i + 1) {
                String hex = Integer.toHexString(packet[i] & 0xFF);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("HummingBirdControllerService", "" + hexBuilder.toString());
              return;
            }
            case 5: {
              data = packet[1];
              copyPayload(packet, data - 2, service.magData, 32);
              StringBuilder hexBuilder = new StringBuilder("");
              for (int i = 0; i < packet.length; i = i + 1) {
                String hex = Integer.toHexString(packet[i] & 0xFF);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("HummingBirdControllerService", "" + hexBuilder.toString());
              return;
            }
            case 6: {
              data = packet[1];
              copyPayload(packet, data - 2, service.magData, 48);
              StringBuilder hexBuilder = new StringBuilder("");
              for (int i = 0; i < service.magData.length; i = i + 1) {
                String hex = Integer.toHexString(service.magData[i] & 0xFF);
                if (hex.length() < 2) {
                  hexBuilder.append(0);
                }
                hexBuilder.append(hex);
              }
              Log.d("HummingBirdControllerService", "" + hexBuilder.toString());
              if (service.magData[0] != -1) {
                // The mode passed to DecodeMagCalibrationCoefficient comes from
                // magCalibrationFlag. That flag is set by a case 9 reply and cleared when services
                // are discovered, so case 9 must arrive first for mode 1 to apply.
                if (service.magCalibrationFlag) {
                  HummingBirdControllerService.DecodeMagCalibrationCoefficient(service.magData, 1);
                } else {
                  HummingBirdControllerService.DecodeMagCalibrationCoefficient(service.magData, 0);
                }
              } else {
                Log.d("JJJJ6", "mag ff data");
              }
              return;
            }
            case 8: {
              // This is a little-endian 16-bit word: the version is the word halved, and the low
              // bit picks the type. Example: bytes 07 00 give 7, so version 3 with type "b".
              int versionWord = (packet[3] & 0xFF) + ((packet[4] & 0xFF) << 8);
              service.hummingBirdVersion = versionWord / 2;
              if (versionWord % 2 == 0) {
                service.hummingBirdType = "a";
              } else {
                service.hummingBirdType = "b";
              }
              if (service.handler != null) {
                service.handler.sendEmptyMessage(119);
                Log.d("HummingBirdControllerService", "mHummingBirdVersion = " + service.hummingBirdVersion + ",mHummingBirdType = " + service.hummingBirdType);
                return;
              }
              break;
            }
            case 9: {
              int flagData = packet[3] & 0xFF;
              if (flagData == 1) {
                service.magCalibrationFlag = true;
              } else {
                service.magCalibrationFlag = false;
              }
              Log.d("JJJJ9", "flagData = " + flagData);
              break;
            }
            default:
              break;
          }
          return;
        }
        // The whole raw packet as a hex string serves as the key for dropping an exact repeat of
        // the previous packet.
        StringBuilder hexBuilder = new StringBuilder("");
        for (int i = 0; i < packet.length; i = i + 1) {
          String hex = Integer.toHexString(packet[i] & 0xFF);
          if (hex.length() < 2) {
            hexBuilder.append(0);
          }
          hexBuilder.append(hex);
        }
        if ((service.lastDataHex != null) && (hexBuilder.toString().equalsIgnoreCase(service.lastDataHex))) {
          Log.e("HummingBirdControllerService", "data duplicate!");
          return;
        }
        // The reference is updated before the length check, so a short packet also becomes the
        // comparison key.
        service.lastDataHex = hexBuilder.toString();
        // Only packets of exactly 20 bytes are processed. crc8_xCal is given the length of the
        // first 19 bytes, then handleSensorData runs before the service's touch, key and battery
        // fields are passed to nativeLark2KeyEvent.
        if ((packet != null) && (packet.length == 20)) {
          service.crc8_xCal(packet, packet.length - 1);
          service.handleSensorData(packet);
          service.receivedPackageCount = service.receivedPackageCount + 1;
          // Every 5 seconds the count is posted as message 115, with the count in arg1, and then
          // reset.
          if (HummingBirdControllerService.lastReceiveTime - HummingBirdControllerService.lastCountTime > 5000L) {
            HummingBirdControllerService.lastCountTime = HummingBirdControllerService.lastReceiveTime;
            Log.d("BLE", "5s receive package number : " + service.receivedPackageCount);
            Message message = service.handler.obtainMessage();
            message.what = 115;
            message.arg1 = service.receivedPackageCount;
            service.handler.sendMessage(message);
            service.setPackageCount(0);
          }
          HummingBirdControllerService.nativeSensorEvent(chara.getValue());
          HummingBirdControllerService.nativeLark2KeyEvent(service.touchX, service.touchY, service.homeKey, service.appKey, service.clickKey, service.volumeUpKey, service.volumeDownKey, service.batteryLevel);
        } else {
          Log.e("HummingBirdControllerService", "data missed!");
        }
      }
    }
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic chara, int status)
  {
    Log.d("HummingBirdControllerService", "onCharacteristicRead");
    byte[] value = chara.getValue();
    String uuid = chara.getUuid().toString();

    if (HummingBirdControllerService.deviceType == 1) {
      // A read completion wakes any caller blocked waiting for a GATT callback, with the read
      // status passed on.
      if (service.waitingForCallback)
        service.notifyGattCallback(status);

      // The size check runs outside requestLock. Under the lock, the first request whose
      // characteristic is the same object is marked done and removed, and the break keeps the loop
      // from continuing over shifted indices.
      if (service.requestQueue.size() > 0)
      {
        service.requestLock.lock();
        for (int i = 0; i < service.requestQueue.size(); ++i)
        {
          HummingBirdControllerService.bleRequest request = service.requestQueue.get(i);
          if (request.characteristic == chara)
          {
            request.status = HummingBirdControllerService.bleRequestStatus.done;
            service.requestQueue.remove(i);
            break;
          }
        }
        service.requestLock.unlock();
      }

      // looks up the characteristic's index; the result is not used
      int index = 0;
      while (index < service.gattCharacteristics.size()
          && !service.gattCharacteristics.get(index).getUuid().toString().equals(uuid)) {
        index = index + 1;
      }
    }

    // The type-2 OTA data is used only from successful reads.
    if ((HummingBirdControllerService.deviceType == 2) && (status == BluetoothGatt.GATT_SUCCESS)) {
      if (uuid.equals(GattInfo.UUID_BLOCK.toString())) {
        BleOTA.getOTANotifyData(value);
      }
      else if (uuid.equals(GattInfo.UUID_IDENTFY.toString())) {
        BleOTA.getDeviceVersion(value);
      }
    }

  }

  @Override
  public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
  {
    if (HummingBirdControllerService.deviceType == 1) {
      // Each completed fff2 write clears the busy flag and starts the next queued command, so
      // commands are written one at a time.
      if (characteristic.getUuid().equals(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))) {
        service.setWriteBusy(false);
        service.writeNextCommand();
      }
    }
    else if (HummingBirdControllerService.deviceType == 2) {
      // The same one-at-a-time command writing applies to type-2 devices.
      if (characteristic.getUuid().equals(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))) {
        service.setWriteBusy(false);
        service.writeNextCommand();
      }
      // Block writes report 1 to BleOTA on success and 2 on failure.
      if ((characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) && (status == BluetoothGatt.GATT_SUCCESS) && (characteristic.getUuid().equals(GattInfo.UUID_BLOCK))) {
        BleOTA.setBlockIndex(1);
      } else if (characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE && status != BluetoothGatt.GATT_SUCCESS && characteristic.getUuid().equals(GattInfo.UUID_BLOCK)) {
        BleOTA.setBlockIndex(2);
      }
    }
    if (HummingBirdControllerService.deviceType == 1) {
      // writeLock is held around the wake-up so the waiting flag and notification are handled
      // together.
      service.writeLock.lock();
      if (service.waitingForCallback) {
        Log.d("HummingBirdControllerService", "get back data blockReq unlock");
        service.notifyGattCallback(status);
      }
      service.writeLock.unlock();

      // The request handling mirrors onCharacteristicRead: the first entry matching this
      // characteristic object is marked done and removed.
      if (service.requestQueue.size() > 0) {
        service.requestLock.lock();
        for (int i = 0; i < service.requestQueue.size(); i = i + 1)
        {
          HummingBirdControllerService.bleRequest request = service.requestQueue.get(i);

          if (request.characteristic == characteristic)
          {
            request.status = HummingBirdControllerService.bleRequestStatus.done;
            service.requestQueue.remove(i);
            break;
          }
        }

        service.requestLock.unlock();
      }
      String uuid = characteristic.getUuid().toString();

      // looks up the characteristic's index; the result is not used
      int index = 0;
      while (index < service.gattCharacteristics.size()
          && !service.gattCharacteristics.get(index).getUuid().toString().equals(uuid)) {
        index = index + 1;
      }
      if (status != BluetoothGatt.GATT_SUCCESS) {
        Log.e("HummingBirdControllerService", "GATT error: status=" + status);
      }
    }
  }

  @Override
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    // Callbacks that arrive after the service has dropped its GATT handle are ignored.
    if (service.bluetoothGatt == null) {
      return;
    }
    BluetoothDevice device = gatt.getDevice();
    // NullPointerExceptions from fields that may be torn down concurrently are caught so the
    // common handling below still runs.
    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      try {
        Log.e("HummingBirdControllerService", "disconnect ooooooo");
        HummingBirdControllerService.CONNECT_STATUS = 0;
        if (HummingBirdControllerService.deviceType == 1) {
          HummingBirdControllerService.SetConnectState1(false);
          if (service.programming) {
            service.setProgramming(false);
          }
          service.setQueueReady(false);
          HummingBirdControllerService.QueueThread = false;
          service.stopOTA();
        }
        else if (HummingBirdControllerService.deviceType == 2) {
          HummingBirdControllerService.SetConnectState(false);

          if (BleOTA.mProgramming) {
            BleOTA.stopProgramming();
            // An OTA session that is running is stopped, and error code 3 is broadcast so
            // listeners learn the transfer ended with the link.
            BleOTA.broadcastOTAErrocode(3);
          }
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
      try {
        HummingBirdControllerService.CONNECT_STATUS = 2;
        // The device name decides the type. A name matching neither known name leaves deviceType
        // unchanged.
        String deviceName = service.getDeviceName(device);
        if (deviceName.equals(HummingBirdControllerService.hummingBirdName)) {
          Log.i("HummingBirdControllerService", "device_type = 1");
          HummingBirdControllerService.deviceType = 1;
          HummingBirdControllerService.QueueThread = true;
          HummingBirdControllerService.SetConnectState1(true);
          // QueueThread is set true before the queue thread starts; the disconnect path clears it.
          new Thread(service.queueRunnable).start();
        } else if (deviceName.equals(HummingBirdControllerService.finchName) || deviceName.equals(HummingBirdControllerService.finchNameAlt))
        {
          HummingBirdControllerService.SetConnectState(true);
          Log.i("HummingBirdControllerService", "device_type = 2");
          HummingBirdControllerService.deviceType = 2;
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
    // Runs for every state change, including states other than connected and disconnected.
    service.onConnectionChanged();

    if (newState == BluetoothProfile.STATE_CONNECTED) {
      Log.i("HummingBirdControllerService", "Connected to GATT server. states = " + status);
      Log.d("HummingBirdControllerService", "connect to " + service.connectName + " " + service.connectAddress);
      // The guard makes a repeated connected callback skip the setup. Setup clears the reconnect
      // flag and message 1024, stops scanning and starts discovery, which leads to
      // onServicesDiscovered.
      if (service.connectionState != BluetoothProfile.STATE_CONNECTED) {
        service.connectionState = BluetoothProfile.STATE_CONNECTED;
        HummingBirdControllerService.reconnectPending = false;
        service.handler.removeMessages(1024);
        HummingBirdControllerService.scanning = false;
        service.scanBleDevice(false);
        service.bluetoothGatt.discoverServices();
      }
      LarkStatus.connectStatus = 2;
      service.updateLarkStatus("larkStatus", 2);
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      Log.i("HummingBirdControllerService", "Disconnected from GATT server. status = " + status);
      // All-zero key and touch values are sent so the native side does not keep reporting keys
      // held after the link drops.
      HummingBirdControllerService.nativeLark2KeyEvent(0, 0, 0, 0, 0, 0, 0, 0);
      // The reset and close run only once per disconnect, while the LarkStatus update below runs
      // on every disconnected callback.
      if (service.connectionState != BluetoothProfile.STATE_DISCONNECTED) {
        service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
        HummingBirdControllerService.isBleConnected = false;
        service.broadcastUpdate("com.quasavex.wing.ble.picobroadcast.disconnected");
        if (service.handler != null) {
          service.handler.sendEmptyMessage(117);
        }
        service.hummingBirdVersion = 0;
        service.hummingBirdType = null;
        service.macInfo = null;
        service.snInfo = null;
        service.versionInfo = null;
        HummingBirdControllerService.deviceType = 0;
        HummingBirdControllerService.stackVersion = null;
        HummingBirdControllerService.appVersion = null;
        HummingBirdControllerService.finch2SN = null;
        service.batteryInfo = 0;
        service.identifyCharacteristic = null;
        service.blockCharacteristic = null;
        service.close();
      }
      LarkStatus.connectStatus = 0;
      service.updateLarkStatus("larkStatus", 0);
    }
  }

  @Override
  public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
  { Log.d("HummingBirdControllerService", "onDescriptorWrite");
    // The descriptor write made in onServicesDiscovered completes here and wakes any caller
    // waiting on a GATT callback.
    if (service.waitingForCallback)
      service.notifyGattCallback(status);
  }

  @Override
  public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    Log.d("boot", "onMtuChanged " + mtu);
    if (status == BluetoothGatt.GATT_SUCCESS) {
      HummingBirdControllerService.mtuSize = mtu;
      // Only a successful change to exactly 131 bytes schedules the three follow-up tasks, at 80,
      // 300 and 500 ms.
      if (HummingBirdControllerService.mtuSize == 131) {
        service.handler.postDelayed(new MtuCommandTask80(this), 80L);
        service.handler.postDelayed(new MtuCommandTask300(this), 300L);
        service.handler.postDelayed(new MtuCommandTask500(this), 500L);
      }
    }
  }

  @Override
  public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    // The list is cleared first so a previous connection's characteristics never remain, even when
    // discovery fails.
    service.gattCharacteristics.clear();
    if (status == BluetoothGatt.GATT_SUCCESS) {
      service.onDeviceConnected(gatt.getDevice());
      service.gattServices = service.getSupportedGattServices();
      if (service.gattServices.size() > 0)
      {
        // All characteristics of every discovered service are flattened into one list. The read
        // and write callbacks search it by UUID string.
        for (int i = 0; i < service.gattServices.size(); ++i)
        {
          List<BluetoothGattCharacteristic> characteristics = service.gattServices.get(i).getCharacteristics();
          if (characteristics.size() > 0)
          {
            for (int k = 0; k < characteristics.size(); ++k)
            {
              service.gattCharacteristics.add(characteristics.get(k));
            }
          }
        }
      }
      Iterator<BluetoothGattService> serviceIterator;
      Iterator<BluetoothGattCharacteristic> characteristicIterator;
      // For type 2, the identify and block characteristics are found by UUID so the OTA code can
      // use them.
      if (HummingBirdControllerService.deviceType == 2) {
        serviceIterator = service.gattServices.iterator();
        while (serviceIterator.hasNext()) {
          characteristicIterator = serviceIterator.next().getCharacteristics().iterator();
          while (characteristicIterator.hasNext()) {
            BluetoothGattCharacteristic characteristic = characteristicIterator.next();
            UUID uuid = characteristic.getUuid();
            if (uuid.toString().equals(GattInfo.UUID_IDENTFY.toString())) {
              service.identifyCharacteristic = characteristic;
            }
            else if (uuid.toString().equals(GattInfo.UUID_BLOCK.toString())) {
              service.blockCharacteristic = characteristic;
            }
          }

        }
      }

      if (HummingBirdControllerService.deviceType == 1) {
        new Thread(new DeviceInitRunnable(this)).start();
      }

      if (status == BluetoothGatt.GATT_SUCCESS) {
        if (service.bluetoothGatt == null) {
          return;
        }
        // ConnectionCheckTask runs once after 400 ms on a separate Timer thread, not on the
        // service handler.
        new Timer().schedule(new ConnectionCheckTask(this), 400L);
        if (service.bluetoothGatt.getServices() == null) {
          return;
        }
        HummingBirdControllerService.isBleConnected = true;
        BluetoothGattService gattService;
        if (HummingBirdControllerService.deviceType == 1) {
          gattService = service.bluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
          if (gattService != null) {
            HummingBirdControllerService.lastCountTime = System.currentTimeMillis();
            BluetoothGattCharacteristic rxCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
            if (rxCharacteristic != null) {
              BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
              // setCharacteristicNotification only enables delivery locally. Writing
              // ENABLE_NOTIFICATION_VALUE to the 2902 descriptor asks the device to send
              // notifications.
              service.bluetoothGatt.setCharacteristicNotification(rxCharacteristic, true);
              if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                service.bluetoothGatt.writeDescriptor(descriptor);
                Log.w("HummingBirdControllerService", "rxCharacteristic != null");
              }
            }

            service.txCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            if (service.txCharacteristic != null) {
              Log.w("HummingBirdControllerService", "txCharacteristic != null");
              // The flag is cleared so that only a case 9 reply on this connection can select
              // decoding mode 1.
              service.magCalibrationFlag = false;
              // The eight setup tasks are spaced 100 ms apart, from 100 to 800 ms, so each write
              // goes out separately.
              service.handler.postDelayed(new InitCommandTask100(this), 100L);
              service.handler.postDelayed(new InitCommandTask200(this), 200L);
              service.handler.postDelayed(new InitCommandTask300(this), 300L);
              service.handler.postDelayed(new InitCommandTask400(this), 400L);
              service.handler.postDelayed(new InitCommandTask500(this), 500L);
              service.handler.postDelayed(new InitCommandTask600(this), 600L);
              service.handler.postDelayed(new InitCommandTask700(this), 700L);
              service.handler.postDelayed(new InitCommandTask800(this), 800L);
            }
          }
        } else if (HummingBirdControllerService.deviceType == 2) {
          gattService = service.bluetoothGatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
          if (gattService != null) {
            HummingBirdControllerService.lastCountTime = System.currentTimeMillis();
            BluetoothGattCharacteristic rxCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
            if (rxCharacteristic != null) {
              BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
              service.bluetoothGatt.setCharacteristicNotification(rxCharacteristic, true);
              if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                service.bluetoothGatt.writeDescriptor(descriptor);
                Log.w("HummingBirdControllerService", "rxCharacteristic != null");
              }
            }

            service.txCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            if (service.txCharacteristic != null) {
              Log.w("boot", "txCharacteristic != null");
              // Both flags are cleared so that only this connection's 0xF2 and 0xF3 replies can
              // set them again.
              HummingBirdControllerService.calibrationDataReady = false;
              HummingBirdControllerService.versionDataReady = false;
              // The MTU request goes out after 80 ms, and DeviceInfoRetryTask runs once after 600
              // ms on a Timer thread.
              service.handler.postDelayed(new MtuRequestTask(this), 80L);
              new Timer().schedule(new DeviceInfoRetryTask(this), 600L);
            }
          }
        }
      } else {
        HummingBirdControllerService.isBleConnected = false;
        Log.w("HummingBirdControllerService", "onServicesDiscovered received: " + status);
      }
    } else {
      Log.e("HummingBirdControllerService", "Service discovery failed");
      // A failed discovery broadcasts the update-failed intent. isBleConnected stays as it was.
      service.sendBroadcast(new Intent("com.quasavex.wing.ble.updatefailed"));
    }
  }
}
