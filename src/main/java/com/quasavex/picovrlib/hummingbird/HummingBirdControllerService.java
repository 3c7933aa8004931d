/*
 * Owns the single GATT link to a controller and all traffic on it. connect closes any earlier link
 * and opens a new one with a fresh HummingBirdGattCallback; the package's tasks reach this service
 * back through that callback's service field. Writes take two paths. sendCommand frames wait in
 * commandQueue, with at most one write outstanding, guarded by this object's monitor. addRequest
 * entries wait in requestQueue, which queueRunnable drains, waiting on gattCallbackLock for up to
 * a second per entry. The AIDL binder is the client surface over the link state, the static
 * fields, and the native library loaded in the static block.
 */
package com.quasavex.picovrlib.hummingbird;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Bluetooth controller service: scans for the controllers, connects one over GATT with
 * HummingBirdGattCallback, sends its commands one at a time on fff2, and hands sensor and key data
 * to the native fusion library. Type 1 is a controller named hummingBirdName, type 2 one named
 * finchName or finchNameAlt. Clients bind it through HummingBirdAIDLService.
 */
public class HummingBirdControllerService extends Service {
  private static final String TAG = "HummingBirdControllerService";
  /**
   * The standard Client Characteristic Configuration descriptor (0x2902); writing
   * ENABLE_NOTIFICATION_VALUE to it is what makes the remote side send notifications.
   */
  private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  private static final String SERVICE_VERSION = "1.0.0";
  private static final int SERVICE_VERSION_CODE = 1;
  /**
   * Delay of the 1024 message that setBootReconnect posts; after it, a reconnect still pending is
   * abandoned.
   */
  private static final long RECONNECT_TIMEOUT_MS = 10000L;

  public static final String hummingBirdName = "Hummingbird";
  public static final String finchName = "Finch2";
  public static final String finchNameAlt = "Finch2C";
  /**
   * 2 enables the trigger, the firmware upgrade and the immediate calibration command in the
   * binder; it is 0 until something sets it.
   */
  public static int deviceType = 0;
  public static String finch2SN = null;
  public static String stackVersion = null;
  public static String appVersion = null;
  public static long lastReceiveTime = 0L;
  public static long lastCountTime = 0L;
  public static boolean isBleConnected = false;
  /**
   * DeviceInfoRetryTask reads both flags: any that is still false makes it request that data again
   * in chunks.
   */
  public static boolean versionDataReady = false;
  public static boolean calibrationDataReady = false;
  /**
   * Starts at the BLE default ATT MTU of 23 bytes.
   */
  public static int mtuSize = 23;
  public static int CONNECT_STATUS = 0;
  /**
   * queueRunnable loops only while this is true, and onDestroy clears it to end the loop.
   */
  public static boolean QueueThread = false;
  public static boolean scanning = false;
  /**
   * Set by setBootReconnect; the 1024 timeout message acts only while this is still true.
   */
  public static boolean reconnectPending = false;
  /**
   * Static and set by onDeviceConnected for DeviceInitRunnable; these are separate from the
   * instance fields identifyCharacteristic and blockCharacteristic, which writeOTAIdentfy,
   * writeOTABlock and startUpgrade use.
   */
  public static BluetoothGattCharacteristic mCharIdentify;
  public static BluetoothGattCharacteristic mCharBlock;

  static {
    // Runs when the class is first loaded, before any native method can be called; if the library
    // is missing, loading the class fails with UnsatisfiedLinkError.
    System.loadLibrary("hbfusion");
  }

  // The controller's sensor fusion and calibration, in the native fusion library.
  public static native void DecodeMagCalibrationCoefficient(byte[] data, int mode);
  public static native void DecodeMagCalibrationCoefficient2(float[] coefficients);
  public static native void DecodeGyroCoefficient(byte[] data);
  public static native void DecodeGyroCoefficient2(float[] coefficients);
  public static native void SetGyroYoffSet(float temperature, float gx, float gy, float gz);
  public static native void FactoryCalibrationFlag(boolean calibrated);
  public static native void SetConnectState(boolean connected);
  public static native void SetConnectState1(boolean connected);
  public static native void nativeBleData(byte[] data);
  public static native void nativeSensorEvent(byte[] data);
  public static native void nativeLark2KeyEvent(int touchX, int touchY, int home, int app, int click, int volumeUp, int volumeDown, int battery);
  static native float[] nativeGetSensorState();
  static native float[] nativeGetAngularVelocity();
  static native float[] nativeGetAcceleration();
  static native void nativeResetSensor();
  static native int[] nativeGetKeyEvent();
  static native int nativeGetTemperature();

  /**
   * A request moves from queued to processing when queueRunnable picks it, and to done just before
   * it is removed from the queue.
   */
  public enum bleRequestStatus { queued, processing, done }

  /** A GATT operation of the type-1 request queue: enable notifications, or write a value. */
  public static class bleRequest {
    BluetoothGattCharacteristic characteristic;
    boolean notify;
    byte[] value;
    bleRequestStatus status = bleRequestStatus.queued;
  }

  final byte[] magData = new byte[64];
  final byte[] gyroData = new byte[36];
  final byte[] snData = new byte[17];
  final byte[] versionData = new byte[32];
  int receivedPackageCount;
  Handler handler;
  BluetoothGatt bluetoothGatt;
  BluetoothGattCharacteristic txCharacteristic;
  BluetoothGattCharacteristic identifyCharacteristic;
  BluetoothGattCharacteristic blockCharacteristic;
  List<BluetoothGattService> gattServices = new ArrayList<>();
  final List<BluetoothGattCharacteristic> gattCharacteristics = new ArrayList<>();
  final List<bleRequest> requestQueue = new ArrayList<>();
  final Lock requestLock = new ReentrantLock();
  final Lock writeLock = new ReentrantLock();
  final Lock otaLock = new ReentrantLock();
  final ProgInfo programInfo = new ProgInfo();
  final ImgHdr mTargImgHdr = new ImgHdr();
  int blockRepeatCount;
  long retryBlockIndex;
  long lastBlockRequest;
  boolean programming;
  /**
   * Written under gattCallbackLock; volatile lets a read outside that lock still see the latest
   * write.
   */
  volatile boolean waitingForCallback;
  String lastDataHex;
  int hummingBirdVersion;
  String hummingBirdType;
  int connectionState;
  String connectName;
  String connectAddress;
  String macInfo;
  String snInfo;
  String versionInfo;
  int batteryInfo;
  boolean magCalibrationFlag;
  boolean calibrationEnable = true;
  int touchX;
  int touchY;
  int homeKey;
  int appKey;
  int clickKey;
  int volumeUpKey;
  int volumeDownKey;
  int batteryLevel;
  /**
   * Guarded by this object's monitor: every method that touches it, or writeBusy, is synchronized.
   */
  private final LinkedList<byte[]> commandQueue = new LinkedList<>();
  private boolean writeBusy;
  private boolean queueReady;
  /**
   * Until setBinPath runs, opening "" throws FileNotFoundException, so fileImageVersion returns
   * -1.
   */
  private String binPath = "";
  private BluetoothAdapter adapter;
  private BluetoothDevice connectedDevice;
  private final Object gattCallbackLock = new Object();

  private final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      // getDeviceName never returns null, so these equals calls cannot throw.
      String name = getDeviceName(result.getDevice());
      // Every matching result is broadcast, repeats included; receivers such as AutoConnectService
      // drop the repeats by MAC.
      if (name.equals(hummingBirdName) || name.equals(finchName) || name.equals(finchNameAlt)) {
        Intent intent = new Intent("com.quasavex.wing.ble.lark2.broadcast.device.info");
        intent.putExtra("DeviceMac", result.getDevice().getAddress());
        intent.putExtra("DeviceRssi", result.getRssi());
        sendBroadcast(intent);
      }
    }
  };

  /** Runs the type-1 request queue: one GATT operation at a time, each waiting for its callback. */
  final Runnable queueRunnable = new Runnable() {
    @Override
    public void run() {
      // QueueThread must already be true when this runs, or the loop exits at once.
      setQueueReady(true);
      while (QueueThread && queueReady) {
        bleRequest request = null;
        // The lock is held only while a request is picked, not during the GATT operation, so
        // addRequest is not blocked by the one-second wait.
        requestLock.lock();
        for (bleRequest queued : requestQueue) {
          if (queued.status == bleRequestStatus.queued) {
            request = queued;
            request.status = bleRequestStatus.processing;
            break;
          }
        }
        requestLock.unlock();
        if (request == null) {
          try {
            Thread.sleep(10L);
          } catch (InterruptedException e) {
            return;
          }
          continue;
        }
        // waitingForCallback is set while gattCallbackLock is held, and notifyGattCallback needs
        // that same lock, which wait releases; a callback that arrives before the wait therefore
        // clears the flag and the wait is skipped, so no wakeup is lost.
        synchronized (gattCallbackLock) {
          waitingForCallback = true;
          // Without a link, the request is marked done without being sent.
          if (bluetoothGatt == null) {
            waitingForCallback = false;
          } else if (request.notify) {
            enableNotification(request.characteristic);
          } else {
            request.characteristic.setValue(request.value);
            bluetoothGatt.writeCharacteristic(request.characteristic);
          }
          try {
            if (waitingForCallback) {
              // A callback that never arrives holds the queue for at most one second; after that
              // the request is dropped whatever its outcome, and enableNotification's return value
              // is not checked.
              gattCallbackLock.wait(1000L);
            }
          } catch (InterruptedException e) {
            return;
          }
          waitingForCallback = false;
        }
        requestLock.lock();
        request.status = bleRequestStatus.done;
        // remove matches by identity, because bleRequest does not override equals, so only this
        // request leaves the queue.
        requestQueue.remove(request);
        requestLock.unlock();
      }
    }
  };

  private final HummingBirdAIDLService.Stub binder = new HummingBirdAIDLService.Stub() {
    public void connectHummingBird(String macAddress) { connect(macAddress); }
    public void disconnectHummingBird() { disconnect(); }
    public void scanBleDevice(boolean startScan) { HummingBirdControllerService.this.scanBleDevice(startScan); }
    public int getConnectionState() { return connectionState; }
    public int getDeviceType() { return deviceType; }
    public boolean isEnbleTrigger() { return deviceType == 2; }
    public int getTemperature() { return nativeGetTemperature(); }
    public String getHummingBird2SN() { return finch2SN; }
    // The shift drops bit 0, which getFileImageType reads as the image type; a version word of 7
    // gives file version 3 and type "b". A missing file gives -1, and -1 >> 1 stays -1.
    public long getFileVersion() { return fileImageVersion() >> 1; }
    public long getBLEVersion() { return hummingBirdVersion; }
    public String getBLEImageType() { return hummingBirdType; }
    public String getFileImageType() {
      int version = fileImageVersion();
      // For example, 6 gives "a", 7 gives "b" and -1 gives "no".
      return version < 0 ? "no" : (version & 1) == 1 ? "b" : "a";
    }
    public void setBinPath(String path, boolean isForceUpdate) {
      binPath = path;
      BleOTA.setFilePath(path);
    }
    public boolean startUpgrade() {
      // Returns true as soon as the upgrade thread starts, not when the upgrade finishes.
      if (deviceType != 2 || identifyCharacteristic == null || blockCharacteristic == null) {
        return false;
      }
      new Thread(new Runnable() {
        @Override
        public void run() {
          BleOTA.startOTA();
        }
      }).start();
      return true;
    }
    public String getControllerVersion() {
      // With neither version known, this returns "0.0,0.0".
      return (stackVersion == null ? "0.0" : stackVersion) + "," + (appVersion == null ? "0.0" : appVersion);
    }
    // Note that "N/A" here differs from the "NA" that marks a missing MAC in HbServiceData.
    public String getConnectDeviceMac() { return connectedDevice == null ? "N/A" : connectedDevice.getAddress(); }
    public String getHBServiceVersion() { return SERVICE_VERSION; }
    public int getHBServiceVersionCode() { return SERVICE_VERSION_CODE; }
    public void setcalibrationIsEnable(boolean isEnable) {
      calibrationEnable = isEnable;
      // Other device types only store the flag; CalibrationSettingTask reads it later when it
      // sends 0xF0.
      if (deviceType == 2) {
        sendCommand(0xF0, isEnable ? 1 : 0);
      }
    }
    public void resetHBSensor() { nativeResetSensor(); }
    public float[] getHBSensorState() { return nativeGetSensorState(); }
    public float[] getAngularVelocity() { return nativeGetAngularVelocity(); }
    public float[] getAcceleration() { return nativeGetAcceleration(); }
    public int[] getHBKeyEvent() { return nativeGetKeyEvent(); }
    // Element 4 of the native key array.
    public int getTriggerKeyEvent() { return nativeGetKeyEvent()[4]; }
    // Both platform setters only log their arguments.
    public void setPlatformAbility(int configFile, int sysProc) {
      Log.d(TAG, "setPlatformAbility " + configFile + "," + sysProc);
    }
    public void setPlatformType(int type) {
      Log.d(TAG, "setPlatformType " + type);
    }
    public void setBootReconnect() {
      // The MAC comes from onDeviceConnected; "NA" means no controller has connected yet.
      String mac = getSharedPreferences("HbServiceData", 0).getString("ConnectedMacAddress", "NA");
      // Only a fully disconnected link is reconnected, so a call while already connecting does
      // nothing.
      if (!"NA".equals(mac) && connectionState == BluetoothProfile.STATE_DISCONNECTED) {
        reconnectPending = true;
        // The timeout is posted before connect; the handler acts only if reconnectPending is still
        // true ten seconds later.
        handler.sendEmptyMessageDelayed(1024, RECONNECT_TIMEOUT_MS);
        connect(mac);
      }
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    // Uses the main looper, so these messages are handled on the main thread whichever thread
    // sends them.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1024:
            // The boot reconnect did not connect in time.
            if (reconnectPending) {
              reconnectPending = false;
              close();
              broadcastUpdate("com.quasavex.wing.bluetooth.ble.broadcast.timeout");
            }
            break;
          case 115:
            Log.d(TAG, "received packages: " + msg.arg1);
            break;
          case 117:
            Log.d(TAG, "controller disconnected");
            break;
          case 119:
            Log.d(TAG, "controller version " + hummingBirdVersion + hummingBirdType);
            break;
          default:
            break;
        }
      }
    };
    BleOTA.setService(this);
    broadcastUpdate("com.quasavex.hummingbird.service.picobroadcast.created");
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    // The queue loop is stopped and the scan ended before the link is disconnected and then
    // released by close.
    QueueThread = false;
    scanBleDevice(false);
    disconnect();
    close();
    super.onDestroy();
  }

  void scanBleDevice(boolean start) {
    BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
    // Repeating the current scan state is a no-op, and so is a call without an adapter or LE
    // scanner, for example while Bluetooth is off.
    if (scanner == null || start == scanning) {
      return;
    }
    scanning = start;
    if (start) {
      scanner.startScan(scanCallback);
    } else {
      scanner.stopScan(scanCallback);
    }
  }

  String getDeviceName(BluetoothDevice device) {
    String name = device.getName();
    return name == null ? "" : name;
  }

  private void connect(String macAddress) {
    // Closing first keeps one GATT client at a time; close marks the link disconnected, and then
    // it becomes connecting.
    close();
    // getRemoteDevice throws IllegalArgumentException for a malformed MAC.
    BluetoothDevice device = adapter.getRemoteDevice(macAddress);
    connectName = getDeviceName(device);
    connectAddress = macAddress;
    connectionState = BluetoothProfile.STATE_CONNECTING;
    // With autoConnect false this is a direct connection attempt.
    bluetoothGatt = device.connectGatt(this, false, new HummingBirdGattCallback(this));
  }

  void disconnect() {
    if (bluetoothGatt != null) {
      // disconnect keeps the BluetoothGatt object; only close releases it and clears the
      // reference.
      bluetoothGatt.disconnect();
    }
  }

  void close() {
    if (bluetoothGatt != null) {
      bluetoothGatt.close();
      bluetoothGatt = null;
    }
    // The state becomes disconnected even when there was no link to close.
    connectionState = BluetoothProfile.STATE_DISCONNECTED;
  }

  void setConnectedDevice(BluetoothDevice device) {
    connectedDevice = device;
  }

  /** Keeps the connected controller, whose MAC the auto connect reads back. */
  void onDeviceConnected(BluetoothDevice device) {
    setConnectedDevice(device);
    macInfo = device.getAddress();
    // apply writes in the background; setBootReconnect and OnBootReceiver read this MAC back.
    getSharedPreferences("HbServiceData", 0).edit().putString("ConnectedMacAddress", macInfo).apply();
    // The static OAD characteristics change only when the service is present; otherwise they keep
    // their earlier values.
    BluetoothGattService oad = bluetoothGatt == null ? null : bluetoothGatt.getService(GattInfo.UUID_OAD_SERVICE);
    if (oad != null) {
      mCharIdentify = oad.getCharacteristic(GattInfo.UUID_IDENTFY);
      mCharBlock = oad.getCharacteristic(GattInfo.UUID_BLOCK);
    }
  }

  /** A new link state starts with no command pending. */
  synchronized void onConnectionChanged() {
    commandQueue.clear();
    writeBusy = false;
  }

  List<BluetoothGattService> getSupportedGattServices() {
    // Without a link this returns an empty list, so callers can iterate without a null check.
    return bluetoothGatt == null ? new ArrayList<>() : bluetoothGatt.getServices();
  }

  void updateLarkStatus(String key, int value) {
    getSharedPreferences("LarkStatus", 0).edit().putInt(key, value).apply();
  }

  void broadcastUpdate(String action) {
    sendBroadcast(new Intent(action));
  }

  /** Queues the command frame 0xA8, length, command, payload; commands go out one at a time. */
  synchronized void sendCommand(int command, int... payload) {
    // The length byte counts itself, the command and the payload: sendCommand(0xF0, 1) gives A8 03
    // F0 01, and sendCommand(0xF1) gives A8 02 F1. Each value keeps only its low 8 bits, so 300 is
    // sent as 44.
    byte[] frame = new byte[payload.length + 3];
    frame[0] = (byte) 0xA8;
    frame[1] = (byte) (payload.length + 2);
    frame[2] = (byte) command;
    for (int i = 0; i < payload.length; i++) {
      frame[i + 3] = (byte) payload[i];
    }
    commandQueue.add(frame);
    // When a write is already outstanding, this frame waits and moves only when writeNextCommand
    // runs again after writeBusy is cleared; setWriteBusy alone does not send it.
    writeNextCommand();
  }

  synchronized void writeNextCommand() {
    // Frames queued before txCharacteristic is known stay in the queue until a later call finds it
    // set.
    if (writeBusy || commandQueue.isEmpty() || txCharacteristic == null || bluetoothGatt == null) {
      return;
    }
    writeBusy = true;
    // A write with response, so its completion comes back as a GATT callback that can clear
    // writeBusy.
    txCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    txCharacteristic.setValue(commandQueue.poll());
    // The frame has already been polled, so a write that fails to start is dropped, and clearing
    // writeBusy lets the next call try the next frame.
    if (!bluetoothGatt.writeCharacteristic(txCharacteristic)) {
      writeBusy = false;
    }
  }

  synchronized void setWriteBusy(boolean busy) {
    writeBusy = busy;
  }

  void setPackageCount(int count) {
    receivedPackageCount = count;
  }

  /** Nothing in this service waits on a block count, so none is kept. */
  void setBlockWaitCount(int count) {
  }

  void setQueueReady(boolean ready) {
    queueReady = ready;
  }

  void setProgramming(boolean programming) {
    this.programming = programming;
  }

  /**
   * Resets the OTA retry bookkeeping to zero and leaves the link open.
   */
  void stopOTA() {
    setProgramming(false);
    blockRepeatCount = 0;
    retryBlockIndex = 0L;
    lastBlockRequest = 0L;
    setBlockWaitCount(0);
  }

  void onImageVersion(int version) {
    Log.d(TAG, "image version " + version + " type " + mTargImgHdr.imgType);
  }

  void addRequest(BluetoothGattCharacteristic characteristic, boolean notify, byte[] value) {
    bleRequest request = new bleRequest();
    request.characteristic = characteristic;
    request.notify = notify;
    request.value = value;
    requestLock.lock();
    requestQueue.add(request);
    requestLock.unlock();
  }

  /**
   * Ignores status; it only wakes queueRunnable, which then finishes the current request.
   */
  void notifyGattCallback(int status) {
    synchronized (gattCallbackLock) {
      waitingForCallback = false;
      gattCallbackLock.notifyAll();
    }
  }

  private boolean enableNotification(BluetoothGattCharacteristic characteristic) {
    // setCharacteristicNotification only enables delivery on this side; the descriptor write below
    // is what asks the controller to send notifications.
    if (bluetoothGatt == null || characteristic == null || !bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
      return false;
    }
    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
    if (descriptor == null) {
      return false;
    }
    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    return bluetoothGatt.writeDescriptor(descriptor);
  }

  boolean setOTANotification() {
    // The non-short-circuit & attempts both characteristics even when the first fails, and is true
    // only when both succeed.
    return enableNotification(identifyCharacteristic) & enableNotification(blockCharacteristic);
  }

  boolean writeOTAIdentfy(byte[] data) {
    if (bluetoothGatt == null || identifyCharacteristic == null) {
      return false;
    }
    identifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    identifyCharacteristic.setValue(data);
    return bluetoothGatt.writeCharacteristic(identifyCharacteristic);
  }

  boolean writeOTABlock(byte[] data) {
    if (bluetoothGatt == null || blockCharacteristic == null) {
      return false;
    }
    // Blocks go out without a response, while identify writes use the default, acknowledged type.
    blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    blockCharacteristic.setValue(data);
    return bluetoothGatt.writeCharacteristic(blockCharacteristic);
  }

  /** The version word of the image at the bin path, or -1 without one. */
  private int fileImageVersion() {
    byte[] header = new byte[16];
    InputStream in = null;
    try {
      in = new FileInputStream(binPath);
      // A file shorter than the 16-byte header counts as having no image.
      if (in.read(header) < header.length) {
        return -1;
      }
    } catch (IOException e) {
      return -1;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e(TAG, "close " + binPath + ": " + e);
        }
      }
    }
    // Bytes 4 and 5 form a little-endian word: header[4] = 0x07 and header[5] = 0x00 give 7.
    return Conversion.buildUint16(header[5], header[4]);
  }

  /**
   * A type-1 sensor frame: touch x (13), touch y (14), keys (15: home, app, click, volume up,
   * volume down from bit 0) and battery (16); the motion data goes to the fusion library.
   */
  void handleSensorData(byte[] packet) {
    // Masking gives 0 to 255 rather than a negative byte value.
    touchX = packet[13] & 0xFF;
    touchY = packet[14] & 0xFF;
    // Left signed; bits 0 to 4 come out the same either way. For example, keys 0b00101 sets home
    // and click.
    int keys = packet[15];
    homeKey = keys & 1;
    appKey = (keys >> 1) & 1;
    clickKey = (keys >> 2) & 1;
    volumeUpKey = (keys >> 3) & 1;
    volumeDownKey = (keys >> 4) & 1;
    batteryLevel = packet[16] & 0xFF;
    batteryInfo = batteryLevel;
  }

  /** CRC-8 (polynomial 0x07) of the first len bytes. */
  byte crc8_xCal(byte[] data, int len) {
    // Starts from 0 and shifts each bit left through polynomial 0x07; the single byte 0x01 gives
    // 0x07.
    int crc = 0;
    for (int i = 0; i < len; i++) {
      crc ^= data[i] & 0xFF;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
      }
    }
    // data must hold len + 1 bytes, with the expected CRC at data[len]; a mismatch is only logged,
    // and the computed value is returned either way.
    if ((byte) crc != data[len]) {
      Log.w(TAG, "crc mismatch");
    }
    return (byte) crc;
  }

  /** The little-endian float at index. */
  public static float byte2float(byte[] data, int index) {
    // Lowest byte first: the bytes 00 00 80 3F form 0x3F800000, which is 1.0f.
    return Float.intBitsToFloat((data[index] & 0xFF) | (data[index + 1] & 0xFF) << 8
        | (data[index + 2] & 0xFF) << 16 | (data[index + 3] & 0xFF) << 24);
  }

  public static void setFinch2SN(String sn) {
    finch2SN = sn;
    Log.d(TAG, "SN " + sn);
  }
}
